package de.elvetec.deerberg_shopping_app.ui.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.elvetec.deerberg_shopping_app.R;

import java.util.List;

/**
 * Shows each item's toString() as one text row. It reports the clicked position to an optional
 * listener and closes after every click.
 */
public class SimplePopup<T> extends ListPopup<T> {
    PopupItemClickListener itemClickListener = null;

    public SimplePopup(View anchor, List<T> initialContent) {
        super(anchor, initialContent);

    }

    public void setOnItemClickListener(PopupItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    protected boolean onItemClick(int item) {
        if (itemClickListener != null) {
            itemClickListener.onClick(item);
        }

        // Always true, so any click dismisses the popup, with or without a listener.
        return true;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // A new row is inflated on each call and convertView is not reused.
        TextView textView = (TextView) inflater.inflate(R.layout.list_item_simple, parent, false);
        textView.setText(getItem(position).toString());
        return textView;
    }

    public interface PopupItemClickListener {
        void onClick(int position);
    }
}
