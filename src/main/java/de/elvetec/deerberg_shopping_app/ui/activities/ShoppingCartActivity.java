/*
 * Shows the shopping cart saved in the local database and prepares it for checkout. On each resume
 * the cart rows are read into beans. Each bean's product group is then loaded one at a time,
 * followed by one availability check per bean. Each loader callback starts the request for the
 * next index, so the shared beans list drives the whole chain. The list stays hidden and checkout
 * disabled until the availability chain passes its last bean. Totals, article count and the
 * checkout state are recomputed in refreshValues. Checkout creates a remote cart from the buyable
 * beans and opens the buy page at the returned location.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.db.dao.ShoppingCartProductDao;
import de.elvetec.deerberg_shopping_app.db.entities.ShoppingCartProduct;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.local.beans.Availability;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.local.beans.ShoppingCartBean;
import de.elvetec.deerberg_shopping_app.remote.loaders.BaseLoader;
import de.elvetec.deerberg_shopping_app.remote.loaders.ProductSoap;
import de.elvetec.deerberg_shopping_app.remote.loaders.ProductsLoader;
import de.elvetec.deerberg_shopping_app.remote.request.Params;
import de.elvetec.deerberg_shopping_app.ui.adapters.ShoppingCartListAdapter;
import de.elvetec.deerberg_shopping_app.ui.menu.OptionsMenuManager;
import de.elvetec.deerberg_shopping_app.utils.ComponentSettingsUtils;
import de.elvetec.deerberg_shopping_app.utils.Launcher;
import de.elvetec.deerberg_shopping_app.utils.NetworkUtils;
import de.elvetec.deerberg_shopping_app.utils.PriceUtils;
import de.elvetec.deerberg_shopping_app.utils.StockUtils;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.log4j.Logger;

/**
 * Activity built by AndroidAnnotations from the cart layout; it listens to its own list adapter so
 * that a changed selection is saved and checkout is blocked while an item reloads.
 */
