/*
 * Renders one shopping-cart entry as an inflated RelativeLayout whose child views are bound by
 * AndroidAnnotations. init(ShoppingCartBean) builds a ProductSelector over the color, size and
 * quantity spinners and routes its callbacks into the inner listener classes. Picking a product
 * with a different id asks ProductSoap for availability, and that loader's listener updates the
 * shared bean before refreshing stock messages, availability and prices. Picking the same id or
 * changing the quantity refreshes these locally. Owners learn of remove clicks, selections and
 * load start or finish through three optional listeners, and init must run only after the views
 * are bound.
 */
package de.elvetec.deerberg_shopping_app.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.local.beans.Attribute;
import de.elvetec.deerberg_shopping_app.local.beans.Availability;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.local.beans.ShoppingCartBean;
import de.elvetec.deerberg_shopping_app.remote.loaders.ProductSoap;
import de.elvetec.deerberg_shopping_app.ui.activities.ShoppingCartActivity;
import de.elvetec.deerberg_shopping_app.utils.ComponentSettingsUtils;
import de.elvetec.deerberg_shopping_app.utils.Launcher;
import de.elvetec.deerberg_shopping_app.utils.MediaUtils;
import de.elvetec.deerberg_shopping_app.utils.PriceUtils;
import de.elvetec.deerberg_shopping_app.utils.StockUtils;
import de.elvetec.deerberg_shopping_app.utils.SystemFeatureUtils;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.log4j.Logger;

@EView
public class ShoppingCartItem extends RelativeLayout {

    /**
     * Read once when the class loads; its negation is passed to getSpannablePrice when the total
     * price is rendered.
     */
    private static final boolean IS_TABLET = SystemFeatureUtils.isTablet();

    private final Logger logger = Logger.getLogger(ShoppingCartItem.class);

    /**
     * No id is given, so the binding uses the field name and the inflated layout needs a view with
     * that id.
     */
    @ViewById
    View progressView;

    @ViewById(R.id.critical_error_layout)
    View criticalErrorLayout;

    @ViewById(R.id.details_layout)
    View detailsLayout;

    @ViewById(R.id.product_images_layout)
    View imageLayout;

    @ViewById(R.id.color_selection_group)
    View colorSelectionView;

    @ViewById(R.id.size_selection_group)
    View sizeSelectionView;

    @ViewById(R.id.quantity_selection_group)
    View quantitySelectionView;

    @ViewById(R.id.availability_group)
    View availabilityGroup;

    @ViewById(R.id.critical_error_button)
    View criticalErrorButton;

    @ViewById(R.id.color_spinner)
    Spinner colorSpinner;

    @ViewById(R.id.size_spinner)
    Spinner sizeSpinner;

    @ViewById(R.id.quantity_spinner)
    Spinner quantitySpinner;

    @ViewById(R.id.image_view)
    ImageView imageView;

    @ViewById(R.id.title)
    TextView title;

    @ViewById(R.id.color_title)
    TextView colorTitle;

    @ViewById(R.id.size_title)
    TextView sizeTitle;

    @ViewById(R.id.quantity_title)
    TextView quantityTitle;

    @ViewById(R.id.article)
    TextView article;

    @ViewById(R.id.price_view)
    TextView priceView;

    /**
     * Null-checked in init and in price rendering, so a layout without this view still works; show
     * and hide also accept null.
     */
    @ViewById(R.id.price_per_item)
    TextView pricePerItemView;

    @ViewById(R.id.remove_button)
    TextView removeButton;

    @ViewById(R.id.critical_error_view)
    TextView criticalErrorView;

    @ViewById(R.id.message_view)
    TextView messageView;

    @ViewById(R.id.availability_view)
    TextView availabilityView;

    @ViewById(R.id.availability_image)
    ImageView availabilityImage;

    /**
     * Created only by init when the product group is not empty, yet refreshStockErrors and the
     * quantity listener call it directly, so those paths assume a non-empty group was passed to
     * init.
     */
    ProductSelector productSelector;

    /**
     * Stays null until afterViews reads the app currency, and stays null if that read fails; it is
     * passed unchanged into both price strings.
     */
    private String currency = null;

