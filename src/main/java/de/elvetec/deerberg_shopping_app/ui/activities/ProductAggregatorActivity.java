/*
 * Base activity for paged product lists: it holds the adapter, passes content to it and keeps the
 * empty view in sync after every change. It also records which page indices are loading, so that
 * the adapter's requests for a page already in flight are dropped. Subclasses fetch pages in
 * startLoadPage and call onLoadStart and onLoadStop around each load. They also remove entries
 * from their own storage and report the new total.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.widget.Toast;

import de.elvetec.deerberg_shopping_app.ui.adapters.ProductAggregatorAdapter;
import de.elvetec.deerberg_shopping_app.utils.list.PagerListItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ProductAggregatorActivity<T extends PagerListItem> extends BaseActivity implements ProductAggregatorAdapter.OnNeedLoadPageListener, ProductAggregatorAdapter.OnRemoveEntryListener {

    private ProductAggregatorAdapter adapter;
    /**
     * Indices of pages whose load has started and not yet stopped. Each index appears at most
     * once.
     */
    private volatile List<Integer> loadStarted = new ArrayList<Integer>(3);
    
    protected void setAdapter(ProductAggregatorAdapter adapter) {
        setAdapter(adapter, true, true);
    }
    
    /**
     * setAdapter must be called before addContent, clearContent or notifyDataSetChanged, or they
     * throw IllegalStateException.
     */
    protected void setAdapter(ProductAggregatorAdapter adapter, boolean isOnNeedLoadPageFireable, boolean isOnRemoveEntryFireable) {
        this.adapter = adapter;
        if(this.adapter != null) {
            if(isOnNeedLoadPageFireable) {
                adapter.setOnNeedLoadPageListener(this);
            }
            if(isOnRemoveEntryFireable) {
                adapter.setOnRemoveEntryListener(this);
            }
        }
    }
    
    protected void addContent(T[] elements, int loadedPageNumber, int totalItems) {
        if(adapter == null) {
            throw new IllegalStateException("You must set adapter first!");
        }
        adapter.addContent(elements, loadedPageNumber, totalItems);
        refreshEmptyView(adapter.getCount() == 0);
    }
    
    protected void clearContent() {
        clearContent(0);
    }
    
    protected void clearContent(int newTotalItemsCount) {
        if(adapter == null) {
            throw new IllegalStateException("You must set adapter first!");
        }
        adapter.clearContent(newTotalItemsCount);
        refreshEmptyView(adapter.getCount() == 0);
    }
    
    protected void notifyDataSetChanged() {
        if(adapter == null) {
            throw new IllegalStateException("You must set adapter first!");
        }
        adapter.notifyDataSetChanged();
        refreshEmptyView(adapter.getCount() == 0);
    }
    
    protected void onLoadStart(int pageNumber) {
        if(!loadStarted.contains(pageNumber)) {
            loadStarted.add(pageNumber);
        }
    }
    
    protected void onLoadStop(int pageNumber) {
        if(loadStarted.contains(pageNumber)) {
            // The cast makes this remove the value, not the element at position pageNumber.
            loadStarted.remove((Integer) pageNumber);
        }
    }

    @Override
    public final void onNeedLoadPage(int page) {
        // A page already being loaded is not requested a second time.
        if(!loadStarted.contains(page)) {
            startLoadPage(page);
        }
    }

    /**
     * Starts loading the page with the given index.
     */
    protected abstract void startLoadPage(int page);

    @Override
    public final void onRemoveEntry(String externalId) {
        // The subclass deletes the entry and returns the new total, which the adapter needs in
        // order to lay out its pages.
        int totalItemsCount = removeEntry(externalId);
        adapter.setTotalItems(totalItemsCount);
        refreshEmptyView(adapter.getCount() == 0);
    }

    protected abstract int removeEntry(String externalId);
    
    protected abstract void refreshEmptyView(boolean isEmpty);
    
    protected void showAlert(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
