/*
 * ListView that listens to its own scrolling and passes the slider the fraction of the maximum
 * header height scrolled so far. It does this only while sliding is enabled, a slider and a
 * positive maximum height are set, and rows are laid out.
 */
package de.elvetec.deerberg_shopping_app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that slides the filter header away as it scrolls down and back as it scrolls up.
 */
public class BetterListView extends ListView implements AbsListView.OnScrollListener {

    private DropDownSlider slider;
    private boolean sliding = true;
    private int maxHeaderHeight;

    public BetterListView(Context context) {
        super(context);
        // A ListView has a single scroll listener, so a listener set later by other code replaces
        // this one and ends the sliding.
        setOnScrollListener(this);
    }

    public BetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setSlider(DropDownSlider slider) {
        this.slider = slider;
    }

    public void setMaxHeaderHeight(int maxHeaderHeight) {
        this.maxHeaderHeight = maxHeaderHeight;
    }

    /**
     * Sliding pauses while the header animates by itself.
     */
    public void stopSlide() {
        sliding = false;
    }

    public void startSlide() {
        sliding = true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Guards the division by maxHeaderHeight and the getChildAt(0) read below.
        if (!sliding || slider == null || maxHeaderHeight <= 0 || getChildCount() == 0) {
            return;
        }
        View first = getChildAt(0);
        // Once the first row has left the screen, the header counts as fully scrolled; otherwise
        // the offset is how far the first row's top lies above the list's top. Example: a maximum
        // of 200 and a first row top of -50 give 50 / 200 = 0.25.
        int scrolled = firstVisibleItem > 0 ? maxHeaderHeight : -first.getTop();
        // Only the upper bound is clamped. A first row whose top lies below the list's top gives a
        // negative value.
        slider.slide(Math.min(1f, (float) scrolled / maxHeaderHeight));
    }
}
