/*
 * Pager page for one slide show item. It shows the item's image, and a tap anywhere on the page
 * opens the product overview filtered by the item's filter or, when the item has no filter, the
 * detail screen of the item's product.
 */
package de.elvetec.deerberg_shopping_app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.ui.settings.SlideShowItem;
import de.elvetec.deerberg_shopping_app.utils.Launcher;
import de.elvetec.deerberg_shopping_app.utils.MediaUtils;

public class SlideShowItemFragment<T extends SlideShowItem> extends BasePagerFragment<T> {

    public static SlideShowItemFragment newInstance(SlideShowItem slideShowItem) {
        SlideShowItemFragment<SlideShowItem> fragment = new SlideShowItemFragment<SlideShowItem>();
        putArgs(fragment, slideShowItem);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.component_special_product, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.special_article_image);

        // mItem is used without a null check, so a slide show item must be in the arguments.
        MediaUtils.setImage(image, mItem.getImage(), false);

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mItem is read when the tap happens, and a non-null filter takes precedence over
                // the product. The single filter is wrapped in a one-element array because
                // showProductOverviewScreen takes an array.
                if (mItem.getFilter() != null) {
                    String[] filter = new String[] {
                            mItem.getFilter()
                    };
                    Launcher.showProductOverviewScreen(getActivity(), filter, false);
                } else {
                    Launcher.showProductDetailsScreen(getActivity(), mItem.getProduct());
                }
            }
        });

        return view;
    }
}
