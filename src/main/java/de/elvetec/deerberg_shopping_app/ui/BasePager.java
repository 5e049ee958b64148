/*
 * Composite view that wraps a ViewPager, inflated from a layout, together with previous and next
 * image buttons. Button clicks move the page with wraparound arithmetic. Button visibility is
 * recomputed when a page is selected, when an adapter is set, and when an adapter that reports
 * data changes fires its listener. The pager listens to its own ViewPager and forwards every event
 * to one optional outside listener. init must be called before the buttons are used, since they
 * read the adapter count.
 */
package de.elvetec.deerberg_shopping_app.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.ui.adapters.WithOnDataSetChangedListenerAdapter;
import de.elvetec.deerberg_shopping_app.utils.SystemFeatureUtils;

/**
 * A view pager with previous and next buttons. A cyclic pager goes on from the last page to the
 * first one and back; otherwise a button is hidden where there is no page to go to.
 */
public class BasePager extends RelativeLayout implements ViewPager.OnPageChangeListener,
        WithOnDataSetChangedListenerAdapter.OnDataSetChangedListener {

    private final ViewPager viewPager;
    private final ImageView buttonPrev;
    private final ImageView buttonNext;
    private ViewPager.OnPageChangeListener listener;
    private boolean showButtons;
    private boolean cyclic;

    public BasePager(Context context) {
        this(context, null);
    }

    public BasePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.component_base_pager, this, true);
        viewPager = (ViewPager) findViewById(R.id.base_pager_view);
        // Fragment pager adapters need a container id that is unique in the activity.
        viewPager.setId(View.generateViewId());
        buttonPrev = (ImageView) findViewById(R.id.base_pager_prev);
        buttonNext = (ImageView) findViewById(R.id.base_pager_next);
        // A listener set directly on the inner pager would replace this one and stop the button
        // refreshes, so outside listeners go through setOnPageChangeListener instead.
        viewPager.setOnPageChangeListener(this);
        buttonPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = viewPager.getAdapter().getCount();
                // Adding count before the modulo keeps the result non-negative. On page 0 of 5, (0
                // - 1 + 5) % 5 = 4, the last page. A count of 0 would divide by zero, but
                // refreshButtons hides the button whenever fewer than two pages are counted.
                setCurrentPage((getCurrentPage() - 1 + count) % count);
            }
        });
        buttonNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last of 5 pages, (4 + 1) % 5 = 0 wraps to the first page. A non-cyclic
                // pager hides this button there, so the wrap only happens when the pager is
                // cyclic.
                setCurrentPage((getCurrentPage() + 1) % viewPager.getAdapter().getCount());
            }
        });
    }

    public void init(PagerAdapter adapter, boolean showButtons, boolean cyclic) {
        this.showButtons = showButtons;
        this.cyclic = cyclic;
        // Only such adapters can tell the pager that their data changed. With a plain adapter, the
        // buttons refresh only in init and on page selection.
        if (adapter instanceof WithOnDataSetChangedListenerAdapter) {
            ((WithOnDataSetChangedListenerAdapter) adapter).setOnDataSetChangedListener(this);
        }
        viewPager.setAdapter(adapter);
        // Refreshed after setAdapter, because visibility depends on the new adapter's count.
        refreshButtons();
    }

    public ImageView getButtonNext() {
        return buttonNext;
    }

    public ImageView getButtonPrev() {
        return buttonPrev;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentPage(int page) {
        // Scrolls with animation; onPageSelected follows and refreshes the buttons.
        viewPager.setCurrentItem(page);
    }

    public void resetPage() {
        // Jumps to the first page without animation.
        viewPager.setCurrentItem(0, false);
    }

    /**
     * The padding is given in dip.
     */
    public void addButtonsBottomPadding(int padding) {
        // The dip value is converted to pixels once and added to the existing bottom padding of
        // both buttons, so repeated calls add up.
        int pixels = SystemFeatureUtils.convertDipToPix(padding);
        buttonPrev.setPadding(buttonPrev.getPaddingLeft(), buttonPrev.getPaddingTop(), buttonPrev.getPaddingRight(), buttonPrev.getPaddingBottom() + pixels);
        buttonNext.setPadding(buttonNext.getPaddingLeft(), buttonNext.getPaddingTop(), buttonNext.getPaddingRight(), buttonNext.getPaddingBottom() + pixels);
    }

    @Override
    public void onPageSelected(int position) {
        // The buttons are refreshed before the outside listener runs, so it sees the new
        // visibility.
        refreshButtons();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onDataSetChanged() {
        refreshButtons();
    }

    /**
     * While an adapter only advertises pages it has not loaded, its count is not shown.
     */
    private void refreshButtons() {
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (adapter instanceof WithOnDataSetChangedListenerAdapter && ((WithOnDataSetChangedListenerAdapter) adapter).isFakeCount()) {
            count = 0;
        }
        int page = getCurrentPage();
        // With one page or none, or with showButtons off, both buttons are hidden.
        boolean paging = showButtons && count > 1;
        // Example, not cyclic, with 3 pages: on page 0 previous is hidden and next is shown; on
        // page 2 next is hidden. A cyclic pager shows both buttons on every page.
        buttonPrev.setVisibility(paging && (cyclic || page > 0) ? VISIBLE : GONE);
        buttonNext.setVisibility(paging && (cyclic || page < count - 1) ? VISIBLE : GONE);
    }
}
