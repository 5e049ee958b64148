/*
 * Pager page that shows one product image, loaded from a URL that carries a width parameter taken
 * from the display width. When a click listener has been set before the view is created, both the
 * zoom button and the image forward clicks to it, and the requested width is scaled by the
 * screen_part_for_image fraction. Without a listener the zoom button is hidden and the full
 * display width is requested. The listener is a plain field and is not stored in the arguments.
 */
package de.elvetec.deerberg_shopping_app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.local.beans.Image;
import de.elvetec.deerberg_shopping_app.utils.MediaUtils;
import de.elvetec.deerberg_shopping_app.utils.SystemFeatureUtils;

import org.apache.log4j.Logger;

public class ProductImageFragment<T extends Image> extends BasePagerFragment<T> {

    private final Logger logger = Logger.getLogger(ProductImageFragment.class);

    View.OnClickListener clickListener = null;

    public static ProductImageFragment newInstance(Image image) {
        ProductImageFragment<Image> fragment = new ProductImageFragment<Image>();
        putArgs(fragment, image);
        return fragment;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With both bases set to 1, the fraction resource is returned as a plain factor; for
        // example, 50% gives 0.5.
        final float screenPart = getResources().getFraction(R.dimen.screen_part_for_image, 1, 1);
        View view = inflater.inflate(R.layout.component_product_image, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        View zoomButton = view.findViewById(R.id.zoom_button);
        float additionalFactor = screenPart;

        // When the layout has no zoom button, the factor stays at screenPart and no listener is
        // attached, not even to the image.
        if (zoomButton != null) {
            if (clickListener != null) {
                zoomButton.setVisibility(View.VISIBLE);
                zoomButton.setOnClickListener(clickListener);
                imageView.setOnClickListener(clickListener);
            } else {
                zoomButton.setVisibility(View.GONE);
                additionalFactor = 1.0f;
            }
        }

        // mItem is used without a null check, so an image must be in the arguments. Example: a
        // display width of 1200 and a factor of 0.5 request a width of 600; the cast drops any
        // fraction.
        final String url = MediaUtils.addWidthParameterToUrl(mItem.getSrc(), (int) (SystemFeatureUtils.getDisplayWidth() * additionalFactor));

        MediaUtils.setImage(imageView, url, false);

        return view;
    }
}
