/*
 * Abstract pager page that lays out products from the list in mItem in two rows of maxInLine slots
 * each. Arguments pass from a subclass's putArgsInternal through this class's putArgsInternal,
 * which adds the position and maxInLine, to BasePagerFragment.putArgs, which adds the list and
 * sets the arguments; onCreate reads them back in the same superclass-first order. onCreateView
 * asks the subclass for each product's view through createProductView. The pixel paddings and the
 * tablet flag are computed once, when the class is initialised, and are shared with subclasses.
 */
package de.elvetec.deerberg_shopping_app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.ui.ProductView;
import de.elvetec.deerberg_shopping_app.utils.ProductViewUtils;
import de.elvetec.deerberg_shopping_app.utils.SystemFeatureUtils;

import java.util.ArrayList;

public abstract class ProductAggregatorFragment<T extends ArrayList<Product>> extends BasePagerFragment<T> {

    private final static int PADDING_IN_DIP_SMALL = 25;
    private final static int PADDING_IN_DIP_MEDIUM = 45;
    private final static int PADDING_IN_DIP_LARGE = 65;
    /**
     * Dip values are converted to pixels once, when the class is initialised.
     */
    protected final static int PADDING_IN_PIXEL_SMALL =  SystemFeatureUtils.convertDipToPix(PADDING_IN_DIP_SMALL);
    protected final static int PADDING_IN_PIXEL_MEDIUM = SystemFeatureUtils.convertDipToPix(PADDING_IN_DIP_MEDIUM);
    protected final static int PADDING_IN_PIXEL_LARGE =  SystemFeatureUtils.convertDipToPix(PADDING_IN_DIP_LARGE);

    protected final static boolean IS_TABLET = SystemFeatureUtils.isTablet();

    public static final String POSITION = "position";
    public static final String MAX_IN_LINE = "max_in_line";

    /**
     * Only returned by getPosition; nothing in this class uses it for layout.
     */
    protected int position;
    protected int maxInLine;

    protected static void putArgsInternal(BasePagerFragment fragment, ArrayList<Product> products, int position, int maxInLine) {
        putArgsInternal(null, fragment, products, position, maxInLine);
    }

    protected static void putArgsInternal(Bundle args, BasePagerFragment fragment, ArrayList<Product> item, int position, int maxInLine) {
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(POSITION, position);
        args.putInt(MAX_IN_LINE, maxInLine);
        BasePagerFragment.putArgs(args, fragment, item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both fields stay 0, and a maxInLine of 0 places no product in either
        // row.
        position = getArguments() != null ? getArguments().getInt(POSITION) : 0;
        maxInLine = getArguments() != null ? getArguments().getInt(MAX_IN_LINE) : 0;
    }

    public int getPosition() {
        return position;
    }

    public int getProductsCount() {
        // Counts every product in the list, including any beyond the 2 * maxInLine that
        // onCreateView can place.
        return mItem == null ? 0 : mItem.size();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.component_product_overview_item, container, false);

        // A null list shows the progress bar as a loading state; an empty list shows neither the
        // progress bar nor any product.
        if (mItem == null) {
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
        } else if (mItem.size() > 0) {
            LinearLayout top = (LinearLayout) view.findViewById(R.id.container_top);
            LinearLayout bottom = (LinearLayout) view.findViewById(R.id.container_bottom);
            // Each row's weight sum is maxInLine, and any filler added below is created with the
            // number of unused slots in that row.
            top.setWeightSum(maxInLine);
            bottom.setWeightSum(maxInLine);

            int topIndex = 0;
            int bottomIndex = 0;

            // The first maxInLine products fill the top row, the next maxInLine fill the bottom
            // row, and later ones are left out, although a view is still created for each.
            // Example: with maxInLine 3, seven products give three on top, three on the bottom and
            // none for the seventh.
            for (Product product : mItem) {
                ProductView productView = createProductView(getActivity(), product);

                if (topIndex < maxInLine) {
                    top.addView(productView);
                    ++topIndex;
                } else {
                    if (bottomIndex < maxInLine) {
                        bottom.addView(productView);
                        ++bottomIndex;
                    }
                }
            }

            // A filler is added only to a row that has at least one product but is not full, so an
            // unused bottom row stays empty. Example: maxInLine 3 with four products gives a full
            // top row and a bottom row of one product plus a filler for 2 slots.
            if (topIndex > 0 && topIndex < maxInLine) {
                top.addView(ProductViewUtils.createEmptyView(getActivity(), maxInLine - topIndex));
            }

            if (bottomIndex > 0 && bottomIndex < maxInLine) {
                bottom.addView(ProductViewUtils.createEmptyView(getActivity(), maxInLine - bottomIndex));
            }
        }

        return view;
    }

    /**
     * Called once per product, in list order, from onCreateView, which runs after onCreate, so
     * implementations can use the fields they read in onCreate.
     */
    protected abstract ProductView createProductView(Context context, Product product);
}
