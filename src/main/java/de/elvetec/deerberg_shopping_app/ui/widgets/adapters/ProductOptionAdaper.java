/*
 * Lets a spinner show a list of Option objects by name: ArrayAdapter recycles the views, and each
 * option's getName replaces the text the base class binds.
 */
package de.elvetec.deerberg_shopping_app.ui.widgets.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.local.beans.Option;

import java.util.List;

/**
 * Spinner adapter showing the names of colour or size options; positions are list indices.
 */
public class ProductOptionAdaper extends ArrayAdapter<Option> {

    public ProductOptionAdaper(Context context, List<Option> options) {
        // The layout's root must be a TextView, since setName casts the view to one.
        super(context, R.layout.list_item_quantity, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class first fills in the item's toString, and setName then overwrites it.
        return setName(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setName(position, super.getDropDownView(position, convertView, parent));
    }

    private View setName(int position, View view) {
        ((TextView) view).setText(getItem(position).getName());
        return view;
    }
}
