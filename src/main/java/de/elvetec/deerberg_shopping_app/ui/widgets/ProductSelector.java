/*
 * Drives three Android spinners for color, size and quantity so the user can pick one product
 * variant from a group plus a quantity. The constructor copies the group, builds the quantity list
 * and resolves a default product. refreshGroupViews must then be called: it groups products by
 * their color option, attaches adapters and listeners, and selects the default color. That
 * selection rebuilds the size list, which in turn resolves the product. Outcomes leave only
 * through three optional listeners, so these should be set before refreshGroupViews or its first
 * notifications are lost. Index fields holding the last handled position make repeated spinner
 * callbacks no-ops.
 */
package de.elvetec.deerberg_shopping_app.ui.widgets;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.local.beans.Option;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.ui.widgets.adapters.ProductOptionAdaper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProductSelector {

    private final Logger logger = Logger.getLogger(ProductSelector.class);

    public static final int MAX_QUANTITY = 10;
    /**
     * Keys passed to getOptionByAttributeId to read each product's color and size options.
     */
    private static final String ATTRIBUTE_ID_COLOR = "color";
    private static final String ATTRIBUTE_ID_SIZE = "size";

    protected String productId = "";
    /**
     * Overwritten with the chosen list value by onQuantityItemSelected and passed to both product
     * and quantity listeners.
     */
    protected int quantity = 1;

    /**
     * Private copy of the group, so later changes to the caller's list are not seen here.
     */
    private final List<Product> mProductsInGroup = new ArrayList<>();

    /**
     * Index into mProductsInGroup; the constructor clamps it to at least 0.
     */
    private int mDefaultProductIndex = -1;
    private Product mSelectedProduct = null;
    /**
     * Groups products by color; since this is a HashMap, equal colors merge according to Option's
     * equals and hashCode.
     */
    private final Map<Option, List<Product>> mColorMap = new HashMap<>();
    /**
     * Filled from the map's key set, so the order follows HashMap iteration rather than the order
     * of the products in the group.
     */
    private final List<Option> mColors = new ArrayList<>();
    /**
     * Distinct sizes of the selected color's products, in the order they were first seen.
     */
    private final List<Option> mSizes = new ArrayList<>();
    /**
     * These three indexes start at -1 so that the first callback for any position is always
     * handled.
     */
    private int mSelectedColorIndex = -1;
    private int mSelectedSizeIndex = -1;
    private int mSelectedQuantityIndex = -1;
    /**
     * True when switching color could not keep the previous size; it is passed to the product
     * listener as atLeastOneOptionChanged.
     */
    private boolean mSelectedSizeChanged = false;
    private Context context;
    Spinner colorSpinner, sizeSpinner, quantitySpinner;
    private List<Integer> mQuantities;

    /**
     * Only stores views and starting values; no adapter or listener is attached until
     * refreshGroupViews runs.
     */
    public ProductSelector(Context context,
                           Spinner colorSpinner,
                           Spinner sizeSpinner,
                           Spinner quantitySpinner,
                           List<Product> productsInGroup,
                           String productId,
                           int quantity,
                           int quantityLimit) {

        this.context = context;
        this.colorSpinner = colorSpinner;
        this.sizeSpinner = sizeSpinner;
        this.quantitySpinner = quantitySpinner;
        this.productId = productId;
        this.quantity = quantity;
        mQuantities = generateQuantities(quantityLimit);

        // Copies the given group before the default index is resolved, so the id lookup runs
        // against this list.
        mProductsInGroup.clear();
        mProductsInGroup.addAll(productsInGroup);
        // Resolved once against the copied list; the first product when none has this id.
        mDefaultProductIndex = Math.max(0, getProductIndexByProductId(productId));
    }

    /**
     * Builds the values 1..count; for example count 3 gives [1, 2, 3]. A count of zero or less
     * gives an empty list, which later hides the quantity controls and makes getQuantityLimit
     * return 0.
     */
    private static List<Integer> generateQuantities(int count) {
        final int size = count > 0 ? count : 0;

        final List<Integer> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(i + 1);
        }

        return result;
    }

    public void refreshGroupViews() {
        initColors();

        // refresh UI
        if (mColors.size() > 0) {
            // show colors
            showColorControls(true);

            // init adapters
            final SpinnerAdapter colorAdapter = new ProductOptionAdaper(
                    context, mColors);
            // Every refresh creates a new quantity adapter from the current mQuantities.
            final SpinnerAdapter quantityAdapter = new ArrayAdapter<>(context,
                    R.layout.list_item_quantity, mQuantities);
            colorSpinner.setAdapter(colorAdapter);
            quantitySpinner.setAdapter(quantityAdapter);

            // set listeners
            colorSpinner.setOnItemSelectedListener(new OnColorSelectedListener());
            // Quantity is synced before color, so the product notification fired by the color step
            // already carries the restored quantity. On the very first call, the quantity listener
            // receives a null product because none has been chosen yet.
            quantitySpinner.setOnItemSelectedListener(new OnQuantitySelectedListener());

            // sync default quantity with quantity dropdown
            setQuantityTo(quantity);

            // sync default selected color with color dropdown
            // (size dropdown will be shown/hide in color selection)
            final int colorIndex = mColors.indexOf(getDefaultProduct()
                    .getOptionByAttributeId(ATTRIBUTE_ID_COLOR));
            // The handler is called directly so that state and notifications are settled before
            // this method returns. The spinner's later callback for the same position is then
            // ignored by the index check.
            colorSpinner.setSelection(colorIndex);
            onColorItemSelected(colorIndex);
        } else {
            // hide color controls because products don't have color variations
            showColorControls(false);
        }
    }

    /**
     * Scans the whole list without stopping, so when several products share the id the last one
     * wins. Returns -1 when none matches.
     */
    private int getProductIndexByProductId(String productId) {
        // get product by id
        int result = -1;
        for (int i = 0; i < mProductsInGroup.size(); i++) {
            final Product product = mProductsInGroup.get(i);
            if (product.getId().equals(productId)) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Products without a color option are left out of the map and so cannot be reached through the
     * color spinner.
     */
    private void initColors() {
        // map all colors with their products and build a list of colors
        mColorMap.clear();
        for (Product product : mProductsInGroup) {
            final Option color = product
                    .getOptionByAttributeId(ATTRIBUTE_ID_COLOR);
            if (color != null) {
                List<Product> colorProducts;
                // The first product with a given color creates that color's list; later products
                // with the same color are appended to it.
                if (mColorMap.containsKey(color)) {
                    colorProducts = mColorMap.get(color);
                } else {
                    colorProducts = new ArrayList<>();
                    mColorMap.put(color, colorProducts);
                }
                colorProducts.add(product);
            }
        }

        mColors.clear();
        mColors.addAll(mColorMap.keySet());
    }

    /**
     * Returns null only when the group is empty, because the constructor never leaves the index
     * negative.
     */
    public Product getDefaultProduct() {
        Product result = null;
        if (mDefaultProductIndex >= 0
                && mDefaultProductIndex < mProductsInGroup.size()) {
            result = mProductsInGroup.get(mDefaultProductIndex);
        }
        return result;
    }

    /**
     * This method and the two below drop the event when no visibility listener is set; nothing is
     * queued for later.
     */
    private void showColorControls(boolean visible) {
        if (controlsVisibilityListener != null) {
            controlsVisibilityListener.onColorVisibilityChange(visible);
        }
    }

    private void showSizeControls(boolean visible) {
        if (controlsVisibilityListener != null) {
            controlsVisibilityListener.onSizeVisibilityChange(visible);
        }
    }
    private void showQuantityControls(boolean visible) {
        if (controlsVisibilityListener != null) {
            controlsVisibilityListener.onQuantityVisibilityChange(visible);
        }
    }

    /**
     * Reports the current product together with the quantity and the size-changed flag; it does
     * nothing without a listener.
     */
    protected void selectProduct() {
        if (productSelectListener != null) {
            productSelectListener.onProductSelect(mSelectedProduct, quantity,
                    mSelectedSizeChanged);
        }
    }

    /**
     * The last entry equals the count given to generateQuantities; for example a limit of 5 gives
     * [1..5], so this returns 5.
     */
    public int getQuantityLimit() {
        int result = 0;
        if (mQuantities.size() > 0) {
            result = mQuantities.get(mQuantities.size() - 1);
        }
        return result;
    }

    /**
     * Only swaps the adapter. The quantity field and mSelectedQuantityIndex keep their old values
     * until a selection reaches onQuantityItemSelected.
     */
    public void setQuantityLimit(int maxQuantity) {
        mQuantities = generateQuantities(maxQuantity);

        final SpinnerAdapter quantityAdapter = new ArrayAdapter<>(context,
                R.layout.list_item_quantity, mQuantities);
        quantitySpinner.setAdapter(quantityAdapter);
    }

    /**
     * Maps a value to its position; with quantities [1..10], a quantity of 3 gives index 2. Values
     * of 0 or 11 give -1, which hides the controls and leaves the quantity field unchanged.
     */
    public void setQuantityTo(int quantity) {
        final int qIndex = mQuantities.indexOf(quantity);
        showQuantityControls(qIndex >= 0);
        if (qIndex >= 0) {
            quantitySpinner.setSelection(qIndex);
            onQuantityItemSelected(qIndex);
        }
    }

    private void onColorItemSelected(int position) {
        // if position is new
        if (mSelectedColorIndex != position) {
            mSelectedColorIndex = position;
            // Position is used directly as an index into mColors, so it must lie within the list
            // the adapter was built from.
            Option selectedColor = mColors.get(mSelectedColorIndex);

            List<Product> coloredProducts = mColorMap.get(selectedColor);
            // The size list is rebuilt for each new color from that color's products, with
            // duplicates skipped by equals.
            mSizes.clear();
            for (Product product : coloredProducts) {
                Option size = product
                        .getOptionByAttributeId(ATTRIBUTE_ID_SIZE);
                if (size != null && !mSizes.contains(size)) {
                    mSizes.add(size);
                }
            }

            // sync size dropdown
            mSelectedSizeChanged = false; // a new color is selected
            // Without sizes, the first product in the color's list whose color equals the
            // selection becomes the product, and the flag is still false when it is reported.
            if (mSizes.size() <= 0) {
                // hide size dropdown
                showSizeControls(false);

                // find selected product by color only.
                for (Product coloredProduct : coloredProducts) {
                    Option color = coloredProduct
                            .getOptionByAttributeId(ATTRIBUTE_ID_COLOR);
                    if (color != null && color.equals(selectedColor)) {
                        mSelectedProduct = coloredProduct;
                        break;
                    }
                }
                // then notify listener
                selectProduct();
            } else {
                // fill and show size dropdown
                showSizeControls(true);

                // init adapters
                final SpinnerAdapter sizeAdapter = new ProductOptionAdaper(
                        context, mSizes);
                sizeSpinner.setAdapter(sizeAdapter);

                // set listener
                sizeSpinner.setOnItemSelectedListener(new OnSizeSelectedListener());

                // sync default selected size with size dropdown.
                int sizeIndex;
                // On the first selection no product exists yet, so the default product's size is
                // used. On later selections, a size missing from the new color gives -1 and sets
                // the flag. For example, previous size M with sizes [S, L] falls back to index 0
                // (S) and reports a change.
                if (mSelectedProduct == null) {
                    // no product selected yet: use the default product's size
                    sizeIndex = mSizes.indexOf(getDefaultProduct()
                            .getOptionByAttributeId(ATTRIBUTE_ID_SIZE));
                    mSelectedSizeChanged = false;
                } else {
                    // keep the previous size; flag a change if this color lacks it
                    sizeIndex = mSizes.indexOf(mSelectedProduct
                            .getOptionByAttributeId(ATTRIBUTE_ID_SIZE));
                    mSelectedSizeChanged = sizeIndex < 0;
                }
                if (sizeIndex < 0) {
                    sizeIndex = 0;
                }
                // Reset because the size list was replaced. Without it, a new size at the same
                // index as before would be skipped and no product would be chosen.
                mSelectedSizeIndex = -1;
                sizeSpinner.setSelection(sizeIndex);
                // This path reports through onSizeItemSelected, which notifies the listener and
                // then clears the flag.
                onSizeItemSelected(sizeIndex);
            }
        }
    }

    /**
     * Takes the first product of the selected color whose size equals the chosen size. If none
     * matches, the previous mSelectedProduct stays.
     */
    private void onSizeItemSelected(int position) {
        // if position is new
        if (mSelectedSizeIndex != position) {
            mSelectedSizeIndex = position;
            Option selectedSize = mSizes.get(mSelectedSizeIndex);
            Option selectedColor = mColors.get(mSelectedColorIndex);

            // find product by color=selectedColor and size=selectedSize
            List<Product> coloredProducts = mColorMap.get(selectedColor);
            for (Product coloredProduct : coloredProducts) {
                Option size = coloredProduct
                        .getOptionByAttributeId(ATTRIBUTE_ID_SIZE);
                if (size != null && size.equals(selectedSize)) {
                    mSelectedProduct = coloredProduct;
                    break;
                }
            }

            // then notify listener
            selectProduct();
            // Cleared after notifying, so later size picks report false unless another color
            // change sets the flag again.
            mSelectedSizeChanged = false;
        }
    }

    /**
     * Notifies with whatever product is current, which is still null if no color has been handled.
     */
    private void onQuantityItemSelected(int position) {
        // if position is new
        if (mSelectedQuantityIndex != position) {
            mSelectedQuantityIndex = position;
            quantity = mQuantities.get(position);
            if (quantityChangeListener != null) {
                quantityChangeListener
                        .onQuantityChange(mSelectedProduct, quantity);
            }
        }
    }

    /**
     * This class and the two below forward spinner callbacks to the handlers, where repeated
     * positions are filtered out. An empty selection leaves the state unchanged.
     */
    private class OnColorSelectedListener implements
            AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int position, long id) {
            onColorItemSelected(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    private class OnSizeSelectedListener implements
            AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int position, long id) {
            onSizeItemSelected(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    private class OnQuantitySelectedListener implements
            AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int position, long id) {
            onQuantityItemSelected(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    //<editor-fold desc="Listeners">
    private OnProductSelectListener productSelectListener;
    private OnQuantityChangeListener quantityChangeListener;
    private OnControlsVisibilityListener controlsVisibilityListener;

    /**
     * Each setter replaces the previous listener; only one listener of each kind is held.
     */
    public void setOnProductSelectListener(OnProductSelectListener listener) {
        this.productSelectListener = listener;
    }

    public void setOnQuantityChangeListener(OnQuantityChangeListener listener) {
        this.quantityChangeListener = listener;
    }

    public void setOnControlsVisibilityListener(OnControlsVisibilityListener listener) {
        this.controlsVisibilityListener = listener;
    }

    /**
     * The last argument is true only when a color switch forced a size other than the one
     * previously selected.
     */
    public interface OnProductSelectListener {
        void onProductSelect(Product product, int quantity,
                             boolean atLeastOneOptionChanged);
    }

    public interface OnQuantityChangeListener {
        void onQuantityChange(Product product, int quantity);
    }

    public interface OnControlsVisibilityListener {
        void onColorVisibilityChange(boolean isVisible);
        void onSizeVisibilityChange(boolean isVisible);
        void onQuantityVisibilityChange(boolean isVisible);
    }
    //</editor-fold>
}
