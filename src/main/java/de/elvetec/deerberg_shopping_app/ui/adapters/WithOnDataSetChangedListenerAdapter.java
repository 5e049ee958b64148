package de.elvetec.deerberg_shopping_app.ui.adapters;

/**
 * This interface is using for add change listener to adapter.
 *
 */
public interface WithOnDataSetChangedListenerAdapter {

    /**
     * Listener for the adapter's data set changes.
     *
     */
    interface OnDataSetChangedListener {

        /**
         * Called when the adapter's data set has changed.
         */
        void onDataSetChanged();
    }

    /**
     * Helpful adapter method.
     *
     * @return {@code true} for adapters, which knows data items count, but
     * has additional layout modifications. {@code false} if not.
     */
    boolean isFakeCount();

    /**
     * A setter for {@link de.elvetec.deerberg_shopping_app.ui.adapters.WithOnDataSetChangedListenerAdapter.OnDataSetChangedListener} instance.
     *
     * @param listener - {@link de.elvetec.deerberg_shopping_app.ui.adapters.WithOnDataSetChangedListenerAdapter.OnDataSetChangedListener}
     *                 adapter connector.
     */
    public void setOnDataSetChangedListener(OnDataSetChangedListener listener);
}