@EActivity(R.layout.activity_shopping_cart)
public class ShoppingCartActivity extends ProductAggregatorActivity<ShoppingCartBean> implements
    ShoppingCartListAdapter.OnProductSelectedListener, ShoppingCartListAdapter.OnProductLoadListener {
    /**
     * Settings alias prefix; every constant below that starts with a dot is appended to it, while
     * the critical message key is looked up on its own.
     */
    public static final String SHOPPING_CART_COMPONENT_ALIAS = "ShoppingCartScreen.components";
    public static final String MESSAGE_CRITICAL_NOT_AVAILABLE = "Errors.shoppingCartItemNotFound";
    public static final String MESSAGE_NOT_AVAILABLE = ".articleErrorComponent.notAvailableText";
    public static final String MESSAGE_SOLD_OUT = ".articleErrorComponent.soldOutText";
    public static final String MESSAGE_LOW_STOCK = ".articleErrorComponent.lowStock";
    public static final String MESSAGE_SIZE_NOT_AVAILABLE = ".articleErrorComponent.selectedSizeNotAvailable";
    public static final  String ITEM_PRICE_PER_ITEM_TEXT = ".itemPriceComponent.itemPriceText.text";
    public static final String ITEM_PRICE_VIEW = ".itemPriceComponent.price";
    public static final String DELETE_ITEM_BUTTON = ".deleteItemButton";


    /**
     * Static caches shared by every instance; init fills each one only while it is still null, so
     * the lookup runs once per process unless it failed and left the field null.
     */
    public static String messageNotAvailable = null;
    public static String messageSoldOut = null;
    public static String messageLowStock = null;
    public static String messageSelectedSizeNotAvailable = null;
    public static String messageCriticalNotAvailable = null;
    public static String perItemStr = null;

    /**
     * Views injected by AndroidAnnotations before init runs; they are null in any method called
     * earlier.
     */
    @ViewById(R.id.shopping_cart_list) protected ListView list;
    @ViewById(R.id.empty_view) protected LinearLayout emptyView;
    @ViewById(R.id.count_component) protected TextView countComponent;
    @ViewById(R.id.cost_price) protected TextView costPrice;
    @ViewById(R.id.cost_bottom_text) protected TextView costBottomText;
    @ViewById(R.id.checkout_button) protected TextView checkoutButton;
    @ViewById(R.id.footer) protected ViewGroup footer;
    @ViewById(R.id.free_field_component_wrap) protected FrameLayout freeFieldComponentWrap;
    @ViewById(R.id.free_field_component) protected TextView freeFieldComponent;

    /**
     * Rebuilt from the database on every resume; each bean's index is its position at creation,
     * and the load chains use it to pick the next bean.
     */
    private volatile List<ShoppingCartBean> beans;
    /**
     * The article word shown after the item count, and the currency passed to price formatting;
     * both are set in init and read in refreshValues.
     */
    private  String settingArticle;
    private  String settingCurrency;
    /**
     * Beans chosen for the current checkout; filled in onCheckoutClick, read again when the dialog
     * is confirmed, and reset to null by startBuyPage after the buy page is launched.
     */
    private volatile List<ShoppingCartBean> forBuyPageList;

    private final Logger logger = Logger.getLogger(ShoppingCartActivity.class);

    /**
     * Set to true when the availability chain reaches its end branch.
     */
    private boolean availabilityLoaded = false;
    /**
     * Dialog ids passed to showNoInternetAlert; onTryInternet switches on them to restart the step
     * that found no connection.
     */
    private final static int DIALOG_ID_AVAILABILITY = 0;
    private final static int DIALOG_ID_PRODUCT_PAGE = 1;
    private final static int DIALOG_ID_CHECKOUT = 2;
    private final static int DIALOG_ID_PRODUCT = 3;

    /**
     * Runs once the views are injected, and only when isTablet equals isLandscape, so a phone in
     * portrait or a tablet in landscape. It caches the message texts, installs the list adapter
     * with this activity as both listeners, and fills the article text, the currency and the HTML
     * shown for an empty cart.
     */
    @AfterViews
    protected void init() {
        if (isTablet == isLandscape) {
            try {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(OptionsMenuManager.getShoppingCartTitle());
                // A MisconfigurationException thrown by any lookup skips the remaining ones, which
                // stay null and are retried by the next init.
                if (messageNotAvailable == null) {
                    messageNotAvailable = SettingsUtils.getStringByAlias(SHOPPING_CART_COMPONENT_ALIAS + MESSAGE_NOT_AVAILABLE);
                }
                if (messageSoldOut == null) {
                    messageSoldOut = SettingsUtils.getStringByAlias(SHOPPING_CART_COMPONENT_ALIAS + MESSAGE_SOLD_OUT);
                }
                if (messageLowStock == null) {
                    messageLowStock = SettingsUtils.getStringByAlias(SHOPPING_CART_COMPONENT_ALIAS + MESSAGE_LOW_STOCK);
                }
                if (messageSelectedSizeNotAvailable == null) {
                    messageSelectedSizeNotAvailable = SettingsUtils.getStringByAlias(SHOPPING_CART_COMPONENT_ALIAS + MESSAGE_SIZE_NOT_AVAILABLE);
                }
                if (messageCriticalNotAvailable == null) {
                    messageCriticalNotAvailable = SettingsUtils.getStringByAlias(MESSAGE_CRITICAL_NOT_AVAILABLE);
                }
                if (perItemStr == null) {
                    perItemStr = SettingsUtils.getStringByAlias(SHOPPING_CART_COMPONENT_ALIAS + ITEM_PRICE_PER_ITEM_TEXT);
                }
            } catch (MisconfigurationException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                logger.error(e.getMessage(), e);
            }
            ShoppingCartListAdapter listAdapter = new ShoppingCartListAdapter(this);
            list.setAdapter(listAdapter);
            setAdapter(listAdapter, true, true);
            listAdapter.setOnProductSelectedListener(this);
            listAdapter.setOnProductLoadListener(this);
            // A NullPointerException here, for instance when the empty view has no empty_text
            // child, is logged and shown as an alert instead of ending the activity.
            try {
                settingArticle = SettingsUtils.getStringByAlias(SHOPPING_CART_COMPONENT_ALIAS + ".articlesAmountComponent.text");
                settingCurrency = SettingsUtils.getAppCurrency();
                String html = SettingsUtils.getStringByAlias(SHOPPING_CART_COMPONENT_ALIAS + ".emptyShoppingCartComponent.text");
                TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
                textView.setText(Html.fromHtml(html));
            } catch (MisconfigurationException e) {
                logger.error(e.getMessage(), e);
                showAlert(e.getMessage());
            } catch (NullPointerException e) {
                logger.error(e.getMessage(), e);
                showAlert(e.getMessage());
            }
        }
    }
    /**
     * Rebuilds beans from every stored cart row, then starts the product chain at index 0. The
     * list stays hidden and a progress indicator runs until the availability chain reaches its
     * end. Nothing happens when isTablet differs from isLandscape.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isTablet == isLandscape) {
            try {
                List<ShoppingCartProduct> inDB = this.getHelper().getShoppingCartProductDao().getAll();
                this.beans = new ArrayList<ShoppingCartBean>(inDB.size());
                int index = 0;
                for (ShoppingCartProduct scProduct : inDB) {
                    this.beans.add(new ShoppingCartBean(
                            scProduct.getId(),
                            scProduct.getExternalId(),
                            scProduct.getQuantity(),
                            index++
                    ));
                }
            }  catch (SQLException e) {
                // On a database error the cart is treated as empty, so the chains below go
                // straight to their end branches.
                this.beans = Collections.emptyList();
                logger.error(e.getMessage(), e);
                showAlert(e.getMessage());
            }
            clearContent();
            // With no rows, no load callback will ever call addContent, so an empty page with a
            // total of zero is added here directly.
            if (beans.size() == 0) {
                addContent(null, 0, 0);
                notifyDataSetChanged();
            }
            refreshFooterView();
            startLoadProducts(0);
            // Checkout stays off and the list hidden until startLoadAvailability runs past the
            // last bean.
            checkoutButton.setEnabled(false);
            list.setVisibility(View.INVISIBLE);
            showIndeterminatedProgresInUiThread(true);
        }
    }

    /**
     * Turns off the menu's cart entry.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean res = super.onCreateOptionsMenu(menu);
        optionsMenuManager.setCanShowCart(false);
        return res;
    }

    @UiThread
    @Override
    protected void addContent(ShoppingCartBean[] content, int page, int totalPageCount) {
        super.addContent(content, page, totalPageCount);
    }

    /**
     * Checks one bean per call; the availability listener calls it again with index + 1. A call
     * with an index equal to the list size ends the chain: with three beans, indices 0, 1 and 2
     * start requests and index 3 shows the list, enables checkout and recomputes the totals.
     * Without a connection it opens the retry dialog with index 0, so a retry checks every bean
     * again.
     */
    @UiThread
    protected void startLoadAvailability(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("index must be not negative number!");
        }
        if (NetworkUtils.isInternetConnectionAvailable(this)) {
            if (index < beans.size()) {
                ShoppingCartBean bean = beans.get(index);
                if (bean != null) {
                    ProductSoap.getInstance(this).checkAvailability(bean, onProductAvailabilityListener);
                }
            } else {
                checkoutButton.setEnabled(true);
                list.setVisibility(View.VISIBLE);
                showIndeterminatedProgresInUiThread(false);
                availabilityLoaded = true;
                notifyDataSetChanged();
                refreshValues();
            }
        } else  {
            showNoInternetAlert(DIALOG_ID_AVAILABILITY, 0);
        }
    }

    /**
     * Loads the product group for one bean per call, keyed by its selected product id; the
     * products listener continues with the next index. Once the index passes the last bean, the
     * availability chain starts at 0. Without a connection the retry dialog restarts product
     * loading from index 0.
     */
    @UiThread
    protected void startLoadProducts(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("index must be not negative number!");
        }
        if (NetworkUtils.isInternetConnectionAvailable(this)) {
            if (index < beans.size()) {
                ShoppingCartBean bean = beans.get(index);
                if (bean != null) {
                    ProductsLoader.getInstance(this).getProductsInGroupByProductId(bean.getSelectedProductId(), bean, index, onProductsLoadListener);
                }
            } else {
                startLoadAvailability(0);
            }
        } else  {
            showNoInternetAlert(DIALOG_ID_PRODUCT, 0);
        }
    }

    /**
     * Styles the free field, the checkout button and the cost views from settings, wires their
     * click handlers and ends with refreshValues. A MisconfigurationException skips every step
     * after the one that threw.
     */
    @UiThread
    protected void refreshFooterView() {
        try {
            freeFieldComponent.setTag(R.id.property_image_position, "left");
            ComponentSettingsUtils.setViewSettings(freeFieldComponent,
                    SHOPPING_CART_COMPONENT_ALIAS + ".freeFieldComponent");
            freeFieldComponentWrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The action type is read at each click, not when the listener is set;
                        // only the type "nested" with a non-null nested id opens a page, and any
                        // other type shows an alert.
                        String type = SettingsUtils.getStringByAlias(
                                SHOPPING_CART_COMPONENT_ALIAS + ".freeFieldComponent.actionType");
                        if ("nested".equalsIgnoreCase(type)) {
                            String nestedID = SettingsUtils.getStringByAlias(SHOPPING_CART_COMPONENT_ALIAS +
                                    ".freeFieldComponent.nestedIdentifier");
                            if (nestedID != null) {
                                Launcher.showNestedPageScreen(ShoppingCartActivity.this, nestedID);
                            }
                        } else {
                            showAlert("Unknown action type");
                        }
                    } catch (MisconfigurationException e) {
                        logger.error(e.getMessage(), e);
                        showAlert(e.getMessage());
                    }
                }
            });
            checkoutButton.setTag(R.id.property_image_position, "left");
            ComponentSettingsUtils.setViewSettings(checkoutButton, SHOPPING_CART_COMPONENT_ALIAS + ".checkoutButton");
            int filterColor = SettingsUtils.getColorByAlias(SHOPPING_CART_COMPONENT_ALIAS + ".checkoutButton.filterColor");
            // mutate() gives this button its own drawable state, so the multiply tint does not
            // spread to other views that share the same background drawable.
            checkoutButton.getBackground().mutate().setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
            checkoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCheckoutClick();
                }
            });
            ComponentSettingsUtils.setViewSettings(costPrice, SHOPPING_CART_COMPONENT_ALIAS + ".costComponent.price");
            ComponentSettingsUtils.setViewSettings(costBottomText, SHOPPING_CART_COMPONENT_ALIAS + ".costComponent.bottomText");
            refreshValues();
        } catch (MisconfigurationException e) {
            logger.error(e.getMessage(), e);
            showAlert(e.getMessage());
        }
    }

    /**
     * Keeps only the beans that pass ShoppingCartBean.checkForBuying. If all of them pass, the
     * remote cart is created at once. Otherwise a confirmation dialog appears, and confirming
     * sends only the filtered beans: with three beans and one failing, two are sent. Without a
     * connection the retry dialog runs this whole method again.
     */
    private void onCheckoutClick() {
        if (NetworkUtils.isInternetConnectionAvailable(this)) {
            forBuyPageList = new ArrayList<ShoppingCartBean>(beans.size());
            for (ShoppingCartBean bean : beans) {
                if (ShoppingCartBean.checkForBuying(bean)) {
                    forBuyPageList.add(bean);
                }
            }
            if (forBuyPageList.size() == beans.size()) {
                ProductSoap.getInstance(this).createShoppingCart(forBuyPageList, onCreateShoppingCartListener);
            } else {
                // If a lookup fails, the alert is shown and the dialog is still built with
                // whichever texts were loaded before the failure.
                String textMain = null;
                String textOk = null;
                String textCancel = null;
                try {
                    textMain = SettingsUtils.getStringByAlias(SHOPPING_CART_COMPONENT_ALIAS +
                            ".continueCheckoutDialog.mainText");
                    textOk = SettingsUtils.getStringByAlias(SHOPPING_CART_COMPONENT_ALIAS +
                            ".continueCheckoutDialog.okText");
                    textCancel = SettingsUtils.getStringByAlias(SHOPPING_CART_COMPONENT_ALIAS +
                            ".continueCheckoutDialog.cancelText");
                } catch (MisconfigurationException e) {
                    logger.error(e.getMessage(), e);
                    showAlert(e.getMessage());
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(textMain);
                builder.setPositiveButton(textOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Reads the field forBuyPageList when OK is pressed, so it sends the list
                        // built by the click that opened this dialog.
                        ProductSoap.getInstance(ShoppingCartActivity.this).createShoppingCart(forBuyPageList, onCreateShoppingCartListener);
                    }
                });
                builder.setNegativeButton(textCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        } else {
            showNoInternetAlert(DIALOG_ID_CHECKOUT, null);
        }
    }

    /**
     * Sums price, old price and item count over the buyable beans that have a price and a positive
     * quantity. A yellow availability keeps the requested quantity; any other availability caps it
     * at the stock count. For example, quantity 3, stock 2, price 10.0 and old price 12.0 give
     * quantity 2, a total of 20.0, a count of 2 and an old total of 24.0. Checkout is enabled only
     * when the total is not zero.
     */
    @UiThread
    protected void refreshValues() {
        double priceAll = 0;
        double oldPriceAll = 0;
        int count = 0;
        for (ShoppingCartBean bean : beans) {
            if (ShoppingCartBean.checkForBuying(bean)) {
                int quantity;
                if (Availability.isYellow(bean.getStockAvailability())) {
                    quantity = bean.getQuantity();
                } else {
                    quantity = Math.min(bean.getQuantity(), bean.getStockCount());
                }
                if (quantity > 0 && bean.getStockPrice() != null) {
                    priceAll += bean.getStockPrice() * quantity;
                    count += quantity;
                    // An unreduced row counts with its current price in the old total.
                    oldPriceAll += (bean.getStockOldPrice() != null ? bean.getStockOldPrice() : bean.getStockPrice()) * quantity;
                }
            }
        }
        // Totals are scaled by PriceUtils.CENTS_IN_EURO before being turned into strings for
        // convertPriceToCurrency.
        String priceStr = PriceUtils.convertPriceToCurrency(String.valueOf(priceAll * PriceUtils.CENTS_IN_EURO));
        // An old total equal to the total becomes null, so no old price is shown.
        String oldPriceStr = PriceUtils.convertPriceToCurrency(oldPriceAll == priceAll ? null : String.valueOf(oldPriceAll * PriceUtils.CENTS_IN_EURO));
        // When an old price string exists it goes first and the current total second; otherwise
        // only the current total is passed.
        costPrice.setText(PriceUtils.getSpannablePrice(oldPriceStr == null ? priceStr : oldPriceStr, oldPriceStr == null ? null : priceStr, settingCurrency));
        countComponent.setText(count + " " + settingArticle);
        checkoutButton.setEnabled(priceAll != 0f);
    }

    /**
     * Left empty: the cart loads beans one by one through startLoadProducts, so a retry with
     * DIALOG_ID_PRODUCT_PAGE starts nothing.
     */
    @Override
    protected void startLoadPage(int pageIndex) {
    }
    /**
     * Removes the first bean whose selected product id matches entryId, ignoring case, then
     * recomputes the totals and returns the number of beans left. Any later beans with the same id
     * stay in the list.
     */
    @Override
    protected int removeEntry(String entryId) {
        try {
            Iterator<ShoppingCartBean> iterator = beans.iterator();
            do {
                if (iterator.hasNext()) {
                    ShoppingCartBean bean = iterator.next();
                    if (bean.getSelectedProductId().equalsIgnoreCase(entryId)) {
                        // The database row is deleted before the bean leaves the list, so an
                        // SQLException keeps the bean both stored and listed.
                        getHelper().getShoppingCartProductDao().removeById(bean.getDbId());
                        iterator.remove();
                        break;
                    }
                } else {
                    break;
                }
            } while (true);
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            showAlert(e.getMessage());
        }
        refreshValues();
        return beans.size();
    }

    /**
     * The footer is hidden when the base class reports an empty list and also whenever beans
     * itself is empty.
     */
    @Override
    @UiThread
    protected void refreshEmptyView(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        footer.setVisibility(isEmpty || beans.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    @UiThread
    protected void showAlert(String message) {
        super.showAlert(message);
    }

    /**
     * Restarts the step that found no connection. The list steps take the Integer index stored
     * with the dialog and ignore any other parameter. Checkout ignores its parameter and reruns
     * onCheckoutClick.
     */
    @Override
    protected void onTryInternet(int dialogId, Object params) {
        switch (dialogId) {
            case DIALOG_ID_AVAILABILITY: {
                if (params != null) {
                    if (params instanceof Integer) {
                        startLoadAvailability((Integer) params);
                    }
                }
                break;
            }
            case DIALOG_ID_PRODUCT_PAGE: {
                if (params != null) {
                    if (params instanceof Integer) {
                        startLoadPage((Integer) params);
                    }
                }
                break;
            }
            case DIALOG_ID_CHECKOUT: {
                onCheckoutClick();
                break;
            }
            case DIALOG_ID_PRODUCT: {
                if (params != null) {
                    if (params instanceof Integer) {
                        startLoadProducts((Integer) params);
                    }
                }
                break;
            }
        }
    }

    /**
     * Wraps the create-cart request in the progress indicator; the location returned on success
     * goes to startBuyPage, and a failure shows the generic server error without failMessage.
     */
    private final ProductSoap.OnLoadListener<String> onCreateShoppingCartListener = new ProductSoap.OnLoadListener<String>() {
        @Override
        public void onLoadingStart(String loadParams) {
            showIndeterminatedProgresInUiThread(true);
        }

        @Override
        public void onLoadingFailed(String params, String failMessage) {
            showIndeterminatedProgresInUiThread(false);
            showAlert(getString(R.string.internal_server_error));
        }

        @Override
        public void onLoadingComplete(String location) {
            showIndeterminatedProgresInUiThread(false);
            startBuyPage(location);
        }
    };

    /**
     * Drives the availability chain. Success clears the bean's message, sets its low-stock flag
     * from StockUtils and checks the next bean. Failure marks the bean red with stock 0 and low
     * stock, using the configured message or failMessage when that is empty. It then moves on to
     * the next bean, so the chain still finishes, and one alert is shown for each failed bean.
     */
    private final ProductSoap.OnLoadListener<ShoppingCartBean> onProductAvailabilityListener = new ProductSoap.OnLoadListener<ShoppingCartBean>() {
        @Override
        public void onLoadingStart(ShoppingCartBean loadParams) {
        }

        @Override
        public void onLoadingFailed(ShoppingCartBean params, String failMessage) {
            // A null bean only produces the alert; the chain is not moved on.
            if (params != null) {
                String message = messageNotAvailable;
                if (TextUtils.isEmpty(message)) {
                    message = failMessage;
                }
                params.setMessage(message);
                params.setStockAvailability("red");
                params.setStockCount(0);
                params.setLowStock(true);
                params.setSizeChanged(false);
                startLoadAvailability(params.getIndex() + 1);
            }
            showAlert(getString(R.string.internal_server_error));
        }

        @Override
        public void onLoadingComplete(ShoppingCartBean params) {
            if (params != null) {
                params.setMessage(null);
                params.setLowStock(StockUtils.isLowStock(params));
                startLoadAvailability(params.getIndex() + 1);
            }
        }
    };

    /**
     * A missing list is replaced with an empty one before the buy page is launched; afterwards it
     * is cleared so the next checkout builds a new one.
     */
    @UiThread
    protected void startBuyPage(String url) {
        if (forBuyPageList == null) {
            forBuyPageList = new ArrayList<ShoppingCartBean>(0);
        }
        Launcher.showBuyPageScreen(this, forBuyPageList, url);
        forBuyPageList = null;
    }

    /**
     * Drives the product chain, using the position stored in the request params. Failure adds an
     * empty page at that position and goes on to position + 1. Success adds the bean with its
     * loaded group and goes on to the bean's index + 1. Cancellation stops the load at that
     * position without starting another, so availability loading does not begin.
     */
    private final BaseLoader.OnLoadListener<Product[]> onProductsLoadListener = new BaseLoader.OnLoadListener<Product[]>() {
        @Override
        public void onLoadStart(Params params) {
            Integer position = params.getHiddenInt();
            if (position != null) {
                ShoppingCartActivity.this.onLoadStart(position);
            }
        }

        @Override
        public void onLoadingFailed(Params params, String failMessage) {
            Integer position = params.getHiddenInt();
            if (position != null) {
                addContent(null, position, -1);
                onLoadStop(position);
                startLoadProducts(position + 1);
            }
        }

        @Override
        public void onLoadingComplete(Params params, Product[] products) {
            ShoppingCartBean bean = (ShoppingCartBean) params.getHiddenObj();
            Integer position = params.getHiddenInt();
            if (bean != null && position != null) {
                bean.addAllProductsInGroup(products);
                addContent(new ShoppingCartBean[]{bean}, position, beans.size());
                onLoadStop(position);
                startLoadProducts(bean.getIndex() + 1);
            }
        }

        @Override
        public void onLoadingCancelled(Params params) {
            Integer position = params.getHiddenInt();
            if (position != null) {
                addContent(null, position, -1);
                onLoadStop(position);
            }
        }
    };

    /**
     * Same handling as the product chain listener, except that no callback starts a load for the
     * next position.
     */
    private final BaseLoader.OnLoadListener<Product[]> onProductsPageLoadListener = new BaseLoader.OnLoadListener<Product[]>() {
        @Override
        public void onLoadStart(Params params) {
            Integer position = params.getHiddenInt();
            if (position != null) {
                ShoppingCartActivity.this.onLoadStart(position);
            }
        }

        @Override
        public void onLoadingFailed(Params params, String failMessage) {
            Integer position = params.getHiddenInt();
            if (position != null) {
                addContent(null, position, -1);
                onLoadStop(position);
            }
        }
        @Override
        public void onLoadingComplete(Params params, Product[] products) {
            ShoppingCartBean bean = (ShoppingCartBean) params.getHiddenObj();
            Integer position = params.getHiddenInt();
            if (bean != null && position != null) {
                bean.addAllProductsInGroup(products);
                addContent(new ShoppingCartBean[] {bean}, position, beans.size());
                onLoadStop(position);
            }
        }

        @Override
        public void onLoadingCancelled(Params params) {
            Integer position = params.getHiddenInt();
            if (position != null) {
                addContent(null, position, -1);
                onLoadStop(position);
            }
        }
    };

    /**
     * Saves the bean's selected product and quantity to its database row, then recomputes the
     * totals. On an SQLException the totals still come from the in-memory bean.
     */
    @Override
    public void onProductSelected(ShoppingCartBean bean) {
        try {
            ShoppingCartProductDao dao = getHelper().getShoppingCartProductDao();
            dao.update(bean.getDbId(), bean.getSelectedProductId(), bean.getQuantity());
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            showAlert(e.getMessage());
        }
        refreshValues();
    }

    /**
     * Checkout stays disabled while the adapter reloads a bean's product.
     */
    @Override
    public void onProductStartLoad(ShoppingCartBean bean) {
        checkoutButton.setEnabled(false);
    }

    /**
     * Enables checkout when the adapter's load ends, whatever the current total or the state of
     * the availability chain.
     */
    @Override
    public void onProductFinishLoad(ShoppingCartBean bean) {
        checkoutButton.setEnabled(true);
    }
}
