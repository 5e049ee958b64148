package de.elvetec.deerberg_shopping_app.ui.adapters;

import de.elvetec.deerberg_shopping_app.utils.list.PagerListItem;

/**
 * Support API for the product aggregator adapter
 * 
 * @param <T>
 *          Data type of the containing products
 */
public interface ProductAggregatorAdapter<T extends PagerListItem>
{
    /**
     * On remove entry listener
     */
    interface OnRemoveEntryListener
    {
        /**
         * Called, after an entry in pager must be removed from cache and not only hided visualy
         * 
         * @param id
         *          ID of deleted entry
         */
        public void onRemoveEntry(String id);
    }

    /**
     * Listener, that requests for loading of a pager page
     */
    interface OnNeedLoadPageListener
    {
        /**
         * Called, if more pager pages needed to be loaded to the cache
         * 
         * @param pageIndex
         *          Index of requested page
         */
        void onNeedLoadPage(int pageIndex);
    }

    /**
     * Adds content to the adapter
     * 
     * @param data
     *          Data to add
     * @param index
     *          Index of content to add
     * @param totalEntires
     *          Total numbers of items
     */
    void addContent(T[] data, int index, int totalEntires);

    /**
     * Removes all entries from the adapter. Equivalent to {@link #clearContent(int) clearContent(1)}.
     */
    void clearContent();

    /**
     * Removes all entries from the adapter. {@code newNumber} number of emty products will be set to let the
     * view components to show some virtual content.
     * 
     * @param newNumber
     *          the number of elements to initialize a pager
     */
    void clearContent(int newNumber);

    /**
     * Number of pages in the adapter
     * 
     * @return number of pages
     */
    int getCount();

    /**
     * Notify underlying data set, that it was changed and must be updated
     */
    void notifyDataSetChanged();

    /**
     * Sets callback for product load, if not all products locally loaded
     * 
     * @param listener
     *          Load callback
     */
    void setOnNeedLoadPageListener(OnNeedLoadPageListener listener);

    /**
     * Sets on remove entry listener. It will be called, if an entry of this cache should be removed from
     * container
     * 
     * @param listener
     *          Remove callback
     */
    void setOnRemoveEntryListener(OnRemoveEntryListener listener);

    /**
     * Set total items number
     * 
     * @param totalItems
     *          The number
     */
    void setTotalItems(int totalItems);
}
