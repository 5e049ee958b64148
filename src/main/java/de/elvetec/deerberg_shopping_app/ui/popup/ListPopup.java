package de.elvetec.deerberg_shopping_app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import de.elvetec.deerberg_shopping_app.R;

import java.util.List;

/**
 * Base for popups that show a list of items under an anchor view through a ListView adapter. The
 * adapter reads the content field on each call, so setContent swaps the items and refreshes the
 * list. A click goes to the subclass's onItemClick(int), and the popup is dismissed when that
 * returns true.
 */
public abstract class ListPopup<T> extends BetterPopupWindow implements AdapterView.OnItemClickListener {
    public static final String TAG = ListPopup.class.getSimpleName();
    private ListView list;
    private List<T> content;

    public ListPopup(View view, List<T> content) {
        super(view);

        if (content == null) {
            throw new IllegalArgumentException("Content can't be null");
        }

        // init uses list, so onCreate must already have found the ListView by the time this
        // constructor body runs.
        init(content);
    }

    @Override
    protected void onCreate() {
        View root = createContentView();

        list = (ListView) root.findViewById(android.R.id.list);

        if (list == null) {
            // Subclasses that override createContentView must keep a ListView with this id in
            // their layout.
            throw new IllegalStateException("Content view must include android.R.id.list");
        }

        setContentView(root);
    }

    private void init(List<T> content) {
        this.content = content;
        list.setAdapter(new PopupListAdapter(getContext()));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int item, long l) {
        // True means the click ended the interaction, and false keeps the popup open, for example
        // for tree navigation.
        if (onItemClick(item)) {
            dismiss();
        }
    }

    protected abstract boolean onItemClick(int item);

    protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.component_popup_simple_list, null);
    }

    /**
     * Replaces the list wholesale. The existing adapter picks up the new list because it reads
     * this field on each call.
     */
    protected void setContent(List<T> content) {
        this.content = content;
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
    }


    protected Context getContext() {
        return anchor.getContext();
    }

    protected T getItem(int position) {
        return content.get(position);
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);

    private class PopupListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        private PopupListAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return content.size();
        }

        @Override
        public T getItem(int i) {
            return content.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id, since the items carry no ids of their own.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            return ListPopup.this.getItemView(i, convertView, viewGroup, inflater);
        }
    }
}
