/*
 * Shows shopping cart entries, one ShoppingCartItem widget per row, taking the bean from the first
 * element of each item array. Three forwarding listener objects are attached to every widget once,
 * when it is built. They read the outer listener fields only when an event fires, so listeners set
 * later also reach rows already built. A remove click drops the entry from content, tells the
 * remove listener and redraws the list.
 */
package de.elvetec.deerberg_shopping_app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.elvetec.deerberg_shopping_app.local.beans.ShoppingCartBean;
import de.elvetec.deerberg_shopping_app.ui.widgets.ShoppingCartItem;
import de.elvetec.deerberg_shopping_app.ui.widgets.ShoppingCartItem_;

/**
 * Here is our shopping cart adapter class.
 * Each adapter item is an instance of {@link ShoppingCartBean}.
 *
 */
public class ShoppingCartListAdapter extends ProductAggregatorListAdapter<ShoppingCartBean> {

    private final Context context;

    /**
     * Either may be null; events are then dropped without error.
     */
    private OnProductSelectedListener selectListener;
    private OnProductLoadListener loadListener;

    public interface OnProductSelectedListener {

        /**
         * Convenient method for listening products's adapter items touch events.
         *
         * @param bean product related bean.
         */
        void onProductSelected(ShoppingCartBean bean);
    }

    /**
     * Receives the start and the finish of a bean's load, forwarded from the row widget.
     */
    public interface OnProductLoadListener {
        void onProductStartLoad(ShoppingCartBean bean);
        void onProductFinishLoad(ShoppingCartBean bean);
    }

    public ShoppingCartListAdapter(Activity context) {
        super(1);
        this.context = context;
    }

    public void setOnProductSelectedListener(OnProductSelectedListener listener) {
        this.selectListener = listener;
    }

    public void setOnProductLoadListener(OnProductLoadListener listener) {
        this.loadListener = listener;
    }
    private final ShoppingCartItem.OnProductLoadListener onProductLoadListener = new ShoppingCartItem.OnProductLoadListener() {
        @Override
        public void onProductStartLoad(ShoppingCartBean bean) {
            if (ShoppingCartListAdapter.this.loadListener != null) {
                ShoppingCartListAdapter.this.loadListener.onProductStartLoad(bean);
            }
        }

        @Override
        public void onProductFinishLoad(ShoppingCartBean bean) {
            if (ShoppingCartListAdapter.this.loadListener != null) {
                ShoppingCartListAdapter.this.loadListener.onProductFinishLoad(bean);
            }
        }
    };
    private final ShoppingCartItem.OnProductSelectListener onProductSelectListener = new ShoppingCartItem.OnProductSelectListener() {
        @Override
        public void onProductSelect(ShoppingCartBean bean) {
            if (ShoppingCartListAdapter.this.selectListener != null) {
                ShoppingCartListAdapter.this.selectListener.onProductSelected(bean);
            }
        }
    };

    private final ShoppingCartItem.OnRemoveClickListener onRemoveClickListener = new ShoppingCartItem.OnRemoveClickListener() {
        @Override
        public void onRemoveClick(ShoppingCartBean productBean) {
            // The entry is removed only when a remove listener is set and the bean has a selected
            // product id; otherwise the click does nothing.
            if (onRemoveEntryListener != null && productBean != null && productBean.getSelectedProductId() != null) {
                String productId = productBean.getSelectedProductId();
                // Removed from content before the redraw, so the refresh triggered by
                // notifyDataSetChanged no longer shows this entry.
                content.removeEntry(productId);
                onRemoveEntryListener.onRemoveEntry(productId);

                notifyDataSetChanged();
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            // Listeners are attached only here; recycled widgets keep the ones set when they were
            // built.
            final ShoppingCartItem cartItem = ShoppingCartItem_.build(context);
            cartItem.setOnProductSelectListener(onProductSelectListener);
            cartItem.setOnRemoveClickListener(onRemoveClickListener);
            cartItem.setOnProductLoadListener(onProductLoadListener);
            convertView = cartItem;
        }
        final ShoppingCartItem cartItem = (ShoppingCartItem) convertView;
        Object[] pair = (Object[]) getItem(i);
        // A null item shows a progress indicator, and an empty array hides the row.
        if (pair == null) {
            cartItem.showProgress();
        } else if (pair.length == 0) {
            cartItem.hideAll();
        } else {
            ShoppingCartBean productBean = (ShoppingCartBean) pair[0];
            // A bean with no products in its group shows a critical error naming its selected
            // product id, yet is still passed to init.
            if (productBean.getProductsInGroup().size() < 1) {
                cartItem.showCriticalError(productBean.getSelectedProductId());
            } else {
                cartItem.hideProgress();
            }
            cartItem.init(productBean);
        }

        return convertView;
    }
}
