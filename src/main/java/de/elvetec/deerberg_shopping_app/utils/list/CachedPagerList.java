package de.elvetec.deerberg_shopping_app.utils.list;

/**
 * Class is limiting the Cache for the Pages. If the limitation of pages is reached, the outer-most (first or last) page is removed
 * whenever a new page is added.
 *
 * @param <T> Generic type identifying the PagerListItem
 */
public class CachedPagerList<T extends PagerListItem> extends BidirectionalLinkedPagerList<T> {

    /**
     * Holds the current size of the PagerList.
     */
    private int currentSize;

    /**
     * Holds the max number of pages provided by the PagerList.
     */
    private final int maxCachedPages;

    /**
     * Constructor
     *
     * @throws IllegalArgumentException if maxCachedPages is not greater than 1
     */
    public CachedPagerList(int maxCachedPages) throws IllegalArgumentException {
        this(0, maxCachedPages);
    }

    /**
     * Constructor
     *
     * @throws IllegalArgumentException if maxCachedPages is not greater than 1
     */
    public CachedPagerList(int entriesOnPage, int maxCachedPages) throws IllegalArgumentException {
        super(entriesOnPage);
        if(maxCachedPages <= 1) {
            throw new IllegalArgumentException("maxCachedPages must be greater than 1");
        }
        this.maxCachedPages = maxCachedPages;
        currentSize = 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size() {
        // A counter is kept instead of walking the ring, so every path that adds or drops a page
        // must adjust it.
        return currentSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        super.clear();
        currentSize = 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addPage(int index, T[] values) {
        boolean result = super.addPage(index, values);
        // super returns true only when the target page had no first entry before, so adding to a
        // filled page leaves the count unchanged.
        if(result) {
            currentSize++;
            // Runs after the increment, so the limit check sees the new page.
            removeLastPageIfNeed(index);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean addPage(int index, T value) {
        boolean result = super.addPage(index, value);
        if(result) {
            currentSize++;
            removeLastPageIfNeed(index);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean removePage(Page targetPage) {
        boolean result = super.removePage(targetPage);
        if(result) {
            currentSize--;
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean destroyPage(Page targetPage) {
        boolean result = super.destroyPage(targetPage);
        // destroyPage is also reached from moveToNextEntry while entries shift during removeEntry,
        // so the count drops there too.
        if(result) {
            currentSize--;
        }
        return result;
    }

    /**
     * If the number of pages is exceeded after an addPage-method has been
     * performed, this method removes the first or last page, depending on the incoming #addPage-index
     * and current page.
     * <ol>
     *     <li>If the index is higher than the index of the current page, the first page will be removed</li>
     *     <li>If the index is lower than the index of the current page, the last page will be removed</li>
     * </ol>
     * @param index the index of the page the new entries were added to
     *       by {@link #addPage(int, PagerListItem)}
     *       or {@link #addPage(int, PagerListItem[])}.
     */
    protected void removeLastPageIfNeed(int index) {
        // For example, with maxCachedPages 3, pages 0, 1, 2 and current 1, adding page 3 gives 4
        // pages and removes page 0.
        if(currentSize > maxCachedPages) {
            /**
             * Determining the page which needs to be removed.
             * If the page with pageindex m has been added regarding currentPage with pageindex n:
             *
             *       m > n means -> remove firstPage, unless it is the currentPage
             *       m < n means, same thing in opposite direction. -> remove lastPage, unless it is the currentPage
             */
            Page deletePage = null;
            if(currentPage.index < index && currentPage != headPage.next) {
                deletePage = headPage.next;
            } else if(currentPage.index > index && currentPage != headPage.prev) {
                deletePage = headPage.prev;
            }
            // If index equals the current page's index, or the outer page is current, deletePage
            // stays null and nothing is removed, leaving the count above the limit.
            removePage(deletePage);
        }
    }
}
