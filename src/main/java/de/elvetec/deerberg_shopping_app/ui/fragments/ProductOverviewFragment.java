/*
 * Product grid page for the plain overview, with no remove controls. It adds the currency to the
 * aggregator's arguments, builds each product view with a null remove image and no remove
 * listener, and applies the same large side padding on every device.
 */
package de.elvetec.deerberg_shopping_app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.ui.ProductView;
import de.elvetec.deerberg_shopping_app.utils.ProductViewUtils;

import java.util.ArrayList;

public class ProductOverviewFragment<T extends ArrayList<Product>> extends ProductAggregatorFragment<T> {

    public static final String CURRENCY = "currency";

    protected String currency;

    public static ProductOverviewFragment newInstance(ArrayList<Product> products, int position, int maxInLine, String currency) {
        ProductOverviewFragment<ArrayList<Product>> fragment = new ProductOverviewFragment<ArrayList<Product>>();
        putArgsInternal(fragment, products, position, maxInLine, currency);
        return fragment;
    }

    /**
     * Always starts a new bundle, which the superclass's putArgsInternal passes on to
     * BasePagerFragment.putArgs to become the arguments. This static method overloads the
     * superclass's method, with an added currency parameter.
     */
    protected static void putArgsInternal(BasePagerFragment fragment, ArrayList<Product> products, int position, int maxInLine, String currency) {
        Bundle args = new Bundle();
        args.putString(CURRENCY, currency);
        ProductAggregatorFragment.putArgsInternal(args, fragment, products, position, maxInLine);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currency = getArguments() != null ? getArguments().getString(CURRENCY) : null;
    }

    @Override
    protected ProductView createProductView(Context context, Product product) {
        ProductView productView = new ProductView(getActivity());
        // Passing null for the remove image gives the view no remove image, where NotepadFragment
        // passes its own image.
        ProductViewUtils.updateProductView(productView, product, null, maxInLine, currency);
        productView.refreshLayoutParams(false);
        return productView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Large side padding and no top or bottom padding, on phones and tablets alike.
        view.setPadding(PADDING_IN_PIXEL_LARGE, 0, PADDING_IN_PIXEL_LARGE, 0);

        return view;
    }
}
