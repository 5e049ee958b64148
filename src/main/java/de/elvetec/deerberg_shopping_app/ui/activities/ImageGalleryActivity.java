/*
 * Shows a pager of product images above a horizontal strip of thumbnails, opened at the image
 * index passed as an extra. Tapping a thumbnail moves the pager to it. Each page change scrolls
 * the strip to centre the matching thumbnail and moves the highlight by hiding that thumbnail's
 * overlay and restoring the previous one. thumbViews holds the thumbnails in image order, so list
 * index, view tag and pager position all match.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.local.beans.Image;
import de.elvetec.deerberg_shopping_app.ui.BasePager;
import de.elvetec.deerberg_shopping_app.ui.adapters.ProductImagePagerAdapter;
import de.elvetec.deerberg_shopping_app.utils.MediaUtils;
import de.elvetec.deerberg_shopping_app.utils.SystemFeatureUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_image_gallery)
public class ImageGalleryActivity extends BaseOrientedActivity {

    @Extra("images")
    protected ArrayList<Image> images = null;
    @Extra("itemIndex")
    protected int itemIndex = 0;
    @ViewById(R.id.product_image_pager)
    BasePager pager;
    @ViewById(R.id.thumbs_scroll_view)
    HorizontalScrollView scrollView;

    @Extra("title")
    protected String title = "";
    @ViewById(R.id.scroller)
    LinearLayout scroller;

    /**
     * The thumbnail whose overlay is currently hidden. It starts at 0, so the first scrollToItem
     * call re-shows the first thumbnail's overlay before hiding the new one.
     */
    protected int prevIndex = 0;

    final List<View> thumbViews = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Back button on action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @AfterViews
    void init() {
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(title);

        if (images != null) {
            // Only negative indices are clamped; an index past the end is passed on unchanged.
            if (0 > itemIndex) itemIndex = 0;

            ProductImagePagerAdapter adapter = new ProductImagePagerAdapter(getSupportFragmentManager(), images);
            pager.init(adapter, true, true);

            // Clears the strip so new thumbnails are not appended after leftover views.
            scroller.removeAllViews();

            pager.setCurrentPage(itemIndex);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    pager.setCurrentPage(position);

                }
            };

            for (int i = 0; i < images.size(); i++) {
                Image productImage = images.get(i);
                View thumbView = getLayoutInflater().inflate(R.layout.list_item_thumb, scroller, false);
                ImageView image = (ImageView)thumbView.findViewById(R.id.image_view);
                // Each thumbnail is requested at the display width divided by the configured
                // thumbs count; for example, 1080 pixels over 4 gives 270.
                int coef = getResources().getInteger(R.integer.image_thumbs_count);
                MediaUtils.setImage(image, MediaUtils.addWidthParameterToUrl(productImage.getSrc(),
                        SystemFeatureUtils.getDisplayWidth() / coef),
                        false);
                // The shared click listener reads this position tag to pick the page.
                thumbView.setTag(i);
                scroller.addView(thumbView);
                thumbViews.add(thumbView);
                thumbView.setOnClickListener(clickListener);
            }

            pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                    scrollToItem(i);
                }
            });

            setPage(itemIndex);
        }
    }

    /**
     * Runs on the UI thread. It sets the page and also calls the pager's own onPageSelected for it
     * directly.
     */
    @UiThread
    protected void setPage(int page) {
        pager.setCurrentPage(page);
        pager.onPageSelected(page);
    }

    /**
     * Centres the chosen thumbnail: its left edge, minus half the strip width, plus half its own
     * width. For example, left 300, strip 400 and thumb 100 scroll to 150. page must be a valid
     * index into thumbViews.
     */
    @UiThread
    protected void scrollToItem(int page) {
        //Scroll to current item
        scrollView.smoothScrollTo(thumbViews.get(page).getLeft() - scrollView.getWidth() / 2 +
                        thumbViews.get(page).getWidth() / 2,
                0);
        // Restores the overlay on the previously selected thumbnail, then hides it on the new one,
        // so only the current thumbnail shows without overlay.
        View prevView = thumbViews.get(prevIndex).findViewById(R.id.overlay_view);
        prevView.setVisibility(View.VISIBLE);
        View freshView = thumbViews.get(page).findViewById(R.id.overlay_view);
        freshView.setVisibility(View.GONE);

        prevIndex = page;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
