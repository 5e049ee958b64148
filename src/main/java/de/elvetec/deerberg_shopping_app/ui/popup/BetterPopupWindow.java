/*
 * Wraps a PopupWindow bound to one anchor view and offers three placements: centred below the
 * anchor, dropped down at an offset, or raised above it. The constructor configures the window and
 * then calls onCreate, where a subclass must call setContentView. The centred and raised
 * placements measure that stored root before they show it.
 */
package de.elvetec.deerberg_shopping_app.ui.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup attached to an anchor view. Subclasses build their content in onCreate, which the
 * constructor calls; a touch outside closes the popup.
 */
public class BetterPopupWindow {

    protected final View anchor;
    private final PopupWindow window;
    /**
     * Set only through setContentView and null until then, so showLikeQuickAction and
     * showLikePopUpMenu need it set first.
     */
    private View root;

    public BetterPopupWindow(View anchor) {
        this.anchor = anchor;
        this.window = new PopupWindow(anchor.getContext());
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // A background is needed for touches outside to dismiss the window.
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Runs before a subclass's field initializers and constructor body, so onCreate can rely
        // only on what this constructor has already set.
        onCreate();
    }

    /**
     * Hook for subclasses to build and set their content view.
     */
    protected void onCreate() {
    }

    public void setContentView(View root) {
        this.root = root;
        window.setContentView(root);
    }

    public void dismiss() {
        window.dismiss();
    }

    /**
     * Shows the popup centred below the anchor.
     */
    public void showLikeQuickAction() {
        measureContent();
        // The offset is half the difference in width. An anchor 200 px wide and content 120 px
        // wide give 40, which centres the content. Wider content gives a negative offset, which
        // shifts it left.
        window.showAsDropDown(anchor, (anchor.getWidth() - root.getMeasuredWidth()) / 2, 0);
    }

    public void showLikePopDownMenu() {
        showLikePopDownMenu(0, 0);
    }

    public void showLikePopDownMenu(int xoffset, int yoffset) {
        window.showAsDropDown(anchor, xoffset, yoffset);
    }

    protected void showLikePopDownMenu(int xoffset, int yoffset, int width) {
        // The width stays on the window, so later shows through the other methods keep it rather
        // than returning to wrap content.
        window.setWidth(width);
        window.showAsDropDown(anchor, xoffset, yoffset);
    }

    /**
     * Shows the popup above the anchor, for anchors at the bottom of the screen.
     */
    public void showLikePopUpMenu() {
        measureContent();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Screen coordinates with no gravity put the content's bottom on the anchor's top edge: an
        // anchor at y 900 with content 300 high gives y 600.
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - root.getMeasuredHeight());
    }

    private void measureContent() {
        // Unspecified specs let the content take its natural size, which both show methods then
        // read.
        root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
}
