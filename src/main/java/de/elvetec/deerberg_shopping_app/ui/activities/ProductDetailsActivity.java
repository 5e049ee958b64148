/*
 * Shows one product drawn from a group of product variants and lets the user pick a variant, then
 * note it, add it to the cart or share it. On resume, an empty group triggers a network load:
 * catalog mode asks by group prefix, and otherwise it asks by product id. The load picks a default
 * product, builds the color spinner, and then loads recommendations. Each color or size choice
 * sets mSelectedProduct, which drives the product texts, image pager, note button and an
 * availability request. The availability result replaces shoppingCartBean, and that bean then
 * controls price visibility, the quantity range and stock messages.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.nostra13.socialsharing.common.AuthListener;
import com.nostra13.socialsharing.facebook.FacebookFacade;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.db.dao.NotedDao;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.local.beans.Attribute;
import de.elvetec.deerberg_shopping_app.local.beans.Availability;
import de.elvetec.deerberg_shopping_app.local.beans.Image;
import de.elvetec.deerberg_shopping_app.local.beans.Option;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.local.beans.ShoppingCartBean;
import de.elvetec.deerberg_shopping_app.remote.loaders.BaseLoader;
import de.elvetec.deerberg_shopping_app.remote.loaders.ProductSoap;
import de.elvetec.deerberg_shopping_app.remote.loaders.ProductsLoader;
import de.elvetec.deerberg_shopping_app.remote.request.Params;
import de.elvetec.deerberg_shopping_app.socials.facebook.ShareEventObserver;
import de.elvetec.deerberg_shopping_app.ui.BasePager;
import de.elvetec.deerberg_shopping_app.ui.adapters.ProductImagePagerAdapter;
import de.elvetec.deerberg_shopping_app.ui.popup.BetterPopupWindow;
import de.elvetec.deerberg_shopping_app.ui.widgets.ProductSelector;
import de.elvetec.deerberg_shopping_app.ui.widgets.adapters.ProductOptionAdaper;
import de.elvetec.deerberg_shopping_app.utils.ComponentSettingsUtils;
import de.elvetec.deerberg_shopping_app.utils.Launcher;
import de.elvetec.deerberg_shopping_app.utils.MediaUtils;
import de.elvetec.deerberg_shopping_app.utils.NetworkUtils;
import de.elvetec.deerberg_shopping_app.utils.PriceUtils;
import de.elvetec.deerberg_shopping_app.utils.StockUtils;
import de.elvetec.deerberg_shopping_app.utils.SystemFeatureUtils;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.log4j.Logger;

@EActivity(R.layout.activity_product_details)
public class ProductDetailsActivity extends BaseActivity {

    private final Logger logger = Logger.getLogger(ProductDetailsActivity.class);

    public static final String ALIAS_PRODUCT_DETAILS_COMPONENTS = "ProductDetailScreen.components";
    private static final String ALIAS_CART_DETAILS_COMPONENTS = "ShoppingCartScreen.components";
    public static final String ATTRIBUTE_ID_CATEGORY = "category";

    public static final String QUANTITY_TITLE = ".amountComponent.text";

    /**
     * Number of leading characters of a product id taken as the group id in catalog mode, so
     * "1234567" asks for group "12345"; an id of five characters or fewer loads nothing.
     */
    private static final int GROUP_ID_LENGTH = 5;
    private static final String PRICE_VIEW = ".costComponent";
    private static final String TAX_TEXT = ".taxText";
    private static final String SHARE_BUTTON = ".shareProductButton";
    private static final String CART_BUTTON = ".shoppingCartButton";
    private static final String NOTE_BUTTON = ".addToNotepadButton";
    private static final String RECOMMENDED_NEXT_BUTTON = ".recomendationSlideShow.nextButton";
    private static final String RECOMMENDED_PREV_BUTTON = ".recomendationSlideShow.prevButton";
    private static final String MORE_INFO_BUTTON = ".moreInfoButton";
    private static final String FILTER_COLOR = ".filterColor";

    /**
     * Dialog ids handed to showNoInternetAlert and received again in onTryInternet, which uses
     * them to pick which load to retry.
     */
    private static final int DIALOG_ID_RECOMMENDATION = 0;
    private static final int DIALOG_ID_PRODUCTS = 1;

    public final static String ATTRIBUTE_ID_SIZE = "size";
    public final static String ATTRIBUTE_ID_BRAND = "brand";
    public static final String ATTRIBUTE_ID_AVAILABILITY = "availability";
    private static final String CATEGORY_PATH_DELIMITER = " / ";
    public final static String ATTRIBUTE_ID_COLOR = "color";

    /**
     * Views.
     */
    @ViewById(R.id.scroller)
    LinearLayout scroller;
    @ViewById(R.id.thumbs_scroll_view)
    HorizontalScrollView scrollView;
    @ViewById(R.id.product_image_pager)
    BasePager pager;
    @ViewById(R.id.progressBar)
    View progressBar;
    @ViewById(R.id.product_description_layout)
    View productDescriptionLayout;
    @ViewById(R.id.product_images_layout)
    View productImagesLayout;
    @ViewById(R.id.title)
    TextView title;
    @ViewById(R.id.article)
    TextView article;
    @ViewById(R.id.product_info)
    TextView softFacts;
    @ViewById(R.id.price_view)
    TextView priceView;
    @ViewById(R.id.tax_view)
    TextView taxView;
    @ViewById(R.id.quantity_spinner)
    Spinner quantitySpinner;
    @ViewById(R.id.size_spinner)
    Spinner sizeSpinner;
    @ViewById(R.id.color_spinner)
    Spinner colorSpinner;
    @ViewById(R.id.share_button)
    TextView shareButton;
    @ViewById(R.id.add_to_cart_button)
    TextView addToCartButton;
    @ViewById(R.id.note_button)
    TextView noteButton;
    @ViewById(R.id.more_description_button)
    TextView moreDescriptionButton;
    @ViewById(R.id.color_selection_group)
    View colorSelectionView;
    @ViewById(R.id.size_selection_group)
    View sizeSelectionView;
    @ViewById(R.id.availability_image)
    ImageView availabilityImage;
    @ViewById(R.id.availability_view)
    TextView availabilityView;
    @ViewById(R.id.brand_logo)
    ImageView brandLogo;
    @ViewById(R.id.availability_title)
    TextView availabilityTitle;
    @ViewById(R.id.quantity_title)
    TextView quantityTitle;
    @ViewById(R.id.size_title)
    TextView sizeTitle;
    @ViewById(R.id.color_title)
    TextView colorTitle;
    @ViewById(R.id.description_scroll_view)
    ScrollView descriptionScrollView;

    @ViewById(R.id.product_recommended_title)
    TextView productRecommendedTitle;
    @ViewById(R.id.recommended_scroller)
    LinearLayout recommendedScroller;
    @ViewById(R.id.next_btn)
    ImageView recommendedNextBtn;
    @ViewById(R.id.prev_btn)
    ImageView recommendedPrevBtn;
    @ViewById(R.id.recommended_scroll_view)
    HorizontalScrollView recommendedScrollView;
    @ViewById(R.id.recommended_progress)
    View recommendedProgress;

    /**
     * Extras passed from previous activity/screen.
     */
    @Extra("isCatalog")
    protected boolean isCatalog;
    /**
     * In catalog mode only its first GROUP_ID_LENGTH characters are sent, while in the other mode
     * the whole id is sent and also used to find the default product in the loaded group.
     */
    @Extra("productId")
    protected String productId = "0";
    /**
     * Index of the thumbnail whose overlay is currently hidden. configureImagesPager resets it to
     * 0 and the tablet page listener updates it.
     */
    private int mPrevThumbIndex;
    private final List<Product> mProductsInGroup = new ArrayList<Product>();
    /**
     * Stays -1 until a group loads, and while it does getDefaultProduct returns null.
     */
    private int mDefaultProductIndex = -1;
    /**
     * Null until a color or size listener picks a variant. Every button handler ignores clicks
     * while it is null.
     */
    private Product mSelectedProduct = null;
    private final List<Product> mRecommendedProducts = new ArrayList<Product>();
    private final List<Image> mProductImages = new ArrayList<Image>();

    /**
     * Groups variants by color Option, so grouping depends on Option's equals and hashCode.
     * mColors is filled from this HashMap's key set, so spinner order follows hashing, not load
     * order.
     */
    private final Map<Option, List<Product>> mColorMap = new HashMap<Option, List<Product>>();
    private final List<Option> mColors = new ArrayList<Option>();
    private int mSelectedColorIndex = -1;

    private final List<Option> mSizes = new ArrayList<Option>();
    private int mSelectedSizeIndex = -1;

    /**
     * Builds the list 1..count, so count 3 gives [1, 2, 3]. A count of 0 gives an empty list, and
     * a negative count makes the ArrayList constructor throw IllegalArgumentException.
     */
    private static List<Integer> generateQuantities(int count){
        List<Integer> result = new ArrayList<Integer>(count);

        for(int i=0;i<count;i++){
            result.add(i+1);
        }

        return result;
    }
    /**
     * Starts with the full range up to ProductSelector.MAX_QUANTITY. setQuantityLimit replaces it
     * once an availability result narrows the range.
     */
    private List<Integer> mQuantities = generateQuantities(ProductSelector.MAX_QUANTITY);


    private FacebookFacade facebook;
    private ShareEventObserver shareEventObserver;

    /**
     * Strings from settings.
     */
    String currency = null;

    /**
     * ShoppingCartBean used to calculate price of a product considering it quantity, etc.
     */
    private ShoppingCartBean shoppingCartBean = new ShoppingCartBean(-1,"",0,-1);

    /**
     * The loop does not stop at a match, so duplicate ids give the index of the last match. It
     * returns -1 when no product has the id.
     */
    private int getProductIndexByProductId(final String productId) {
        int result = -1;

        for (int i = 0; i < mProductsInGroup.size(); i++) {
            Product product = mProductsInGroup.get(i);
            if (product.getId().equals(productId)) {
                result = i;
            }
        }

        return result;
    }

    /**
     * Guards the index so that calls made before a group is loaded, or with a stale index, get
     * null instead of an exception.
     */
    private Product getDefaultProduct() {
        Product result = null;

        if (mDefaultProductIndex >= 0 && mDefaultProductIndex < mProductsInGroup.size()) {
            result = mProductsInGroup.get(mDefaultProductIndex);
        }

        return result;
    }

    /**
     * Rebuilds the color grouping from scratch. Products without a color option are left out, and
     * if no product has a color then mColors ends up empty.
     */
    private void initColors() {
        mColorMap.clear();

        for (Product product : mProductsInGroup) {
            Option color = product.getOptionByAttributeId(ATTRIBUTE_ID_COLOR);

            if (color != null) {
                List<Product> colorProducts;

                if (mColorMap.containsKey(color)) {
                    colorProducts = mColorMap.get(color);
                } else {
                    colorProducts = new ArrayList<Product>();

                    mColorMap.put(color, colorProducts);
                }

                colorProducts.add(product);
            }
        }

        mColors.clear();
        mColors.addAll(mColorMap.keySet());
    }

    /**
     * Toggles the selected variant in the notepad table. A SQLException is only logged, and the
     * button is still re-rendered from whatever the database now holds.
     */
    @Click
    void noteButtonClicked(View noteButton) {
        if (mSelectedProduct != null) {
            try {
                boolean noted = getHelper().getNotedDao().isNoted(mSelectedProduct.getId());

                if (noted) {
                    getHelper().getNotedDao().removeByExternalId(mSelectedProduct.getId());
                } else {
                    getHelper().getNotedDao().noteByExternalId(mSelectedProduct.getId());
                }

            } catch (SQLException e) {
                logger.error("Error trying to add note", e);
            }

            refreshProductNotedViews(mSelectedProduct);
            updateNoteBadge();
        }
    }

    /**
     * Adds the variant only if it is not already in the cart; a quantity already in the cart is
     * never changed here. Nothing is added when the quantity spinner is disabled, for example
     * after a red availability, or when its position falls outside mQuantities.
     */
    @Click
    void addToCartButtonClicked(View addToCartButton) {
        if (mSelectedProduct != null) {
            try {
                boolean added = getHelper().getShoppingCartProductDao().isAdded(mSelectedProduct.getId());

                if (!added) {
                    int pos = quantitySpinner.getSelectedItemPosition();

                    if(quantitySpinner.isEnabled() && pos >= 0 && pos < mQuantities.size()){
                        int quantity = mQuantities.get(pos);
                        getHelper().getShoppingCartProductDao().addNew(mSelectedProduct.getId(), quantity);
                    }
                }


            } catch (SQLException e) {
                logger.error("Error trying to add to shopping cart", e);
            }

            refreshShoppingCartViews(mSelectedProduct);
            updateShoppingCartBadge();
        }
    }

    /**
     * Shares right away when already authorized; otherwise it asks for authorization first. The
     * callback reads mSelectedProduct when authorization succeeds, so a variant changed in the
     * meantime is the one shared.
     */
    @Click
    void shareButtonClicked(final View shareButton) {
        if (mSelectedProduct != null) {
            final ProductDetailsActivity activity = this;
            if (facebook.isAuthorized()) {

                new ShareToFacebookTask(activity, mSelectedProduct).execute();
            } else {
                facebook.authorize(new AuthListener() {
                    @Override
                    public void onAuthSucceed() {
                        new ShareToFacebookTask(activity, mSelectedProduct).execute();
                    }

                    @Override
                    public void onAuthFail(String error) {
                        // Just skip it.
                    }
                });
            }
        }
    }

    /**
     * Joins hard facts and soft facts with a blank line and makes the hard-facts part bold and 1.2
     * times larger. For example, hard "Wool" and soft "Warm" give "Wool\n\nWarm", styled over the
     * first four characters. A null product or two null fact strings give an empty spannable.
     */
    private Spannable createFactsSpannable(final Product product) {
        Spannable result = new SpannableString("");

        if (product != null) {
            String hardFacts = product.getHardFacts();
            String softFacts = product.getSoftFacts();

            String s = hardFacts != null ? hardFacts : "";

            if (softFacts != null) {
                if (!TextUtils.isEmpty(s)) {
                    s += "\n\n";
                }

                s += softFacts;
            }

            result = new SpannableString(s);

            if (!TextUtils.isEmpty(hardFacts)) {
                result.setSpan(new StyleSpan(Typeface.BOLD), 0, hardFacts.length(), 0);
                result.setSpan(new RelativeSizeSpan(1.2f), 0, hardFacts.length(), 0);
            }
        }

        return result;
    }

    /**
     * Shows the full facts text in a popup anchored at the button. It exists for descriptions that
     * the inline view cuts off with an ellipsis.
     */
    @Click
    void moreDescriptionButtonClicked(View moreDescriptionButton) {
        if (mSelectedProduct != null) {
            BetterPopupWindow popup = new BetterPopupWindow(moreDescriptionButton);

            View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.component_popup_simple, null);

            TextView textView = (TextView) view.findViewById(R.id.text_view);

            textView.setText(createFactsSpannable(mSelectedProduct));


            popup.setContentView(view);
            popup.showLikeQuickAction();
        }
    }

    /**
     * Scrolls the recommendation strip by one thumbnail width each click; prevBtnClicked below
     * moves by the same amount the other way.
     */
    @Click
    void nextBtnClicked(View recommendedNextBtn) {
        recommendedScrollView.smoothScrollBy(getResources().getDimensionPixelOffset(R.dimen.recommended_thumb_width), 0);
    }

    @Click
    void prevBtnClicked(View recommendedPrevBtn) {
        recommendedScrollView.smoothScrollBy(-getResources().getDimensionPixelOffset(R.dimen.recommended_thumb_width), 0);
    }

    /**
     * Re-reads the noted state whenever the activity comes back to the foreground. It loads the
     * group only while mProductsInGroup is empty, so a resume after a successful load does not
     * fetch again.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (mSelectedProduct != null) {
            refreshProductNotedViews(mSelectedProduct);
        }
        if (mProductsInGroup.isEmpty()) {
            startLoadingInfo();
        }
    }

    /**
     * Offline, it shows the retry dialog under DIALOG_ID_PRODUCTS instead of loading;
     * onTryInternet calls this method again when the user retries.
     */
    private void startLoadingInfo() {
        if (NetworkUtils.isInternetConnectionAvailable(this)) {

            if (isCatalog) {
                if (productId != null && productId.length() > GROUP_ID_LENGTH) {

                    String groupId = productId.substring(0, GROUP_ID_LENGTH);

                    ProductsLoader.getInstance(this).getProductsByGroupId(groupId, onProductsByProductListener);
                }
            } else {
                ProductsLoader.getInstance(this).getProductsInGroupByProductId(productId, onProductsByProductListener);
            }
        } else {
            showNoInternetAlert(DIALOG_ID_PRODUCTS, null);
        }
    }

    /**
     * In catalog mode productId may be only a group prefix, so the recommendation request uses the
     * default product's full id, and nothing is requested when no default product exists.
     */
    private void startLoadingRecommendationProducts() {
        if (NetworkUtils.isInternetConnectionAvailable(this)) {
            if (isCatalog) {
                Product product = getDefaultProduct();

                if (product != null) {
                    ProductsLoader.getInstance(this).getRecommendationProductsByProductId(product.getId(), onRecommendedProductsListener);
                }
            } else {
                ProductsLoader.getInstance(this).getRecommendationProductsByProductId(productId, onRecommendedProductsListener);
            }
        } else {
            showNoInternetAlert(DIALOG_ID_RECOMMENDATION, null);
        }
    }

    /**
     * Offline, no request is made and no alert appears, so the availability and price views keep
     * their previous state.
     */
    private void startLoadingAvailability(){

        if (NetworkUtils.isInternetConnectionAvailable(this)) {

            ProductSoap.getInstance(this).checkAvailability(shoppingCartBean,onProductAvailabilityListener);
        }
    }

    private final BaseLoader.OnLoadListener<Product[]> onProductsByProductListener = new BaseLoader.OnLoadListener<Product[]>() {

        @Override
        public void onLoadStart(Params params) {
            showIndeterminatedProgresInUiThread(true);
        }

        @Override
        public void onLoadingFailed(Params params, String failReason) {
            showIndeterminatedProgresInUiThread(false);
            showMessageInUiThread(getString(R.string.internal_server_error));
        }

        @Override
        public void onLoadingComplete(Params params, final Product[] loadedData) {

            // A null or empty result counts as a failure. The failReason passed along is not
            // shown; the user sees the generic server-error string.
            if (loadedData != null && loadedData.length > 0) {
                mProductsInGroup.clear();
                mProductsInGroup.addAll(Arrays.asList(loadedData));
                // Catalog mode always opens the first product of the group. Otherwise the
                // requested id is looked up, and when it is absent the first product is opened.
                mDefaultProductIndex = isCatalog ? 0 : Math.max(0, getProductIndexByProductId(productId));

                // Group views are built before recommendations load because catalog-mode
                // recommendations need mDefaultProductIndex, which was just set.
                refreshGroupViews();
                showIndeterminatedProgresInUiThread(false);
                startLoadingRecommendationProducts();

            } else {
                onLoadingFailed(params, productEmptyResult);
            }
        }

        @Override
        public void onLoadingCancelled(Params params) {
            showIndeterminatedProgresInUiThread(false);
        }
    };

    private final BaseLoader.OnLoadListener<Product[]> onRecommendedProductsListener = new BaseLoader.OnLoadListener<Product[]>() {

        @Override
        public void onLoadStart(Params params) {
            showIndeterminatedProgresInUiThread(true);
        }

        @Override
        public void onLoadingFailed(Params params, String failReason) {
            showIndeterminatedProgresInUiThread(false);
            showMessageInUiThread(getString(R.string.internal_server_error));
        }

        @Override
        public void onLoadingComplete(Params params, Product[] loadedData) {
            // Replaces the recommendation list with the new result and then builds its thumbnails
            // on the UI thread.
            mRecommendedProducts.clear();
            mRecommendedProducts.addAll(Arrays.asList(loadedData));

            refreshRecommendedViews();
            showIndeterminatedProgresInUiThread(false);
        }

        @Override
        public void onLoadingCancelled(Params params) {
            showIndeterminatedProgresInUiThread(false);
        }
    };

    /**
     * Message read from settings in init and passed as the fail reason when a group load returns
     * no products.
     */
    private String productEmptyResult;

    /**
     * On failure the bean is marked red with zero stock and low stock, and it gets a message.
     * Because the message is set, refreshStockErrors takes its message branch, hides price and
     * tax, and disables quantity.
     */
    private final ProductSoap.OnLoadListener<ShoppingCartBean> onProductAvailabilityListener = new ProductSoap.OnLoadListener<ShoppingCartBean>() {
        @Override
        public void onLoadingStart(ShoppingCartBean bean) {
        }

        @Override
        public void onLoadingFailed(ShoppingCartBean bean, String errorMessage) {
            // Prefers the shared not-available text from ShoppingCartActivity and falls back to
            // the loader's error message when that text is empty.
            String messageStr=ShoppingCartActivity.messageNotAvailable;
            if (TextUtils.isEmpty(messageStr)) {
                messageStr =errorMessage;
            }

            // Set shopping cart bean properties for not availability.
            ProductDetailsActivity.this.shoppingCartBean.setMessage(messageStr);
            ProductDetailsActivity.this.shoppingCartBean.setStockAvailability("red");
            ProductDetailsActivity.this.shoppingCartBean.setStockCount(0);
            ProductDetailsActivity.this.shoppingCartBean.setLowStock(true);
            ProductDetailsActivity.this.shoppingCartBean.setSizeChanged(false);

            refreshStockStateAfterLoad();
        }

        @Override
        public void onLoadingComplete(ShoppingCartBean bean) {
            // The returned bean replaces the local one. Its message is cleared so
            // refreshStockErrors takes the normal branch, and low stock is recomputed from the new
            // stock values.
            ProductDetailsActivity.this.shoppingCartBean=bean;
            ProductDetailsActivity.this.shoppingCartBean.setMessage(null);
            ProductDetailsActivity.this.shoppingCartBean.setLowStock(StockUtils.isLowStock(ProductDetailsActivity.this.shoppingCartBean));
            refreshStockStateAfterLoad();
        }
    };

    /**
     * Intents without extras are ignored, and any other new intent restarts the activity with that
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent.getExtras()) {
            reload(intent);
        }
    }

    /**
     * Finishes this instance and starts a new one, with animations suppressed on both sides, so a
     * new product loads with fresh state instead of mixing into the current lists.
     */
    public void reload(Intent intent) {
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();

        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Runs after the views are injected. The views must exist before the visibility and settings
     * calls below can touch them.
     */
    @AfterViews
    void init() {
        // On phones the pager arrows are cleared, and during a page scroll the parent is told not
        // to intercept touches, so horizontal swipes stay with the pager.
        if (!isTablet) {
            pager.getButtonNext().setImageDrawable(null);
            pager.getButtonPrev().setImageDrawable(null);
            pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    pager.getParent().requestDisallowInterceptTouchEvent(true);
                }
            });
        }

        facebook = new FacebookFacade(this, "YOUR_FACEBOOK_APP_ID");
        shareEventObserver = ShareEventObserver.newInstance();

        // Only the progress bar shows until refreshGroupViews reveals the description and image
        // layouts.
        progressBar.setVisibility(View.VISIBLE);
        productDescriptionLayout.setVisibility(View.GONE);
        productImagesLayout.setVisibility(View.GONE);

        // A misconfigured setting only shows a toast; currency or productEmptyResult then stays
        // null.
        try{
            currency = SettingsUtils.getAppCurrency();
            productEmptyResult = SettingsUtils.getStringByAlias("Errors.productEmptyResult");

        }catch(MisconfigurationException e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(),e);
        }

        try{

            addToCartButton.setTag(R.id.property_image_position,"left");
            ComponentSettingsUtils.setViewSettings(addToCartButton,ALIAS_PRODUCT_DETAILS_COMPONENTS+CART_BUTTON);
            int color = SettingsUtils.getColorByAlias(ALIAS_PRODUCT_DETAILS_COMPONENTS+CART_BUTTON+FILTER_COLOR);
            // mutate() gives this button its own drawable state, so the multiply color filter does
            // not tint other views that share the same background drawable.
            addToCartButton.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            noteButton.setTag(R.id.property_image_position,"left");
            ComponentSettingsUtils.setViewSettings(noteButton,ALIAS_PRODUCT_DETAILS_COMPONENTS+NOTE_BUTTON);

            shareButton.setTag(R.id.property_image_position,"left");
            ComponentSettingsUtils.setViewSettings(shareButton,ALIAS_PRODUCT_DETAILS_COMPONENTS+SHARE_BUTTON);

            ComponentSettingsUtils.setViewSettings(taxView,ALIAS_PRODUCT_DETAILS_COMPONENTS+TAX_TEXT);

            // ViewById leaves this field null when the inflated layout has no such view, so it is
            // checked here and in updateMoreButton.
            if(moreDescriptionButton != null) {
                ComponentSettingsUtils.setViewSettings(moreDescriptionButton, ALIAS_PRODUCT_DETAILS_COMPONENTS + MORE_INFO_BUTTON);
            }

            ComponentSettingsUtils.setViewSettings(recommendedNextBtn,ALIAS_PRODUCT_DETAILS_COMPONENTS+RECOMMENDED_NEXT_BUTTON);
            ComponentSettingsUtils.setViewSettings(recommendedPrevBtn,ALIAS_PRODUCT_DETAILS_COMPONENTS+RECOMMENDED_PREV_BUTTON);

        }catch(MisconfigurationException e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(),e);

        }
    }

    /**
     * Runs on the UI thread because availability callbacks can arrive from the loader's thread.
     * Availability text and price are refreshed only when no stock message took over the views.
     */
    @UiThread
    protected void refreshStockStateAfterLoad(){

        if(!refreshStockErrors()){

            refreshAvailabilityViews();
            refreshProductPriceViews();
        }

    }

    /**
     * Returns true when the bean carries a message, and in that case the message replaces the
     * normal availability text. Otherwise it writes the size-changed and low-stock notes and then
     * narrows the quantity spinner to what stock allows.
     */
    private boolean refreshStockErrors(){

        boolean result=false;

        // Resets price, tax and quantity to visible and enabled first, so a red state from an
        // earlier variant does not carry over.
        show(priceView);
        show(taxView);
        enable(quantitySpinner);

        Availability availabilityBean = Availability.createById(shoppingCartBean.getStockAvailability());

        if(availabilityBean.isRed()){
            disable(quantitySpinner);
            hide(priceView);
            hide(taxView);
        }else{
            // When the state is not red, stock below 1 disables quantity unless the state is
            // yellow, so a yellow item with zero stock can still be ordered.
            if(shoppingCartBean.getStockCount() < 1 && !availabilityBean.isYellow()){
                disable(quantitySpinner);
            }
        }


        if(shoppingCartBean.getMessage()!=null){

            if(Availability.isRed(shoppingCartBean.getStockAvailability())){
                showAvailabilityImage("red");
                availabilityView.setText(shoppingCartBean.getMessage());

            }else{

                hide(priceView);
                hide(taxView);

                availabilityView.setText(shoppingCartBean.getMessage());
            }

            result=true;
        }else{

            // Collects up to two notes, one per line. The low-stock note is skipped for red items,
            // and the availability text is replaced only when at least one note exists.
            StringBuilder builder = new StringBuilder();

            if(shoppingCartBean.isSizeChanged()){
                builder.append(ShoppingCartActivity.messageSelectedSizeNotAvailable);
            }
            if(shoppingCartBean.isLowStock() && !availabilityBean.isRed()){

                if(!TextUtils.isEmpty(builder.toString())){
                    builder.append("\n");
                }

                builder.append(ShoppingCartActivity.messageLowStock);
            }

            if(!TextUtils.isEmpty(builder.toString())){
                availabilityView.setText(builder.toString());
            }

            int quantity = shoppingCartBean.getQuantity();
            int quantityLimit = ProductSelector.MAX_QUANTITY;

            // Caps the limit at stock except for yellow items with zero stock. For example, stock
            // 3 and not yellow gives limit 3 and quantity min(requested, 3). Yellow with stock 0
            // keeps the full range and the requested quantity.
            if(shoppingCartBean.getStockCount()<quantityLimit && (!Availability.isYellow(shoppingCartBean.getStockAvailability()) || shoppingCartBean.getStockCount() !=0 )){
                quantityLimit=shoppingCartBean.getStockCount();
            }

            if(!Availability.isYellow(shoppingCartBean.getStockAvailability()) || shoppingCartBean.getStockCount() != 0){
                quantity = Math.min(shoppingCartBean.getQuantity(),shoppingCartBean.getStockCount());
            }

            setQuantityLimit(quantityLimit);
            setQuantityTo(quantity);

        }

        return result;
    }

    /**
     * Rebuilds both the list and the adapter. It is called before setQuantityTo because a new
     * adapter starts again at its first item.
     */
    private void setQuantityLimit(int maxQuantity){

        mQuantities=generateQuantities(maxQuantity);

        SpinnerAdapter quantityAdapter = new ArrayAdapter<Integer>(this, R.layout.list_item_quantity, mQuantities);
        quantitySpinner.setAdapter(quantityAdapter);
    }
    /**
     * Quantities not in the current list leave the selection unchanged. This includes 0, which
     * happens when stock is 0 and the list is empty.
     */
    private void setQuantityTo(int quantity){

        int qIndex = mQuantities.indexOf(quantity);

        if(qIndex >= 0){
            quantitySpinner.setSelection(qIndex);
        }
    }

    /**
     * A negative availability index hides the image. Otherwise the image comes from the "Delivery"
     * settings entry at that index, and a misconfiguration is only logged.
     */
    private void showAvailabilityImage(final String availabilityId){

        Availability availabilityBean = Availability.createById(availabilityId);
        int availabilityImgIndex = availabilityBean.getIndex();

        if (availabilityImgIndex >= 0) {
            show(availabilityImage);

            try {
                ComponentSettingsUtils.setViewSettings(availabilityImage, "Delivery", availabilityImgIndex);
            } catch (MisconfigurationException e) {
                logger.error(e.getMessage(), e);
            }

        } else {
            hide(availabilityImage);
        }
    }

    /**
     * show, hide, enable and disable all skip null views, so layouts that lack one of these views
     * do not crash.
     */
    private void hide(View view){
        if(view!=null) {
            view.setVisibility(View.GONE);
        }
    }
    private void show(View view){
        if(view!=null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void enable(View view){
        if(view!=null) {
            view.setEnabled(true);
        }
    }
    private void disable(View view){
        if(view!=null) {
            view.setEnabled(false);
        }
    }

    /**
     * Uses the availability's display name, or an empty string when it has none, together with its
     * matching image.
     */
    private void refreshAvailabilityViews(){
        Availability availabilityBean = Availability.createById(shoppingCartBean.getStockAvailability());

        String availabilityStr = availabilityBean.getName();
        availabilityView.setText(availabilityStr != null ? availabilityStr : "");

        showAvailabilityImage(shoppingCartBean.getStockAvailability());

    }

    /**
     * Prices are converted to cents before formatting with the quantity, and a null current price
     * counts as 0. When an old price exists it becomes the main price and the current price
     * becomes the sale price; for example, old 15.0 and current 12.5 show 15.0 with 12.5 as the
     * sale price.
     */
    private void refreshProductPriceViews() {
        Double stockPrice = shoppingCartBean.getStockPrice();
        Double stockOldPrice = shoppingCartBean.getStockOldPrice();
        int quantity = shoppingCartBean.getQuantity();

        String currentCost = PriceUtils.convertPriceToCurrency(String.valueOf(stockPrice == null ? 0 : (stockPrice*PriceUtils.CENTS_IN_EURO)), quantity);
        String oldCost = PriceUtils.convertPriceToCurrency(stockOldPrice == null ? null : String.valueOf((stockOldPrice*PriceUtils.CENTS_IN_EURO)), quantity);
        String price = oldCost == null ? currentCost : oldCost;
        String salePrice = oldCost == null ? null : currentCost;
        priceView.setText(PriceUtils.getSpannablePrice(price, salePrice, currency, !isTablet));

    }

    /**
     * Shows the pressed frame when the product is noted and the gray frame otherwise. A database
     * error falls back to the not-noted look.
     */
    private void refreshProductNotedViews(final Product product) {
        boolean noted = false;

        try {
            NotedDao dao = getHelper().getNotedDao();

            noted = dao.isNoted(product.getId());
        } catch (SQLException e) {
            logger.error("Error getting noted value", e);
        }

        int bgRes = R.drawable.bg_button_gray_frame_selector;

        if (noted) {
            bgRes = R.drawable.bg_button_pressed_frame_selector;
        }

        noteButton.setBackgroundResource(bgRes);
    }

    private void refreshShoppingCartViews(final Product product) {

    }

    /**
     * Fills the texts and brand logo and requests availability, then rebuilds the image pager and
     * the note state. If reading the web shop base URL throws, the whole refresh stops and only a
     * toast and log entry remain.
     */
    @UiThread
    protected void refreshProductViews(final Product product) {

        if (product != null) {

            try {
                SettingsUtils.getWebShopBaseUrl();

                title.setText(product.getName());
                article.setText(product.getId());

                softFacts.setText(createFactsSpannable(product));

                updateMoreButton();

                Option brand = product.getOptionByAttributeId(ATTRIBUTE_ID_BRAND);

                if (brand != null) {
                    String brandImageUri = brand.getImage();

                    brandLogo.setVisibility(View.VISIBLE);

                    MediaUtils.setImage(brandLogo, brandImageUri, false);
                } else {
                    brandLogo.setVisibility(View.GONE);
                }

                startLoadingAvailability();

                configureImagesPager();
                refreshProductNotedViews(product);
                refreshShoppingCartViews(product);

            } catch (MisconfigurationException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Shows the "more" button only when the last laid-out line of the facts text ends in an
     * ellipsis. When the text has no layout yet, the button keeps its current visibility.
     */
    @UiThread
    protected void updateMoreButton() {
        if (moreDescriptionButton != null) {
            Layout layout = softFacts.getLayout();

            if (layout != null) {
                int lines = layout.getLineCount();

                if (lines > 0) {
                    if (layout.getEllipsisCount(lines - 1) > 0) {
                        moreDescriptionButton.setVisibility(View.VISIBLE);
                    } else {
                        moreDescriptionButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Each thumbnail width is the display width times the screen fraction divided by the thumbnail
     * count, so 1200 pixels times 0.5 over 4 thumbnails requests images 150 pixels wide. The
     * position tag lets the shared click listener find the product to open.
     */
    @UiThread
    protected void refreshRecommendedViews() {
        recommendedProgress.setVisibility(View.GONE);

        List<String> imageUrls = new ArrayList<String>(mRecommendedProducts.size());

        for (Product recommendedProduct : mRecommendedProducts) {
            imageUrls.add(recommendedProduct.getFirstImgUrl());
        }
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = (Integer) view.getTag();

                Launcher.showProductDetailsScreen(ProductDetailsActivity.this,mRecommendedProducts.get(position).getId());
            }
        };

        final List<View> views = new ArrayList<View>(imageUrls.size());

        for (int i = 0; i < imageUrls.size(); i++) {
            String imageUrl = imageUrls.get(i);

            View imageContainer = getLayoutInflater().inflate(R.layout.list_item_recommended_thumb, recommendedScroller, false);
            ImageView image = (ImageView) imageContainer.findViewById(R.id.image_view);

            float screenPart = getResources().getFraction(R.dimen.screen_part_for_recommended_products, 1, 1);
            int thumbsCount = getResources().getInteger(R.integer.recommended_thumbs_count);
            MediaUtils.setImage(image, MediaUtils.addWidthParameterToUrl(imageUrl, (int) (SystemFeatureUtils.getDisplayWidth() * screenPart / thumbsCount)), false);

            imageContainer.setTag(i);

            recommendedScroller.addView(imageContainer);
            views.add(imageContainer);

            imageContainer.setOnClickListener(clickListener);
        }

        refreshRecommendedPrevNextButtons();
    }

    /**
     * Runs on the UI thread after the recommendation thumbnails are added, as the last step of
     * refreshRecommendedViews.
     */
    @UiThread
    protected void refreshRecommendedPrevNextButtons() {


    }

    /**
     * Called only after a non-empty load, so getDefaultProduct is not null here. On tablets the
     * title is built from the category path: path [Women, Dresses] and name Summer give "Women /
     * Dresses / Summer", and phones show just the name.
     */
    @UiThread
    protected void refreshGroupViews() {
        updateTitles();
        progressBar.setVisibility(View.GONE);
        productDescriptionLayout.setVisibility(View.VISIBLE);
        productImagesLayout.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        String title = "";

        Option option = getDefaultProduct().getOptionByAttributeId(ATTRIBUTE_ID_CATEGORY);

        if (option != null) {


            if (isTablet) {
                List<String> path = option.getPath();

                if (path != null) {
                    for (String s : path) {
                        title += s + CATEGORY_PATH_DELIMITER;
                    }
                }
            }

            title += option.getName();
        }

        getSupportActionBar().setTitle(title);

        initColors();

        // Selecting a color fires OnColorSelectedListener, which is what first sets
        // mSelectedProduct. With no colors the color group is hidden, and this method selects no
        // variant.
        if (mColors.size() > 0) {
            colorSelectionView.setVisibility(View.VISIBLE);

            SpinnerAdapter colorAdapter = new ProductOptionAdaper(this, mColors);
            SpinnerAdapter quantityAdapter = new ArrayAdapter<Integer>(this, R.layout.list_item_quantity, mQuantities);

            colorSpinner.setAdapter(colorAdapter);
            quantitySpinner.setAdapter(quantityAdapter);

            colorSpinner.setOnItemSelectedListener(new OnColorSelectedListener());
            quantitySpinner.setOnItemSelectedListener(new OnQuantitySelectedListener());

            colorSpinner.setSelection(mColors.indexOf(getDefaultProduct().getOptionByAttributeId(ATTRIBUTE_ID_COLOR)));
        } else {
            colorSelectionView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the product has no attribute with this id, so callers can fall back to
     * built-in strings.
     */
    private String getAttributeNameById(Product product, final String attrId) {
        String result = null;
        Attribute attribute = product.getAttributeById(attrId);

        if (attribute != null) {
            result = attribute.getName();
        }

        return result;
    }

    /**
     * Each title label uses the product's attribute name or a built-in fallback, formatted by the
     * same colon format. The quantity label comes from settings instead of an attribute.
     */
    private void updateTitles() {
        Product product = getDefaultProduct();

        if (product != null) {
            String titleFormat = getString(R.string.format_title_colon);
            String titleStr = getAttributeNameById(product, ATTRIBUTE_ID_COLOR);

            if (titleStr == null) {
                titleStr = getString(R.string.product_color);
            }

            colorTitle.setText(String.format(titleFormat, titleStr));

            titleStr = getAttributeNameById(product, ATTRIBUTE_ID_SIZE);
            if (titleStr == null) {
                titleStr = getString(R.string.product_size);
            }
            sizeTitle.setText(String.format(titleFormat, titleStr));

            titleStr=null;

            try {
                titleStr = SettingsUtils.getStringByAlias("ProductDetailScreen.components" + QUANTITY_TITLE);
            } catch (MisconfigurationException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                logger.error(e.getMessage(), e);
            }

            if (titleStr == null) {
                titleStr = getString(R.string.product_quantity);
            }
            quantityTitle.setText(String.format(titleFormat, titleStr));

            titleStr = getAttributeNameById(product, ATTRIBUTE_ID_AVAILABILITY);
            if (titleStr == null) {
                titleStr = getString(R.string.product_availability);
            }
            availabilityTitle.setText(String.format(titleFormat, titleStr));
        }
    }

    /**
     * Needs mSelectedProduct to be set, since it reads the variant's images. It rebuilds the pager
     * and clears the old thumbnails; thumbnails and their page listener exist only on tablets.
     */
    @UiThread
    protected void configureImagesPager() {
        mProductImages.clear();
        mProductImages.addAll(mSelectedProduct.getImages());

        ProductImagePagerAdapter adapter = new ProductImagePagerAdapter(getSupportFragmentManager(), mProductImages);

        View.OnClickListener adapterClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Launcher.showImageGalleryScreen(ProductDetailsActivity.this, mProductImages, pager.getCurrentPage(), mSelectedProduct.getName());
            }
        };

        adapter.setOnClickListener(adapterClickListener);

        pager.init(adapter, true, true);

        scroller.removeAllViews();
        // The reset happens before pager.onPageSelected(0) runs, so the first selection re-shows
        // the overlay on thumbnail 0 and then hides it again.
        mPrevThumbIndex = 0;
        pager.resetPage();

        if (isTablet) {
            scrollView.scrollTo(0, 0);
            /**
             * Init thumbs.
             */
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    pager.setCurrentPage(position);
                }
            };
            final List<View> views = new ArrayList<View>(mProductImages.size());

            for (int i = 0; i < mProductImages.size(); i++) {
                Image productImage = mProductImages.get(i);

                View container = getLayoutInflater().inflate(R.layout.list_item_thumb, scroller, false);
                ImageView image = (ImageView) container.findViewById(R.id.image_view);

                float screenPart = getResources().getFraction(R.dimen.screen_part_for_image, 1, 1);
                int thumbsCount = getResources().getInteger(R.integer.image_thumbs_count);

                MediaUtils.setImage(image, MediaUtils.addWidthParameterToUrl(productImage.getSrc(), (int) (SystemFeatureUtils.getDisplayWidth() * screenPart / thumbsCount)), false);

                container.setTag(i);

                scroller.addView(container);
                views.add(container);

                container.setOnClickListener(clickListener);
            }
            pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Centers the selected thumbnail in the strip. For example, left 600,
                    // thumbnail width 100 and strip width 400 scroll to 600 - 200 + 50 = 450.
                    scrollView.smoothScrollTo(views.get(position).getLeft() - scrollView.getWidth() / 2 + views.get(position).getWidth() / 2, 0);

                    views.get(mPrevThumbIndex).findViewById(R.id.overlay_view).setVisibility(View.VISIBLE);
                    views.get(position).findViewById(R.id.overlay_view).setVisibility(View.GONE);

                    mPrevThumbIndex = position;
                }
            });

            // Runs the listener once by hand so the first thumbnail starts highlighted and
            // centered.
            pager.onPageSelected(0);
        }
    }

    /**
     * The home arrow acts as back, and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                break;
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Share listeners are registered in onStart and unregistered in onStop, so they are attached
     * only while the activity is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        shareEventObserver.registerListeners(this);
    }

    @Override
    public void onStop() {
        shareEventObserver.unregisterListeners();
        super.onStop();
    }

    /**
     * Receives the dialog id given to showNoInternetAlert and retries the matching load; unknown
     * ids do nothing.
     */
    @Override
    protected void onTryInternet(int id, Object param) {

        switch(id){
            case DIALOG_ID_RECOMMENDATION:
                startLoadingRecommendationProducts();
                break;
            case DIALOG_ID_PRODUCTS:
                startLoadingInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Collects distinct sizes for the chosen color in product order. When sizes exist, the size
     * spinner picks the variant. When there are none, the first product of that color becomes the
     * selection and its views refresh directly.
     */
    private class OnColorSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mSelectedColorIndex = position;

            Option selectedColor = mColors.get(mSelectedColorIndex);
            List<Product> coloredProducts = mColorMap.get(selectedColor);

            mSizes.clear();

            for (Product coloredProduct : coloredProducts) {
                Option size = coloredProduct.getOptionByAttributeId(ATTRIBUTE_ID_SIZE);

                if (size != null && !mSizes.contains(size)) {
                    mSizes.add(size);
                }
            }

            if (mSizes.size() > 0) {
                sizeSelectionView.setVisibility(View.VISIBLE);

                SpinnerAdapter sizeAdapter = new ProductOptionAdaper(ProductDetailsActivity.this, mSizes);

                sizeSpinner.setAdapter(sizeAdapter);
                sizeSpinner.setOnItemSelectedListener(new OnSizeSelectedListener());

                // On the first selection the default product's size is preselected. Later color
                // changes keep the current size when the new color has it, and otherwise fall back
                // to the first size.
                int sizeIndex = mSelectedProduct == null ? mSizes.indexOf(getDefaultProduct().getOptionByAttributeId(ATTRIBUTE_ID_SIZE)) : mSizes.indexOf(mSelectedProduct.getOptionByAttributeId(ATTRIBUTE_ID_SIZE));

                if (sizeIndex < 0) {
                    sizeIndex = 0;
                }

                sizeSpinner.setSelection(sizeIndex);
            } else {
                sizeSelectionView.setVisibility(View.GONE);

                for (Product coloredProduct : coloredProducts) {
                    Option color = coloredProduct.getOptionByAttributeId(ATTRIBUTE_ID_COLOR);

                    if (color != null && color.equals(selectedColor)) {
                        mSelectedProduct = coloredProduct;
                        shoppingCartBean.setSelectedProductId(mSelectedProduct.getId());
                        break;
                    }
                }

                refreshProductViews(mSelectedProduct);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Just skip it
        }

    }


    /**
     * Changing quantity only updates the bean and re-renders the price; it does not send a new
     * availability request.
     */
    private class OnQuantitySelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(shoppingCartBean !=null) {
                shoppingCartBean.setQuantity(mQuantities.get(position));

                refreshProductPriceViews();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Just skip it
        }

    }

    /**
     * Picks the variant in the chosen color with the chosen size. If none matches,
     * mSelectedProduct stays as it was, and its views are still refreshed.
     */
    private class OnSizeSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mSelectedSizeIndex = position;

            Option selectedSize = mSizes.get(mSelectedSizeIndex);
            Option selectedColor = mColors.get(mSelectedColorIndex);
            List<Product> coloredProducts = mColorMap.get(selectedColor);

            for (Product coloredProduct : coloredProducts) {
                Option size = coloredProduct.getOptionByAttributeId(ATTRIBUTE_ID_SIZE);

                if (size != null && size.equals(selectedSize)) {
                    mSelectedProduct = coloredProduct;
                    shoppingCartBean.setSelectedProductId(mSelectedProduct.getId());
                    break;
                }
            }

            refreshProductViews(mSelectedProduct);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Just skip it
        }

    }

    /**
     * Publishes the product's name, soft facts and first image URL to Facebook from a background
     * thread, so the network call stays off the main thread.
     */
    private class ShareToFacebookTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private Product product;

        public ShareToFacebookTask(final Context context, final Product product){
            this.context = context;
            this.product = product;
        }

        @Override
        protected Void doInBackground(Void... params) {
            facebook.publishMessage("", null, product.getName(), product.getSoftFacts(), product.getFirstImgUrl());
            return null;
        }
    }
}
