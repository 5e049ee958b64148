package de.elvetec.deerberg_shopping_app.utils.list;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Provides an unlimited quantity of pages containing value items of the generic type.
 * The Pages and their Entries are bidirectional linked. Every Page refers to its first Entry;
 * the Entries of a Page reach up to the first Entry of the next Page.
 * Searches for a page or an entry start at the current page and move outwards in both
 * directions, so requests near the recently used page need only a few iterations.
 *
 * Note: The headPage doesn't keep any entries, its firstEntry is the headEntry.
 */
public class BidirectionalLinkedPagerList<T extends PagerListItem> implements Serializable {

    /**
     * The head page.
     */
    protected Page headPage;

    /**
     * The head entry, closing the ring of entries.
     */
    private Entry headEntry;

    /**
     * Reference to the current page.
     */
    protected Page currentPage;

    /**
     * Keeps the max. number of entries per page, 0 for no limitation.
     */
    private int entriesOnPage;

    /**
     * initiate list with no limitation of entries per page.
     */
    public BidirectionalLinkedPagerList() {
        this(0);
    }

    public BidirectionalLinkedPagerList(int entriesOnPage) {
        init(entriesOnPage);
    }

    /**
     * headEntry must exist before headPage, whose firstEntry points to it. Both start as rings
     * linked to themselves, so every walk ends on returning to a head.
     */
    private void init(int entriesOnPage) {
        headEntry = new Entry();
        headEntry.next = headEntry;
        headEntry.prev = headEntry;

        // Index -1 lies below every index addPage accepts, so the head page also serves as the
        // lower bound when new pages are placed.
        headPage = new Page(-1);
        headPage.next = headPage;
        headPage.prev = headPage;
        headPage.firstEntry = headEntry;
        currentPage = headPage;

        this.entriesOnPage = entriesOnPage;
    }

    /**
     * Returns the number of created pages.
     */
    public int size() {
        // Walks the whole page ring, so the cost grows with the number of pages; the head page is
        // not counted.
        int result = 0;
        Page tmp = headPage.next;
        while (tmp != headPage) {
            result++;
            tmp = tmp.next;
        }
        return result;
    }

    /**
     * Add value to the Page at the given index.
     */
    public boolean addPage(int index, T value) {
        boolean result = false;
        // Negative indices are refused because -1 belongs to the head page.
        if (index >= 0 && value != null) {
            Entry newEntry = new Entry(value);
            result = addPage(index, newEntry, newEntry);
        }
        return result;
    }

    /**
     * Adds an array of values to the Page at the given index.
     */
    public boolean addPage(int index, T[] values) {
        boolean result = false;
        if (index >= 0 && values != null) {
            Entry firstNewEntry = null;
            Entry lastEntry = null;
            // With a page limit, surplus values are dropped: entriesOnPage 20 and 25 values keep
            // the first 20. An empty array leaves both chain ends null.
            int maxEntriesForValues = (entriesOnPage > 0 ? Math.min(entriesOnPage, values.length) : values.length);
            Entry newEntry;
            for (int k = 0; k < maxEntriesForValues; k++) {
                // Each entry is linked after the previous one; the chain's last next stays null
                // until the private addPage closes it into the ring.
                newEntry = new Entry(values[k], lastEntry);
                if (firstNewEntry == null) {
                    firstNewEntry = newEntry;
                }
                lastEntry = newEntry;
            }
            result = addPage(index, firstNewEntry, lastEntry);
        }
        return result;
    }

