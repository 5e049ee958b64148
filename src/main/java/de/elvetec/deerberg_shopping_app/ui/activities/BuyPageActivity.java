/*
 * Shows the checkout page in a WebView and, once a page at the configured success URL finishes
 * loading, reports the purchase to Google Analytics and empties the locally stored shopping cart.
 * The cart items and the start URL arrive as intent extras. onResume loads that URL, or shows a
 * no-internet alert whose retry comes back through onTryInternet. Reporting runs in SendInfoToGA,
 * which looks up the products by their selected IDs and passes the loaded data to sendInfoToGA,
 * which builds the transaction with prices.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.ShoppingApplication;
import de.elvetec.deerberg_shopping_app.db.DatabaseHelper;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.local.beans.ShoppingCartBean;
import de.elvetec.deerberg_shopping_app.remote.loaders.BaseLoader;
import de.elvetec.deerberg_shopping_app.remote.loaders.ProductsLoader;
import de.elvetec.deerberg_shopping_app.remote.request.Params;
import de.elvetec.deerberg_shopping_app.utils.NetworkUtils;
import de.elvetec.deerberg_shopping_app.utils.PriceUtils;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.log4j.Logger;

@EActivity(R.layout.activity_buy_page)
public class BuyPageActivity extends BaseInternetRequiredActivity {
    private final String TAG = getClass().getSimpleName();
    private final Logger logger = Logger.getLogger(BuyPageActivity.class);
    @Extra("products")
    ArrayList<ShoppingCartBean> products;
    @Extra("url")
    String url;

    private GoogleAnalytics mGaInstance;
    private Tracker mGaTracker;

    @ViewById(R.id.buy_web_view)
    WebView webView;

    /**
     * Read from settings in onCreate. It stays null if the setting is misconfigured, and then no
     * finished URL matches, so purchases are neither reported nor cleared.
     */
    String successPurchaseUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before the content view is set, which is why it comes before super.onCreate. It
        // enables the indeterminate spinner that the WebView client toggles.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        try {
            successPurchaseUrl = SettingsUtils.getStringByAlias("Base.url.successPurchase");
        } catch (MisconfigurationException e) {
            logger.error(e.getMessage(), e);
        }
    }

    @AfterViews
    protected void init() {
        //get the Google Analytics singleton
        mGaInstance = GoogleAnalytics.getInstance(this);

        //use the singleton to get the tracker
        mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);

                // Exact string comparison: a URL that differs only by extra query parameters or a
                // trailing slash does not count as a purchase.
                if(url.equals(successPurchaseUrl)) {
                    //Success purchase
                    //here we send event info to GA

                    new SendInfoToGA(products).execute();


                    clearShoppingCart();
                }

                super.onPageFinished(view, url);
            }

        });
    }

    private void clearShoppingCart() {
        // Each call acquires the shared ORMLite helper, and the finally block releases it, so
        // acquire and release stay balanced even when removal fails.
        DatabaseHelper helper = OpenHelperManager.getHelper(ShoppingApplication.getApplication(), DatabaseHelper.class);
        try {
            helper.getShoppingCartProductDao().removeAll();
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen reloads the start URL from the
        // beginning.
        loadUrl(url);
    }

    private void loadUrl(String url) {
        if(NetworkUtils.isInternetConnectionAvailable(this)) {
            webView.loadUrl(url);
        } else {
            // Request code 0 with the URL as data lets onTryInternet retry the same page.
            showNoInternetAlert(0, url);
        }
    }

    @Override
    protected void onTryInternet(int requestCode, Object data) {
        if(data instanceof String) {
            loadUrl((String)data);
        }
    }

    /**
     * Pairs products.get(i) with loadedData[i] by position, so loadedData needs an entry per cart
     * item in the same order. The sale price wins when present, is divided by CENTS_IN_EURO and is
     * multiplied by quantity. For example, 12.50 x 2 plus 3.00 x 1 gives 28.0, sent as 28000000
     * micros. The transaction ID is the current time in milliseconds, and shipping is zero.
     */
    private void sendInfoToGA(final List<ShoppingCartBean> products, Product[] loadedData) {
        Double cost = 0.0;
        int i;
        for(i = 0; i < products.size(); i++) {
            double num = products.get(i).getQuantity();
            cost += (loadedData[i].getArticlePrice().getSalePrice() != null ?
                    Double.valueOf(loadedData[i].getArticlePrice().getSalePrice()) / PriceUtils.CENTS_IN_EURO :
                    Double.valueOf(loadedData[i].getArticlePrice().getPrice()) / PriceUtils.CENTS_IN_EURO) * num;
        }

        //create transaction
        Transaction myTrans = new Transaction.Builder(String.valueOf(new Date().getTime()), Math.round(cost * 1e6))
                .setAffiliation("Deerberg.Android")
                .setShippingCostInMicros(0L)
                        .build();

        //add all products
        for(i = 0; i < products.size(); i++) {
            Double price = loadedData[i].getArticlePrice().getSalePrice() != null ?
                    Double.valueOf(loadedData[i].getArticlePrice().getSalePrice()) / PriceUtils.CENTS_IN_EURO :
                    Double.valueOf(loadedData[i].getArticlePrice().getPrice()) / PriceUtils.CENTS_IN_EURO;

            // Unit price is given in micros and quantity separately, matching how the transaction
            // total was summed above.
            myTrans.addItem(new Transaction.Item.Builder(products.get(i).getSelectedProductId(), loadedData[i].getName(),
                    Math.round(price * 1e6), products.get(i).getQuantity())
                    .build());
        }

        //send transaction
        mGaTracker.sendTransaction(myTrans);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Runs the product lookup off the UI thread. The loader callback then builds and sends the
     * transaction; a failed load is only logged, and the purchase then goes unreported.
     */
    private class SendInfoToGA extends AsyncTask<Void, Void, Void> {
        private List<ShoppingCartBean> products;

        public SendInfoToGA(List<ShoppingCartBean> products) {
            this.products = products;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            final ProductsLoader productsLoader = ProductsLoader.getInstance(getApplicationContext());

            // IDs keep the cart's order, which is the order sendInfoToGA assumes when it indexes
            // the loaded array.
            final String[] productIds = new String[products.size()];
            for(int i = 0; i < products.size(); i++) {
                productIds[i] = products.get(i).getSelectedProductId();
            }

            productsLoader.getProductsByIds(productIds, new BaseLoader.OnLoadListener<Product[]>() {
                @Override
                public void onLoadStart(Params params) {
                    Log.i(TAG, "onLoadStart()");
                }

                @Override
                public void onLoadingFailed(Params params, String failReason) {
                    Log.i(TAG, "onLoadingFailed() " + failReason);
                }

                @Override
                public void onLoadingComplete(Params params, Product[] loadedData) {
                    sendInfoToGA(products, loadedData);
                }

                @Override
                public void onLoadingCancelled(Params params) {

                }
            });

            return null;
        }
    }
}
