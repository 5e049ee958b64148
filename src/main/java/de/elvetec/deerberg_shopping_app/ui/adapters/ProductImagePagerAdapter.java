/*
 * Supplies one product image fragment per image in the shared content list, reusing the page count
 * and data-set notification of BasePagerAdapter. A single optional click listener is handed to
 * each fragment as it is created.
 */
package de.elvetec.deerberg_shopping_app.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import de.elvetec.deerberg_shopping_app.local.beans.Image;
import de.elvetec.deerberg_shopping_app.ui.fragments.ProductImageFragment;

import java.util.List;

/**
 * Base adapter for slider with product images adapter
 * 
 * @param <T>
 *          content type (should be an super type of Image)
 */
public class ProductImagePagerAdapter<T extends Image> extends BasePagerAdapter<T>
{
    View.OnClickListener clickListener = null;

    public ProductImagePagerAdapter(FragmentManager fm, List<T> content)
    {
        super(fm, content);
    }

    @Override
    public Fragment getItem(int position)
    {
        ProductImageFragment fragment = ProductImageFragment.newInstance(content.get(position));
        // The listener is passed when the fragment is built, so a listener set later only reaches
        // pages created afterwards.
        fragment.setOnClickListener(clickListener);
        return fragment;
    }

    public void setOnClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }
}
