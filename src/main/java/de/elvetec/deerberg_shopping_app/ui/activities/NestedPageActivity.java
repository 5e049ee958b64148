/*
 * Shows a configured web page in a WebView and, in catalog mode, turns taps on links into product
 * detail screens. onStart looks up the url for nestedIdentifier and loads it, unless a catalog
 * page has already finished loading, or offers a retry when offline. NestedWebViewClient drives
 * the action bar spinner and intercepts every link. In catalog mode, extractProductIdFromUrl tries
 * three link shapes in turn and hands a found id to Launcher. Otherwise mailto links go outside
 * the app and all other links load in the same view.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.utils.Launcher;
import de.elvetec.deerberg_shopping_app.utils.NetworkUtils;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity (R.layout.activity_nested_page)
public class NestedPageActivity extends BaseInternetRequiredActivity {

    private static final String DEMO_LINK_PARAM_ICAT = "cdn.catalog.example/shop/catalog-touch/";
    private static final String DEMO_LINK_PARAM = "www.shop.example/dynamicProductList.html?";
    private static final String DEMO_LINK_SIMPLE = "www.shop.example/catalog/product/";
    private static final String ARTICLES_PARAM = "articles=";
    private static final String ARTICLES_PARAM_ICAT = "aid=";
    // The number of trailing characters kept from a longer product id by both extraction methods.
    private static final int PRODUCT_ID_LENGTH = 7;
    
    @Extra ("nestedIdentifier")
    protected String nestedIdentifier;
    @Extra ("isCatalog")
    protected boolean isCatalog;
    // Set to isCatalog when a page finishes, so it only becomes true for catalog pages; onStart
    // then skips reloading, and the catalog keeps its state when the user returns from a product
    // screen.
    protected boolean catalogLoaded = false;
    
    @ViewById (R.id.nested_web_view)
    WebView webView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
    
    @AfterViews
    protected void init () {
        webView.setWebViewClient(new NestedWebViewClient());
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // A null url is turned into MisconfigurationException so that it and a failing lookup
            // share the same toast below.
            String url = SettingsUtils.getNestedUrlByNestedId(nestedIdentifier);
            if(url == null) {
                throw new MisconfigurationException("Nested url is null for " + nestedIdentifier);
            }
            // Non-catalog pages never set catalogLoaded, so they are reloaded on every onStart.
            if(!catalogLoaded) {
                loadUrl(url);
            }
        } catch (MisconfigurationException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    
    private void loadUrl(String url) {
        // When offline, the url is passed to the no-internet alert so that onTryInternet can retry
        // it.
        if(NetworkUtils.isInternetConnectionAvailable(this)) {
            webView.loadUrl(url);
        } else {
            showNoInternetAlert(0, url);
        }
    }

    @Override
    protected void onTryInternet(int id, Object param) {
        // Only String params are handled, matching the url that loadUrl hands to
        // showNoInternetAlert.
        if(param instanceof String) {
            loadUrl((String) param);
        }
    }

    private class NestedWebViewClient extends WebViewClient {
        
        public static final String MAILTO_PREFIX = "mailto:";

        private final String LOG = NestedWebViewClient.class.getSimpleName();
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(LOG, "onPageStarted");
            setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(LOG, "onPageFinished");
            // Marks the catalog as loaded only once a page has fully finished, so an interrupted
            // first load is retried on the next onStart.
            catalogLoaded = isCatalog;
            setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true below means the WebView never navigates by itself. In catalog mode, a
            // link with no extractable product id therefore does nothing.
            if(isCatalog) {
             
                String productId = extractProductIdFromUrl(url);
                if(!TextUtils.isEmpty(productId)) {
                    Launcher.showProductDetailsScreen(NestedPageActivity.this, productId, true);
                }
                
            } else {
                // mailto links cannot be shown in the WebView, so they go to Launcher; any other
                // url is loaded explicitly in this view.
                if(url.startsWith(MAILTO_PREFIX)) {
                    Launcher.showExternalBrowser(NestedPageActivity.this, url);
                } else {
                    view.loadUrl(url);
                }
            }
            return true;
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home (up) button behaves exactly like the back key.
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
    
    // The checks are ordered, and the first matching link shape wins; a url matching none of them
    // yields null.
    private String extractProductIdFromUrl(String url) {
        String result = null;
        if(isLinkParamIcat(url)) {
            result = getProductIdFromLinkParam(url, DEMO_LINK_PARAM_ICAT, ARTICLES_PARAM_ICAT);
        } else if(isLinkParam(url)) {
            result = getProductIdFromLinkParam(url, DEMO_LINK_PARAM, ARTICLES_PARAM);
        } else if(isLinkSimple(url)) {
            result = getProductIdFromLinkSimple(url);
        }
        return result;
    }

    private String getProductIdFromLinkSimple(String url) {
        String result = null;
        String productId;
        int pos;
        // The caller has already checked that the prefix is present, so indexOf is not -1 here. If
        // the url ends right at the prefix, null is returned.
        pos = url.indexOf(DEMO_LINK_SIMPLE) + DEMO_LINK_SIMPLE.length();
        if(pos < url.length()) {
            // Every non-digit is stripped and only the last PRODUCT_ID_LENGTH digits are kept. For
            // example, the tail "ab-12345678.html" gives "12345678" and then "2345678".
            productId = url.substring(pos).replaceAll("[^\\d]", "");
            if(productId.length() > PRODUCT_ID_LENGTH) {
                result = productId.substring(productId.length() - PRODUCT_ID_LENGTH);
            } else {
                result = productId;
            }
        }
        return result;
    }
    
    // Returns the first article listed after the parameter, cut to its last PRODUCT_ID_LENGTH characters
    private String getProductIdFromLinkParam(String url,
            String demoLinkParam, String articlesParam) {
        String productId;
        String articles;
        String firstArticle = null;
        int articlesPos;
        int index;
        int pos;
        if(url != null && demoLinkParam != null && articlesParam != null) {
            index = url.indexOf(demoLinkParam) + demoLinkParam.length();
            if(index < url.length()) {
                productId = url.substring(index);
                // A tail of PRODUCT_ID_LENGTH characters or fewer is returned as it is, without
                // looking for the articles parameter.
                if(productId.length() > PRODUCT_ID_LENGTH) {
                    // A link without the articles parameter names no product.
                    articlesPos = productId.indexOf(articlesParam);
                    articlesPos = articlesPos < 0 ? productId.length() : articlesPos + articlesParam.length();
                    if(articlesPos < productId.length()) {
                        articles = productId.substring(articlesPos);
                        if(articles.length() > PRODUCT_ID_LENGTH) {
                            // The first article ends at a comma, or at the next parameter if there
                            // is no comma. For example, "articles=1234567890,222" gives
                            // "1234567890", then "4567890".
                            pos = articles.indexOf(",");
                            if(pos < 0) {
                                pos = articles.indexOf("&");
                            }
                            if(pos < 0) {
                                pos = articles.length();
                            }
                            firstArticle = articles.substring(0, pos);
                            if(firstArticle.length() > PRODUCT_ID_LENGTH) {
                                firstArticle = firstArticle.substring(firstArticle.length() - PRODUCT_ID_LENGTH);
                            }
                        } else {
                            // A short article list is returned whole, even if it holds several
                            // entries.
                            firstArticle = articles;
                        }
                    }
                } else {
                    firstArticle = productId;
                }
            }
        }
        return firstArticle;
    }
    
    private boolean isLinkSimple(String url) {
        return url.contains(DEMO_LINK_SIMPLE);
    }

    private boolean isLinkParam(String url) {
        return url.contains(DEMO_LINK_PARAM);
    }

    private boolean isLinkParamIcat(String url) {
        return url.contains(DEMO_LINK_PARAM_ICAT);
    }

}
