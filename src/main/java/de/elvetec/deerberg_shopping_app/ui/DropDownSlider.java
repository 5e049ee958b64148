/*
 * Slides a view up by lowering its top padding in proportion to a fraction between 0 and 1 of the
 * view's measured natural height. Each slide is passed on to registered listeners. The constructor
 * records the original paddings and measures the view. slide then changes only the top padding,
 * and isFullyExtended compares that padding with the recorded start. Listener ids are 1-based.
 */
package de.elvetec.deerberg_shopping_app.ui;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DropDownSlider {

    public interface OnSlideListener  {
        public void onSlide(DropDownSlider slider, float part);
    }

    /**
     * Id 0 is never handed out, so calling slide with it notifies every listener.
     */
    public static final int NO_LISTENER = 0;

    private boolean hide;

    private float lastPart;

    private final List<OnSlideListener> listeners;

    private View view;
    private int startPaddingLeft;
    private int startPaddingTop;
    private int startPaddingRight;
    private int startPaddingBottom;

    private int height;

    public DropDownSlider(final View view) {
        if(view == null) {
            throw new IllegalArgumentException("View can't be null!");
        }
        this.hide = true;
        this.listeners = new ArrayList<>(3);
        this.view = view;
        this.startPaddingLeft = view.getPaddingLeft();
        this.startPaddingTop = view.getPaddingTop();
        this.startPaddingRight = view.getPaddingRight();
        this.startPaddingBottom = view.getPaddingBottom();

        measureView();
    }

    public void slide(float part) {
        slide(NO_LISTENER, part);
    }

    public void slide(int listenerId, float part) {
        // Fractions outside 0..1, including NaN, are ignored, as is any slide while the measured
        // height is 0; lastPart and the padding then stay as they were.
        if(!(part >= 0 && part <= 1 && height > 0)) {
            return;
        }

        lastPart = part;
        int offset = (int)(height * part);
        // For height 200 and part 0.5 the offset is 100 and the top padding becomes start − 99,
        // while part 0 gives start + 1.
        view.setPadding(startPaddingLeft, startPaddingTop - offset + 1, startPaddingRight, startPaddingBottom);
        // listener ids are 1-based; the listener with the given id is not notified
        for(int i=1; i<=listeners.size(); i++) {
            if(i != listenerId) {
                listeners.get(i-1).onSlide(this, part);
            }
        }
    }

    public float getLastPart() {
        return lastPart;
    }

    public View getView() {
        return view;
    }

    public boolean isHiding() {
        return hide;
    }

    public boolean isFullyExtended() {
        // This is true only for an offset of 0 or 1, and the result is also stored as the hide
        // flag that isHiding returns.
        hide = view.getPaddingTop() >= startPaddingTop;
        return hide;
    }

    public int getViewHeight() {
        return height;
    }

    public void measureView() {
        // Unspecified specs let the view report its full content height whatever its parent
        // allows; call this again when the content changes.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        height = view.getMeasuredHeight();
    }

    public int addOnSlideListener(OnSlideListener listener) {
        int result = NO_LISTENER;
        if(listener != null) {
            // A listener that is already present keeps its slot and gets its old id back, and null
            // yields NO_LISTENER.
            if(!listeners.contains(listener)) {
                listeners.add(listener);
                result = listeners.size();
            } else {
                result = listeners.indexOf(listener) + 1;
            }
        }
        return result;
    }
}
