package de.elvetec.deerberg_shopping_app.ui.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for fragment pager adapters
 * 
 * @param <T>
 *          data type from content
 */
public abstract class BasePagerAdapter<T> extends FragmentStatePagerAdapter implements WithOnDataSetChangedListenerAdapter
{
    private OnDataSetChangedListener   listener;
    protected final List<T> content = new ArrayList<T>();

    /**
     * Constructor
     * 
     * @param fm
     *          Fragment manager for fragment operations
     * @param content
     *          initial content items
     */
    public BasePagerAdapter(FragmentManager fm, List<T> content)
    {
        super(fm);
        // The items are copied at construction, so later changes to the caller's list are not seen
        // by the adapter. A null list throws.
        this.content.addAll(content);
    }

    @Override
    public int getCount()
    {
        return content.size();
    }

    @Override
    public void setOnDataSetChangedListener(OnDataSetChangedListener listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean isFakeCount()
    {
        // The count always equals the number of items.
        return false;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The listener is called only after the pager has been updated.
        super.notifyDataSetChanged();
        if (listener != null)
        {
            listener.onDataSetChanged();
        }
    }
}