    /**
     * Links the entries from firstNewEntry to lastNewEntry in front of the first entry of the
     * next page and makes firstNewEntry the first entry of the page at the given index.
     *
     * @return true, if the page had no first entry before.
     */
    private boolean addPage(int index, Entry firstNewEntry, Entry lastNewEntry) {
        Page targetPage = findOrCreatePage(index);
        // True only when the page had no first entry before, which CachedPagerList uses to count
        // added pages.
        boolean result = targetPage.firstEntry == null;
        // The page's old entries are replaced, so they do not fall into the preceding page.
        targetPage.removeAllEntries();
        // New entries go right before the first entry of the next page that has one, or before
        // headEntry if none follows.
        Entry firstEntryInNextPage = targetPage.findFirstInNextPage();
        Entry lastEntryInTargetPage = firstEntryInNextPage.prev;

        // With no new entries the ring stays untouched, but firstEntry is still set to null below.
        if (firstNewEntry != null && lastNewEntry != null) {
            firstEntryInNextPage.prev = lastNewEntry;
            lastEntryInTargetPage.next = firstNewEntry;

            // linking between them doesn't require null-checks
            lastNewEntry.next = firstEntryInNextPage;
            firstNewEntry.prev = lastEntryInTargetPage;
        }

        targetPage.firstEntry = firstNewEntry;
        return result;
    }

    /**
     * Returns the first item of the page list at the given index, or null if the index isn't
     * containing a first entry.
     *
     * @param index of the page containing the first entry.
     */
    public T getFirstItem(int index) {
        T result = null;
        Page targetPage = findPage(index);
        if (targetPage != null) {
            result = (targetPage.firstEntry != null ? targetPage.firstEntry.value : null);
        }
        return result;
    }

    /**
     * Returns all entries of the page with the given index or null, if it doesn't exist.
     */
    public ArrayList<T> getItems(int index) {
        return getItemsOnPage(findPage(index));
    }

    protected ArrayList<T> getItemsOnPage(Page targetPage) {
        ArrayList<T> result = null;
        if (targetPage != null) {
            result = targetPage.getEntries();
        }

        // update the current page
        if (result != null) {
            currentPage = targetPage;
        }

        return result;
    }

    public int getLastPageIndex() {
        // Pages stay in ascending index order, so the head's predecessor has the highest index; an
        // empty list yields the head's -1.
        return headPage.prev.index;
    }

    public boolean removePage(int index) {
        return removePage(findPage(index));
    }

    protected boolean removePage(Page targetPage) {
        boolean removed = false;
        // The head page is never removed; the page's entries are destroyed together with it.
        // currentPage moves back first, as in destroyPage.
        if (targetPage != null && targetPage != headPage) {
            if (targetPage == currentPage) {
                currentPage = targetPage.prev;
            }
            targetPage.remove();
            removed = true;
        }
        return removed;
    }

    protected boolean destroyPage(Page targetPage) {
        boolean result = false;
        if (targetPage != headPage) {
            // currentPage moves back before destroy clears the page's links. The entries stay in
            // the ring and fall into the preceding page's range.
            if (targetPage == currentPage) {
                currentPage = targetPage.prev;
            }
            targetPage.destroy();
            result = true;
        }
        return result;
    }

    /**
     * Removes the entry with given key from the PagerList.
     * If the key exists, the method returns true, otherwise false.
     *
     * @param key, key referring to the Entry by calling #getKey();
     * @return returns true if the key has been found, false otherwise.
     */
    public boolean removeEntry(Object key) {
        Page targetEntryPage = findPageWithEntry(key);
        return (targetEntryPage != null && removeEntry(targetEntryPage, key));

    }

    /**
     * Removes an entry with given id from the currentPage.
     * @param key
     * @return true, if the entry has been removed, false otherwise.
     * @Deprecated This method only removes from the current-page.
     */
    @Deprecated
    public boolean removeEntryFromCurrentPage(Object key) {
        return removeEntry(currentPage, key);
    }

    /**
     * Removes the existing entry with id of the desired key and pageindex from this List.
     * If the key cannot be found or the page is not referred by this Instance, false is returned.
     * If the key was found it has been removed and true is returned.
     *
     * @param pageIndex Index of the page which should contain the entry.
     * @param key       referencing to the entry, in specifically calling #getKey() on the entry.
     * @return Returns true, if the desired and existing entry has been removed, false otherwise.
     */
    public boolean removeEntry(int pageIndex, Object key) {
        Page targetEntryPage = findPage(pageIndex);
        return targetEntryPage != null ? removeEntry(targetEntryPage, key) : false;
    }

