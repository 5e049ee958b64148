package de.elvetec.deerberg_shopping_app.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.elvetec.deerberg_shopping_app.ui.fragments.ProductAggregatorFragment;
import de.elvetec.deerberg_shopping_app.utils.list.BidirectionalLinkedPagerList;
import de.elvetec.deerberg_shopping_app.utils.list.CachedPagerList;
import de.elvetec.deerberg_shopping_app.utils.list.PagerListItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pager adapter, that should be used everywhere, where a product list must be implemented (like shop overview
 * screen).
 */
public abstract class ProductAggregatorPagerAdapter<T extends PagerListItem> extends FragmentStatePagerAdapter
        implements ProductAggregatorAdapter<T>, WithOnDataSetChangedListenerAdapter, Serializable
{

    /**
     * The listeners are not serialized. After deserialization they are null and must be set again.
     */
    protected transient OnNeedLoadPageListener onNeedLoadPageListener;
    protected transient OnRemoveEntryListener  onRemoveEntryListener;
    private transient OnDataSetChangedListener onDataSetChangedListener;

    private int                                maxInItem;
    /**
     * Starts with one page before any data, which isFakeCount reports as fake.
     */
    private int                                count            = 1;

    protected BidirectionalLinkedPagerList<T>    content;

    protected boolean                                refreshPositions = false;

    /**
     * Constructor
     * 
     * @param fragmentManager
     *          Manager for fragment implementations
     * @param maxItems
     *          Maximum numbers of items on one page item
     * @param maxPages
     *          Maximum of cached pages; values below 2 use a list without cache limit
     */
    public ProductAggregatorPagerAdapter(FragmentManager fragmentManager, int maxItems, int maxPages)
    {
        super(fragmentManager);
        maxInItem = maxItems;
        if(maxPages > 1)
        {
            content = new CachedPagerList<T>(maxItems, maxPages);
        }
        else
        {
            content = new BidirectionalLinkedPagerList<T>(maxItems);
        }
    }

    /**
     * Constructor
     * 
     * @param fragmentManager
     *          Manager for fragment implementations
     * @param maxItems
     *          Maximum numbers of items on one page item
     */
    public ProductAggregatorPagerAdapter(FragmentManager fragmentManager, int maxItems)
    {
        this(fragmentManager, maxItems, 0);
    }

    public void addContent(T[] products, int position, int totalEntries)
    {
        // Unlike the list adapter, count here is not limited by the loaded pages; every page of
        // the total is advertised at once.
        setTotalItems(totalEntries);
        content.addPage(position, products);
        notifyDataSetChanged();
    }

    @Override
    public void setTotalItems(int totalItems)
    {
        if (totalItems >= 0)
        {
            // The page count rounds up: 20 items with 8 per page give 3, and 16 give 2. A negative
            // total is ignored, 0 gives no pages, and maxInItem 0 throws ArithmeticException.
            count = (totalItems / maxInItem) + (totalItems % maxInItem == 0 ? 0 : 1);
        }
    }

    /**
     * Removes all loaded content
     */
    public void clearContent()
    {
        clearContent(1);
    }

    @Override
    public void clearContent(int retainItems)
    {
        content.clear();
        // At least one page is kept, so retainItems 0 still gives count 1.
        this.setTotalItems(retainItems < 1 ? 1 : retainItems);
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
    public void setOnDataSetChangedListener(OnDataSetChangedListener listener)
    {
        onDataSetChangedListener = listener;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        if (onDataSetChangedListener != null)
        {
            onDataSetChangedListener.onDataSetChanged();
        }
        // The flag is reset only after super.notifyDataSetChanged has asked ViewPager for every
        // item position. A single notify therefore rebuilds all pages after a removal.
        refreshPositions = false;
    }

    @Override
    public boolean isFakeCount()
    {
        // The count is fake while pages are advertised but none has been loaded.
        return count > 0 && content.getLastPageIndex() < 0;
    }

    @Override
    public int getCount()
    {
        return count;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes ViewPager drop the fragment and call getItem again. This replaces
        // placeholder pages once their data has been added.
        int position = POSITION_NONE;

        if (!refreshPositions)
        {
            ProductAggregatorFragment f = (ProductAggregatorFragment) object;
            position = f.getPosition();
            // page not loaded or fragment without products
            position = !content.containsPage(position) || f.getProductsCount() <= 0 ? POSITION_NONE
                                                                       : position;
        }

        return position;
    }

    /**
     * Getting content of a page to show in the pager. Requests loading of the page, if it is not available.
     * 
     * @param position
     *          Index of the page
     * @return the page content or {@code null}, if the page is not loaded
     */
    private ArrayList<T> getPageContent(int position)
    {
        // A null page is passed on to createFragment as it is. The load listener is expected to
        // call addContent, after which getItemPosition replaces that fragment.
        ArrayList<T> list = content.getItems(position);
        if (list == null && onNeedLoadPageListener != null)
        {
            onNeedLoadPageListener.onNeedLoadPage(position);
        }
        return list;
    }

    /**
     * Create a fragment for a fragment pager view
     * 
     * @param position
     *          Fragment position index in the pager
     * @param pageData
     *          Data to present in the fragment
     * @return a fragment for presenting in the pager view
     */
    protected abstract ProductAggregatorFragment createFragment(int position, ArrayList<T> pageData);

    @Override
    public Fragment getItem(int position)
    {
        ArrayList<T> data = getPageContent(position);
        return createFragment(position, data);
    }

}
