/*
 * Notepad page of the product grid, where each product view shows a remove image and reports taps
 * to a remove listener. newInstance packs the currency, remove image and listener into a bundle.
 * ProductAggregatorFragment.putArgsInternal then adds the position, the row size and the product
 * list, and onCreate reads the values back after the superclass has filled mItem, position and
 * maxInLine. The superclass's onCreateView calls createProductView once per product, and this
 * class's onCreateView then applies padding that differs between tablets and phones.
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

public class NotepadFragment<T extends ArrayList<Product>> extends ProductAggregatorFragment<T> {

    /**
     * Tablets get large side padding and no top or bottom padding; phones get small side and top
     * padding and medium bottom padding.
     */
    private static final int PADDING_LR = IS_TABLET ? PADDING_IN_PIXEL_LARGE : PADDING_IN_PIXEL_SMALL;
    private static final int PADDING_T = IS_TABLET ? 0 : PADDING_IN_PIXEL_SMALL;
    private static final int PADDING_B = IS_TABLET ? 0 : PADDING_IN_PIXEL_MEDIUM;

    public static final String CURRENCY = "currency";
    public static final String REMOVE_IMAGE = "remove_image";
    public static final String LISTENER = "listener";

    protected String currency;
    protected String removeImage;
    protected ProductView.OnRemoveClickListener listener;

    public static NotepadFragment newInstance(
            ArrayList<Product> products, int position, int maxInLine,
            String currency, String removeImage, ProductView.OnRemoveClickListener listener) {
        NotepadFragment<ArrayList<Product>> fragment = new NotepadFragment<ArrayList<Product>>();
        putArgsInternal(fragment, products, position, maxInLine, currency, removeImage, listener);
        return fragment;
    }

    protected static void putArgsInternal(
            BasePagerFragment fragment, ArrayList<Product> products, int position, int maxInLine,
            String currency, String removeImage, ProductView.OnRemoveClickListener listener) {
        Bundle args = new Bundle();
        args.putString(CURRENCY, currency);
        args.putString(REMOVE_IMAGE, removeImage);
        // putSerializable accepts only a Serializable, so the listener type must be Serializable
        // for it to travel in the arguments.
        args.putSerializable(LISTENER, listener);
        ProductAggregatorFragment.putArgsInternal(args, fragment, products, position, maxInLine);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each value falls back to null when the fragment has no arguments.
        currency = getArguments() != null ? getArguments().getString(CURRENCY) : null;
        removeImage = getArguments() != null ? getArguments().getString(REMOVE_IMAGE) : null;
        listener = getArguments() != null ? (ProductView.OnRemoveClickListener) getArguments().getSerializable(LISTENER) : null;
    }

    @Override
    protected ProductView createProductView(Context context, Product product) {
        // The view is built with getActivity() as its context rather than the context argument.
        ProductView productView = new ProductView(getActivity());
        // maxInLine comes from the superclass's onCreate, which has already run when onCreateView
        // calls this method.
        ProductViewUtils.updateProductView(productView, product, removeImage, maxInLine, currency);
        productView.setOnRemoveClickListener(listener);
        productView.refreshLayoutParams(false);
        return productView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The superclass's onCreateView has already added the product views, so this only changes
        // the padding of the finished page.
        view.setPadding(PADDING_LR, PADDING_T, PADDING_LR, PADDING_B);

        return view;
    }
}