    /**
     * Removes an entry with the given key from given page, depending on the Entries' key returned
     * by Entry#getKey();
     *
     * @return boolean. True, if the entry has been removed, false otherwise.
     */
    private boolean removeEntry(Page page, Object key) {
        boolean result = false;
        Entry targetEntry = page.findEntry(key);

        if (targetEntry != null) {
            boolean moveResult = true;
            // move the first entries of the affected pages on to their next entry
            Page tmp = (page.firstEntry == targetEntry ? page : page.next);
            Page nextTmp;
            while (moveResult) {
                // The next page is read before the move because destroyPage may clear tmp's links;
                // the loop ends when the head page returns false.
                nextTmp = tmp.next;
                moveResult = tmp.moveToNextEntry();
                tmp = nextTmp;
            }
            // Unlinked only after the moves, since moveToNextEntry reads firstEntry.next, which
            // destroy sets to null.
            targetEntry.remove();
            result = true;
        }

        return result;
    }

    public void clear() {
        Page tmp = headPage.next;
        // Page.remove returns the following page; on an empty list the head returns itself and the
        // loop ends after one pass.
        do {
            tmp = tmp.remove();
        } while (tmp != headPage);
        // All former pages are unlinked, so the head becomes current.
        currentPage = headPage;
    }

    public boolean containsPage(int index) {
        return findPage(index) != null;
    }

    private Page findPage(int index) {
        Page result = findPageFromNearest(index);

        if (result == null) {
            /**
             * Not in the nearest pages. Let's search for the page.
             */
            Page startPage = currentPage.prev;
            Page tmp = currentPage;
            do {
                tmp = tmp.next;
                if (tmp.index == index) {
                    result = tmp;
                    break;
                }
            } while (tmp != startPage);
        }

        return result;
    }

    /**
     * If the searched page is within 1 distance of the currentPage, this method returns it.
     * Otherwise null will be returned.
     */
    private Page findPageFromNearest(int index) {
        Page result = null;
        if (currentPage.index == index) {
            result = currentPage;
        } else if (currentPage.next != null && currentPage.next.index == index) {
            result = currentPage.next;
        } else if (currentPage.prev != null && currentPage.prev.index == index) {
            result = currentPage.prev;
        }
        return result;
    }

    /**
     * Finds and returns the Page with requested index.
     * If the page isn't found, a new page is created and linked with its previous page and
     * next page {@link Page#prev} {@link Page#next}.
     * If no neighbouring pages can be found, the new page is linked with the {@link #headPage}.
     *
     * @return The found or created page of the queue.
     */
    private Page findOrCreatePage(int index) {
        Page result = null;
        // Fast path: no page can exist strictly between currentPage.prev and currentPage because
        // pages are sorted. The head's -1 lets any index below the first page's index pass.
        Page lastStartPage = currentPage.prev;
        Page nextStartPage = currentPage;

        /**
         * Check if we need to place the new Page between the currentPage and its previous page,
         * and therefore don't need to search for them all.
         */
        if (nextStartPage != headPage
                && lastStartPage.index < index && nextStartPage.index > index) {
            result = new Page(index, lastStartPage, nextStartPage);
        }

        /**
         * Otherwise search outwards from the currentPage in both directions for the page or the
         * gap it belongs into, until the {@link #headPage} is reached on both sides.
         */
        if (result == null) {
            // Each round checks both sides for an equal index, then for a gap, then steps outward.
            // For pages 2, 5, 9 with current 5 and index 7, the gap after 5 takes the new page.
            while (nextStartPage != headPage || lastStartPage != headPage) {
                if (lastStartPage != headPage && lastStartPage.index == index) {
                    result = lastStartPage;
                    break;

                }
                else if (nextStartPage != headPage && nextStartPage.index == index) {
                    result = nextStartPage;
                    break;

                }
                else if (lastStartPage != headPage && (lastStartPage.prev == headPage || lastStartPage.prev.index < index)
                        && lastStartPage.index > index) {
                    result = new Page(index, lastStartPage.prev, lastStartPage);
                    break;

                }
                else if (nextStartPage != headPage && (nextStartPage.next == headPage || nextStartPage.next.index > index)
                        && nextStartPage.index < index) {
                    result = new Page(index, nextStartPage, nextStartPage.next);
                    break;
                }
                if (nextStartPage != headPage) {
                    nextStartPage = nextStartPage.next;
                }
                if (lastStartPage != headPage) {
                    lastStartPage = lastStartPage.prev;
                }
            }
        }

        // Only an index above every page is left, while currentPage is the head: the new page
        // goes after the last page, which on an empty list is the head itself.
        if (result == null) {
            result = new Page(index, headPage.prev, headPage);
        }

        return result;
    }