    /**
     * Set by init, mutated by the selection, quantity and load listeners, and replaced by the bean
     * returned from a completed availability load.
     */
    private ShoppingCartBean shoppingCartBean;

    private OnRemoveClickListener removeClickListener;

    private OnProductSelectListener productSelectListener;

    private OnProductLoadListener productLoadListener;

    /**
     * Every constructor inflates the layout with attachToRoot true, so the inflated children
     * become children of this view and the bound fields resolve against them.
     */
    public ShoppingCartItem(Context context) {
        super(context);
        initInternal(context);
    }

    public ShoppingCartItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInternal(context);
    }

    public ShoppingCartItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInternal(context);
    }

    /**
     * A null message hides the view instead of showing empty text; the annotation queues the call
     * onto the UI thread.
     */
    @UiThread
    protected void displayMessage(String message) {
        messageView.setVisibility(message != null ? VISIBLE : GONE);
        messageView.setText(message);
    }

    private void initInternal(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.component_shopping_cart_item, this, true);
    }

    /**
     * Starts with the progress, details and error panels all hidden, so nothing shows until init
     * is followed by showProgress, hideProgress or showCriticalError.
     */
    @AfterViews
    protected void afterViews() {
        hide(progressView);
        hide(detailsLayout);
        hide(criticalErrorLayout);

        try {
            currency = SettingsUtils.getAppCurrency();

            ComponentSettingsUtils.setViewSettings(removeButton, "ShoppingCartScreen.components.deleteItemButton");
            ComponentSettingsUtils.setViewSettings(priceView, "ShoppingCartScreen.components.itemPriceComponent.price");
        } catch (MisconfigurationException e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Hands the current bean to the owner, which decides how the entry is removed; nothing changes
     * here when no listener is set.
     */
    @Click
    void removeButtonClicked(View child) {
        if (removeClickListener != null) {
            removeClickListener.onRemoveClick(shoppingCartBean);
        }
    }

    /**
     * Does the same as the remove button, so an item that failed critically can still be removed
     * from its error panel.
     */
    @Click
    void criticalErrorButtonClicked(View child) {
        if (removeClickListener != null) {
            removeClickListener.onRemoveClick(shoppingCartBean);
        }
    }

    /**
     * Requires init to have set the bean, because the selected product id is read from it.
     */
    @Click(R.id.product_images_layout)
    void imageLayoutClicked(View child) {
        Launcher.showProductDetailsScreen(getContext(), shoppingCartBean.getSelectedProductId());
    }

    /**
     * The error text comes from the activity's static message and falls back to an empty string
     * when that has not been set.
     */
    @UiThread
    public void showCriticalError(String productId) {
        hide(progressView);
        hide(detailsLayout);

        String errorMessage = ShoppingCartActivity.messageCriticalNotAvailable;
        if (errorMessage == null) {
            errorMessage = "";
        }
        criticalErrorView.setText(errorMessage);
        show(criticalErrorLayout);
    }

    @UiThread
    public void hideCriticalError() {
        hide(criticalErrorLayout);
    }

    /**
     * Unlike showProgress this leaves the details panel visible, so the current details stay on
     * screen during an availability load.
     */
    @UiThread
    public void showProgressView() {
        show(progressView);
    }

    @UiThread
    public void showProgress() {
        hide(criticalErrorLayout);
        show(progressView);
        hide(detailsLayout);
    }

    @UiThread
    public void hideProgress() {
        hide(criticalErrorLayout);
        hide(progressView);
        show(detailsLayout);
    }

    @UiThread
    public void hideAll() {
        hide(criticalErrorLayout);
        hide(progressView);
        hide(detailsLayout);
    }

    /**
     * With stock 3, a non-yellow state and a stored quantity of 5, the limit becomes 3 and the
     * quantity min(5, 3) = 3. The only case that keeps MAX_QUANTITY and the stored quantity is a
     * yellow state with zero stock. With zero stock in any other state both the limit and the
     * quantity become 0.
     */
    public void init(ShoppingCartBean shoppingCartBean) {
        this.shoppingCartBean = shoppingCartBean;

        if (!shoppingCartBean.getProductsInGroup().isEmpty()) {
            int quantityLimit = ProductSelector.MAX_QUANTITY;
            if (shoppingCartBean.getStockCount() < quantityLimit &&
                    (!Availability.isYellow(shoppingCartBean.getStockAvailability()) || shoppingCartBean.getStockCount() != 0)) {
                quantityLimit = shoppingCartBean.getStockCount();
            }

            int quantity = shoppingCartBean.getQuantity();
            if (!Availability.isYellow(shoppingCartBean.getStockAvailability()) || shoppingCartBean.getStockCount() != 0) {
                quantity = Math.min(shoppingCartBean.getQuantity(), shoppingCartBean.getStockCount());
            }

            // The selector is given the group, the current id, the clamped quantity and the limit;
            // the three listeners are attached before refreshGroupViews, so any callbacks it makes
            // during that refresh are handled.
            productSelector = new ProductSelector(getContext(), colorSpinner, sizeSpinner, quantitySpinner,
                    shoppingCartBean.getProductsInGroup(), shoppingCartBean.getSelectedProductId(),
                    quantity, quantityLimit);
            productSelector.setOnControlsVisibilityListener(new ControlsVisibilityListener());
            productSelector.setOnProductSelectListener(new ProductSelectListener());
            productSelector.setOnQuantityChangeListener(new QuantityChangeListener());
            productSelector.refreshGroupViews();

            updateTitles();
        } else {
            // An empty group clears the visible text and image, leaves the selector as it was, and
            // skips the title update.
            imageView.setImageDrawable(null);
            title.setText("");
            article.setText("");
            priceView.setText("");
            if (pricePerItemView != null) {
                pricePerItemView.setText("");
            }
        }
    }

    /**
     * Returns null when the product has no attribute with that id, which makes the caller fall
     * back to a string resource.
     */
    private String getAttributeNameById(Product product, String attrId) {
        String result = null;
        Attribute attribute = product.getAttributeById(attrId);
        if (attribute != null) {
            result = attribute.getName();
        }
        return result;
    }

    /**
     * Does nothing when the selector has no default product. Each label puts a name into the same
     * format resource, and the quantity name comes from a settings alias, falling back to a
     * resource on null or on misconfiguration.
     */
    private void updateTitles() {
        Product product = productSelector.getDefaultProduct();
        if (product != null) {
            String titleFormat = getResources().getString(R.string.format_title_colon);

            String titleStr = getAttributeNameById(product, "color");
            if (titleStr == null) {
                titleStr = getResources().getString(R.string.product_color);
            }
            colorTitle.setText(String.format(titleFormat, titleStr));

            titleStr = getAttributeNameById(product, "size");
            if (titleStr == null) {
                titleStr = getResources().getString(R.string.product_size);
            }
            sizeTitle.setText(String.format(titleFormat, titleStr));

            titleStr = null;
            try {
                titleStr = SettingsUtils.getStringByAlias("ProductDetailScreen.components.amountComponent.text");
            } catch (MisconfigurationException e) {
                logger.error(e.getMessage(), e);
            }
            if (titleStr == null) {
                titleStr = getResources().getString(R.string.product_quantity);
            }
            quantityTitle.setText(String.format(titleFormat, titleStr));
        }
    }

    /**
     * These four helpers skip null views, so optional views in the layout need no checks at the
     * call sites.
     */
    private void hide(View view) {
        if (view != null) {
            view.setVisibility(GONE);
        }
    }

    private void show(View view) {
        if (view != null) {
            view.setVisibility(VISIBLE);
        }
    }

    private void enable(View view) {
        if (view != null) {
            view.setEnabled(true);
        }
    }

    private void disable(View view) {
        if (view != null) {
            view.setEnabled(false);
        }
    }

    /**
     * Returns true when the bean carries a message, telling callers to skip the availability and
     * price refresh. It first resets visibility and enabled state because one view passes through
     * many states.
     */
    private boolean refreshStockErrors() {
        boolean result = false;

        show(availabilityGroup);
        show(priceView);
        show(pricePerItemView);
        hide(messageView);
        enable(quantitySpinner);

        Availability availabilityBean = Availability.createById(shoppingCartBean.getStockAvailability());
        // A red state disables quantity changes and hides both prices; a stock below 1 that is not
        // yellow only disables the quantity.
        if (availabilityBean.isRed()) {
            disable(quantitySpinner);
            hide(priceView);
            hide(pricePerItemView);
        } else if (shoppingCartBean.getStockCount() < 1 && !availabilityBean.isYellow()) {
            disable(quantitySpinner);
        }

        // A red message goes into the availability row with the red image. Any other message
        // replaces the availability row and prices with the message view.
        if (shoppingCartBean.getMessage() != null) {
            if (Availability.isRed(shoppingCartBean.getStockAvailability())) {
                showAvailabilityImage("red");

                availabilityView.setText(shoppingCartBean.getMessage());
            } else {

                hide(availabilityGroup);
                hide(priceView);
                hide(pricePerItemView);

                show(messageView);
                messageView.setText(shoppingCartBean.getMessage());
            }
            result = true;
        } else {
            // With no message, the size-changed and low-stock texts are joined by a newline, and
            // low stock is skipped when red. If both are empty the message view stays hidden from
            // the reset above, so any old text is not shown.
            StringBuilder builder = new StringBuilder();

            if (shoppingCartBean.isSizeChanged()) {
                builder.append(ShoppingCartActivity.messageSelectedSizeNotAvailable);
            }

            if (shoppingCartBean.isLowStock() && !availabilityBean.isRed()) {
                if (!TextUtils.isEmpty(builder.toString())) {
                    builder.append("\n");
                }
                builder.append(ShoppingCartActivity.messageLowStock);
            }

            if (!TextUtils.isEmpty(builder.toString())) {
                show(messageView);
                messageView.setText(builder.toString());
            }

            // Same limit and quantity rules as in init, reapplied because stock values may have
            // changed after a load.
            int quantityLimit = ProductSelector.MAX_QUANTITY;
            if (shoppingCartBean.getStockCount() < quantityLimit &&
                    (!Availability.isYellow(shoppingCartBean.getStockAvailability()) || shoppingCartBean.getStockCount() != 0)) {
                quantityLimit = shoppingCartBean.getStockCount();
            }

            int quantity = shoppingCartBean.getQuantity();
            if (!Availability.isYellow(shoppingCartBean.getStockAvailability()) || shoppingCartBean.getStockCount() != 0) {
                quantity = Math.min(shoppingCartBean.getQuantity(), shoppingCartBean.getStockCount());
            }

            productSelector.setQuantityLimit(quantityLimit);
            productSelector.setQuantityTo(quantity);
        }

        return result;
    }

    /**
     * A progress drawable is shown first, so the previous product's image does not linger while
     * the new one loads. A 1080-pixel display with a fraction of 0.25 asks for a 270-pixel-wide
     * image.
     */
    protected void refreshProductViews(Product product) {
        if (product != null) {
            title.setText(product.getName());
            article.setText(product.getId());

            imageView.setImageResource(R.drawable.abs__progress_medium_holo);

            float screenPart = getResources().getFraction(R.dimen.screen_part_for_shopping_cart_image, 1, 1);
            String url = MediaUtils.addWidthParameterToUrl(product.getFirstImgUrl(),
                    (int) (SystemFeatureUtils.getDisplayWidth() * screenPart));
            MediaUtils.setImage(imageView, url, false);
        }
    }

    /**
     * Prices are multiplied by CENTS_IN_EURO and passed with the quantity. A null current price
     * becomes 0, and a null old price is passed as null.
     */
    private void refreshProductPriceViews() {
        Double stockPrice = shoppingCartBean.getStockPrice();
        Double stockOldPrice = shoppingCartBean.getStockOldPrice();
        int quantity = shoppingCartBean.getQuantity();
        String price = PriceUtils.convertPriceToCurrency(String.valueOf(stockPrice == null ? 0 : (stockPrice * PriceUtils.CENTS_IN_EURO)), quantity);
        String oldPrice = PriceUtils.convertPriceToCurrency(stockOldPrice == null ? null : String.valueOf(stockOldPrice * PriceUtils.CENTS_IN_EURO), quantity);
        // When an old price is available it goes first and the current price second; otherwise the
        // current price is shown alone.
        priceView.setText(PriceUtils.getSpannablePrice(oldPrice == null ? price : oldPrice,
                oldPrice == null ? null : price, currency, !IS_TABLET));

        // The per-item line formats the unscaled current price with the currency and a label,
        // using the activity's label and falling back to a string resource.
        if (pricePerItemView != null) {
            String formatStr = getResources().getString(R.string.format_price_per_item);
            String priceStr = PriceUtils.formatPriceToCurrency(stockPrice == null ? 0 : stockPrice);
            String itemStr = ShoppingCartActivity.perItemStr;
            if (itemStr == null) {
                itemStr = getResources().getString(R.string.per_item);
            }
            String strPerItem = String.format(formatStr, priceStr, currency, itemStr);
            pricePerItemView.setText(strPerItem);
        }
    }

    /**
     * Availability and prices are refreshed only when there is no message, but the selection
     * listener is told in every case, so the owner sees the bean after each load.
     */
    @UiThread
    protected void refreshStockStateAfterLoad() {
        if (!refreshStockErrors()) {
            refreshAvailabilityViews();
            refreshProductPriceViews();
        }

        onProductSelected();
    }

    /**
     * A negative index from the availability hides the image; otherwise the image is styled from
     * the Delivery settings at that index.
     */
    private void showAvailabilityImage(String availabilityId) {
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
     * A null availability name is shown as empty text.
     */
    private void refreshAvailabilityViews() {
        Availability availabilityBean = Availability.createById(shoppingCartBean.getStockAvailability());
        String availabilityStr = availabilityBean.getName();
        availabilityView.setText(availabilityStr == null ? "" : availabilityStr);

        showAvailabilityImage(shoppingCartBean.getStockAvailability());
    }

    private void onProductSelected() {
        if (productSelectListener != null) {
            productSelectListener.onProductSelect(shoppingCartBean);
        }
    }

    @UiThread
    protected void onProductStartLoad() {
        if (productLoadListener != null) {
            productLoadListener.onProductStartLoad(shoppingCartBean);
        }
    }

    @UiThread
    protected void onProductFinishLoad() {
        if (productLoadListener != null) {
            productLoadListener.onProductFinishLoad(shoppingCartBean);
        }
    }

    public void setOnRemoveClickListener(OnRemoveClickListener removeClickListener) {
        this.removeClickListener = removeClickListener;
    }

    public void setOnProductSelectListener(OnProductSelectListener productSelectListener) {
        this.productSelectListener = productSelectListener;
    }

    public void setOnProductLoadListener(OnProductLoadListener productLoadListener) {
        this.productLoadListener = productLoadListener;
    }

    public interface OnRemoveClickListener {
        void onRemoveClick(ShoppingCartBean bean);
    }

    public interface OnProductSelectListener {
        void onProductSelect(ShoppingCartBean shoppingCartBean);
    }

    public interface OnProductLoadListener {
        void onProductStartLoad(ShoppingCartBean shoppingCartBean);

        void onProductFinishLoad(ShoppingCartBean shoppingCartBean);
    }

    /**
     * Translates selector visibility changes into this layout's groups.
     */
    private class ControlsVisibilityListener implements ProductSelector.OnControlsVisibilityListener {
        @Override
        public void onColorVisibilityChange(boolean isVisible) {
            if (isVisible) {
                show(colorSelectionView);
            } else {
                hide(colorSelectionView);
            }
        }

        /**
         * Hiding size uses INVISIBLE rather than GONE, so the group keeps its space and the layout
         * around it does not shift.
         */
        @Override
        public void onSizeVisibilityChange(boolean isVisible) {
            if (isVisible) {
                show(sizeSelectionView);
            } else {
                sizeSelectionView.setVisibility(INVISIBLE);
            }
        }

        /**
         * Quantity visibility is expressed by enabling or disabling the spinner, so the spinner
         * itself stays on screen.
         */
        @Override
        public void onQuantityVisibilityChange(boolean isVisible) {
            if (isVisible) {
                enable(quantitySpinner);
            } else {
                disable(quantitySpinner);
            }
        }
    }

    /**
     * Requires the bean's selected id to be non-null, since equals is called on it.
     */
    private class ProductSelectListener implements ProductSelector.OnProductSelectListener {
        @Override
        public void onProductSelect(Product product, int quantity, boolean sizeChanged) {
            if (product != null) {
                refreshProductViews(product);

                // A new id is stored with the size-changed flag before the check, so the loader
                // works on the updated bean and its results arrive in
                // onProductAvailabilityListener.
                if (!shoppingCartBean.getSelectedProductId().equals(product.getId())) {
                    shoppingCartBean.setSelectedProductId(product.getId());

                    shoppingCartBean.setSizeChanged(sizeChanged);

                    ProductSoap soap = ProductSoap.getInstance(getContext());
                    soap.checkAvailability(shoppingCartBean, onProductAvailabilityListener);
                } else {
                    // The same id needs no load, so state is refreshed locally and the details
                    // panel is shown.
                    if (!refreshStockErrors()) {
                        refreshAvailabilityViews();
                        refreshProductPriceViews();
                    }

                    hideProgress();
                }
            }
        }
    }

    /**
     * With low stock, a count of 2 and a pick of 5, the bean quantity becomes 2 and the selector's
     * limit and selection are set to 2.
     */
    private class QuantityChangeListener implements ProductSelector.OnQuantityChangeListener {
        @Override
        public void onQuantityChange(Product product, int quantity) {
            if (shoppingCartBean.getQuantity() != quantity) {
                shoppingCartBean.setQuantity(quantity);

                // When count is positive the bean quantity is clamped to it; the selector's limit
                // and selection are set to count in both cases.
                if (shoppingCartBean.isLowStock()) {
                    int count = shoppingCartBean.getStockCount();
                    if (count > 0) {
                        shoppingCartBean.setQuantity(count);
                    }

                    productSelector.setQuantityLimit(count);
                    productSelector.setQuantityTo(count);
                } else if (productSelector.getQuantityLimit() < ProductSelector.MAX_QUANTITY) {
                    productSelector.setQuantityLimit(ProductSelector.MAX_QUANTITY);
                }

                onProductSelected();
            }

            // Runs even when the quantity did not change, so messages and prices always match the
            // selector after a callback.
            if (!refreshStockErrors()) {
                refreshProductPriceViews();
            }
        }
    }

    /**
     * Created when the item is constructed and passed to ProductSoap each time a different product
     * is selected.
     */
    private ProductSoap.OnLoadListener<ShoppingCartBean> onProductAvailabilityListener = new ProductSoap.OnLoadListener<ShoppingCartBean>() {
        @Override
        public void onLoadingStart(ShoppingCartBean shoppingCartBean) {
            // Only the progress view is shown, so the existing details stay visible under it while
            // the load runs.
            showProgressView();

            onProductStartLoad();
        }

        @Override
        public void onLoadingFailed(ShoppingCartBean shoppingCartBean, String message) {
            // Prefers the activity's static message and uses the loader's message only when that
            // is empty.
            String messageStr = ShoppingCartActivity.messageNotAvailable;
            if (TextUtils.isEmpty(messageStr)) {
                messageStr = message;
            }

            // Marking the field's bean red with zero stock and a message makes refreshStockErrors
            // show the message in the availability row and hide the prices.
            ShoppingCartItem.this.shoppingCartBean.setMessage(messageStr);
            ShoppingCartItem.this.shoppingCartBean.setStockAvailability("red");
            ShoppingCartItem.this.shoppingCartBean.setStockCount(0);
            ShoppingCartItem.this.shoppingCartBean.setLowStock(true);
            ShoppingCartItem.this.shoppingCartBean.setSizeChanged(false);
            // The UI-thread calls are queued in this order, so the details panel is visible before
            // the refresh and the owner is told last, seeing the updated bean.
            hideProgress();
            refreshStockStateAfterLoad();

            onProductFinishLoad();
        }

        @Override
        public void onLoadingComplete(ShoppingCartBean shoppingCartBean) {
            // The loaded bean replaces the field, its message is cleared and low stock is
            // recomputed, so refreshStockErrors uses the new state.
            ShoppingCartItem.this.shoppingCartBean = shoppingCartBean;
            ShoppingCartItem.this.shoppingCartBean.setMessage(null);

            ShoppingCartItem.this.shoppingCartBean.setLowStock(StockUtils.isLowStock(shoppingCartBean));
            hideProgress();
            refreshStockStateAfterLoad();

            onProductFinishLoad();
        }
    };


}
