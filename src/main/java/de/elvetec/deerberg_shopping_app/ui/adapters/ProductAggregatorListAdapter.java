package de.elvetec.deerberg_shopping_app.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.elvetec.deerberg_shopping_app.utils.list.BidirectionalLinkedPagerList;
import de.elvetec.deerberg_shopping_app.utils.list.CachedPagerList;
import de.elvetec.deerberg_shopping_app.utils.list.PagerListItem;

import java.util.ArrayList;

/**
 * List adapter aggregation products
 */
public abstract class ProductAggregatorListAdapter<T extends PagerListItem> extends
        BaseAdapter implements ProductAggregatorAdapter<T>
{

    private int                                maxInItem;
    private int                                realCount; // the real count of pages
    private int                                count;     // the count of loadable pages
    private int                                totalEntries;
    protected OnNeedLoadPageListener onNeedLoadPageListener;
    protected OnRemoveEntryListener  onRemoveEntryListener;

    protected final BidirectionalLinkedPagerList<T>    content;

    /**
     * Constructor
     * 
     * @param maxCountInItem
     *          Maximum number of content items on one page item
     */
    public ProductAggregatorListAdapter(int maxCountInItem)
    {
        this(maxCountInItem, 0);
    }

    /**
     * Constructor
     * 
     * @param maxCountInItem
     *          Maximum number of content items on one page item
     * @param maxPagesInCache
     *          maximum cache size for content pages
     */
    public ProductAggregatorListAdapter(int maxCountInItem, int maxPagesInCache)
    {
        maxInItem = maxCountInItem;
        totalEntries = 0;
        // One page is shown before any data arrives.
        count = 1;
        // Only a limit above 1 uses a cache; 0 and 1 give an unlimited list.
        if(maxPagesInCache > 1)
        {
            content = new CachedPagerList<T>(maxCountInItem, maxPagesInCache);
        }
        else
        {
            content = new BidirectionalLinkedPagerList<T>(maxCountInItem);
        }
    }

    @Override
    public void addContent(T[] products, int position, int totalEntries)
    {
        // The page is added before the counts are recomputed, because count depends on the last
        // loaded page index.
        content.addPage(position, products);
        setTotalItems(totalEntries);
        notifyDataSetChanged();
    }

    /**
     * @see ProductAggregatorAdapter#setTotalItems(int)
     */
    public void setTotalItems(int totalEntries)
    {
        // A negative total keeps the previous total but still recomputes both counts. realCount
        // rounds up: 13 entries with 6 per item give 3. count allows at most one page beyond the
        // last loaded one. With only page 0 loaded, that is min(3, 2) = 2, and reaching page 1
        // triggers its load. maxInItem 0 throws ArithmeticException.
        int entriesNum = totalEntries >= 0 ? totalEntries : this.totalEntries;
        realCount = entriesNum / maxInItem + (entriesNum % maxInItem == 0 ? 0 : 1);
        count = Math.min(realCount, content.getLastPageIndex() + 2);
        if (totalEntries >= 0)
        {
            this.totalEntries = totalEntries;
        }
    }

    public void clearContent()
    {
        clearContent(1);
    }

    /**
     * Be careful, using this method as a feature. First number (if it is for example a cache size) is used for
     * removing old entries in cache by data adding, but pager starts to fill cached pages with cache size
     * requested (on demand) pages. So it is not possible to determine, what page is to be removed by second
     * of in-cache's page change, because the cached page you intent to remove is by active usage not requested
     * but removed. You must set a number of entries to show, after {@link #clearContent()} called.
     * 
     * @param retainEntries
     *          The minimum of entries to show. If {@code retainEntries < 1} then one entry will be retained.
     */
    public void clearContent(int retainEntries)
    {
        content.clear();
        // At least one entry is kept, so retainEntries 0 becomes 1.
        this.setTotalItems(retainEntries < 1 ? 1 : retainEntries);
        notifyDataSetChanged();
    }

    @Override
    public void setOnNeedLoadPageListener(OnNeedLoadPageListener listener)
    {
        onNeedLoadPageListener = listener;
    }

    @Override
    public void setOnRemoveEntryListener(OnRemoveEntryListener listener)
    {
        onRemoveEntryListener = listener;
    }

    @Override
    public int getCount()
    {
        return count;
    }

    /**
     * Return the 'correct' size of the underlying data set. This value may differ from getCount() if the
     * adapter fakes the count.
     * 
     * @return the 'correct' size of the underlying data set
     */
    public int getRealCount()
    {
        return realCount;
    }

    @Override
    public Object getItem(int position)
    {
        ArrayList<T> pageContent = content.getItems(position);
        if (pageContent == null && onNeedLoadPageListener != null)
        {
            // A missing page requests its load and returns null, so getView must handle a null
            // item.
            onNeedLoadPageListener.onNeedLoadPage(position);
        }
        return pageContent == null ? null : pageContent.toArray();
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, and hasStableIds reports false.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public boolean isEnabled(int position)
    {
        // No row is clickable or selectable.
        return false;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

}