    private Page findPageWithEntry(Object entryKey) {
        Page result = null;
        Page lastPage = currentPage.prev;
        Page nextPage = currentPage;

        while (lastPage != headPage || nextPage != headPage) {
            // The earlier side is checked first in each round, so with equal keys on two pages the
            // result depends on currentPage.
            if (lastPage != headPage && lastPage.findEntry(entryKey) != null) {
                result = lastPage;
                break;
            }
            else if (nextPage != headPage && nextPage.findEntry(entryKey) != null) {
                result = nextPage;
                break;

            }

            if (nextPage != headPage) {
                nextPage = nextPage.next;
            }

            if (lastPage != headPage) {
                lastPage = lastPage.prev;
            }
        }

        return result;
    }

    protected class Page implements Serializable {

        final int index;
        Page next;
        Page prev;
        Entry firstEntry;

        private Page(int index) {
            this(index, null, null);
        }

        /**
         * Links itself between prev and next; only the head page is built without neighbours.
         */
        private Page(int index, Page prev, Page next) {
            this.index = index;
            this.next = next;
            this.prev = prev;
            if (next != null) {
                next.prev = this;
            }
            if (prev != null) {
                prev.next = this;
            }
        }

        public void removeAllEntries() {
            if (this != headPage && firstEntry != null) {
                Entry lastEntry;
                Entry nextFirstEntry;

                // The page's entries run from firstEntry up to the next page's first entry;
                // lastEntry is the entry before this page.
                nextFirstEntry = findFirstInNextPage();
                lastEntry = firstEntry.prev;

                // cut out the entries between the firstEntry and the first entry of the next page
                // by connecting the two remaining parts.
                nextFirstEntry.prev = lastEntry;
                lastEntry.next = nextFirstEntry;

                Entry tmp = firstEntry;
                while (tmp != nextFirstEntry) {
                    // Each destroy unlinks one entry, clears it and returns its successor.
                    tmp = tmp.destroy();
                }
            }
        }

        public Page remove() {
            Page result;
            if (this != headPage) {
                removeAllEntries();
                // Returns the next page so clear() can walk on; the head page returns itself.
                result = destroy();
            } else {
                result = headPage;
            }
            return result;
        }

        private Page destroy() {
            Page result;
            if (this != headPage) {
                // Entries are left in the ring, so they count toward the preceding page with a
                // first entry.
                result = next;
                next.prev = prev;
                prev.next = next;
                next = null;
                prev = null;
                firstEntry = null;
            } else {
                result = headPage;
            }
            return result;
        }

        public Entry findEntry(Object key) {
            Entry result = null;
            // The head page keeps no entries; its firstEntry is the headEntry, which has no key.
            if (this != headPage && firstEntry != null) {
                Entry endsHere = findFirstInNextPage();
                Entry tmpEntry = firstEntry;
                do {
                    // The boundary check comes first, so the next page's first entry is never
                    // compared.
                    if (tmpEntry == endsHere || tmpEntry.getKey().equals(key)) {
                        break;
                    }
                    tmpEntry = tmpEntry.next;
                } while (true);
                if (tmpEntry != endsHere) {
                    result = tmpEntry;
                }
            }
            return result;
        }

        public ArrayList<T> getEntries() {
            ArrayList<T> items;
            if (this == headPage) {
                items = null;
            } else {
                // Capacity is the page limit, 0 when unlimited. A page without a first entry
                // yields an empty list, the head page null.
                items = new ArrayList<T>(entriesOnPage);
                if (firstEntry != null) {
                    Entry endingEntry = findFirstInNextPage();
                    Entry entry = firstEntry;
                    while (entry != endingEntry) {
                        items.add(entry.value);
                        entry = entry.next;
                    }
                }
            }
            return items;
        }

        /**
         * Moves the first entry of this page on to the next entry and destroys this page, if no
         * further entry exists.
         *
         * @return false for the head page, true otherwise.
         */
        public boolean moveToNextEntry() {
            boolean result;
            // Returning false only for the head page ends the shifting loop in removeEntry.
            if (this == headPage) {
                result = false;
            } else {
                // a page without own entry takes the first entry of the next page.
                if (firstEntry == null) {
                    if (next != headPage) {
                        firstEntry = next.firstEntry;
                    } else {
                        destroyPage(this);
                    }
                } else if (firstEntry.next == headEntry) {
                    destroyPage(this);
                } else {
                    // migrate to next entry
                    firstEntry = firstEntry.next;
                }
                result = true;
            }
            return result;
        }

        private Entry findFirstInNextPage() {
            // Skips pages without a first entry and stops at the head page at the latest, whose
            // firstEntry is headEntry.
            Page tmpPage = next;
            Entry result;
            do {
                result = tmpPage.firstEntry;
                tmpPage = tmpPage.next;
            } while (result == null);
            return result;
        }
    }

    private class Entry implements Serializable {

        T value;
        Entry next;
        Entry prev;

        private Entry() {
            this(null, null, null);
        }

        private Entry(T value) {
            this(value, null, null);
        }

        /**
         * Patches the neighbours to point at this entry; a null neighbour leaves that side open.
         */
        private Entry(T value, Entry prev, Entry next) {
            this.value = value;
            this.next = next;
            this.prev = prev;
            if (next != null) {
                next.prev = this;
            }
            if (prev != null) {
                prev.next = this;
            }
        }

        private Entry(T value, Entry prev) {
            this(value, prev, null);
        }

        public Object getKey() {
            return value == null ? null : value.getKey();
        }

        public Entry remove() {
            // headEntry is never unlinked, which keeps the ring closed.
            return this != headEntry ? destroy() : headEntry;
        }

        private Entry destroy() {
            Entry result;
            if (this != headEntry) {
                // Returns the successor so callers can keep walking after the links are cleared.
                result = next;
                next.prev = prev;
                prev.next = next;
                next = null;
                prev = null;
                value = null;
            } else {
                result = headEntry;
                // next and previous doesn't need to get a change
            }
            return result;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // No fields are written by default; only the page count, the limit and each page's items,
        // in order. Page indices are not stored.
        out.writeInt(size());
        out.writeInt(entriesOnPage);
        BidirectionalLinkedPagerList<T>.Page tmp = headPage.next;
        while (tmp != headPage) {
            out.writeObject(tmp.getEntries());
            tmp = tmp.next;
        }
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        int size = in.readInt();
        int entriesOnPage = in.readInt();

        // init rebuilds the head page and head entry, which are not part of the stream.
        init(entriesOnPage);

        ArrayList<T> tmp;
        // Pages are re-added at consecutive indices, so pages 2, 5, 9 come back as 0, 1, 2. An
        // empty item list recreates a page without entries.
        for (int k = 0; k < size; k++) {
            tmp = (ArrayList<T>) in.readObject();
            addPage(k, (T[]) tmp.toArray(new PagerListItem[tmp.size()]));
        }
    }
}
