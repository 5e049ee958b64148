/*
 * Lets the user browse a tree of Filter objects level by level and pick one. Each level's list
 * starts with an "all" row at position 0. That row holds the level's parent filter, or a
 * placeholder Filter with a null id at the top level. Clicking a row with children descends into
 * it and pushes it on enterTree, which holds the entered filters from top down. Any other click
 * reports the filter to the listener and closes the popup. The back button pops one level, or
 * dismisses the popup when already at the top.
 */
package de.elvetec.deerberg_shopping_app.ui.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.local.beans.Filter;
import de.elvetec.deerberg_shopping_app.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterPopup extends ListPopup<Filter> {

    /**
     * Path of entered filters from the top level down. The last element is the filter whose
     * children are shown, and an empty list means the initial content is shown.
     */
    private final List<Filter> enterTree = new ArrayList<>(3);
    private final List<Filter> initialContent;
    private final String initialTitle;
    private final String allText;
    /**
     * These fields are assigned in createContentView while the superclass constructor runs. They
     * must have no initializer, because an initializer would run afterwards and overwrite them.
     */
    private TextView title;
    private Button button;
    private OnFilterSelectedListener listener;

    public FilterPopup(View view, List<Filter> content, String title, String allText, String backText) {
        // The content is prefixed with the top-level "all" placeholder before it reaches
        // ListPopup.
        super(view, addAllElement(content, null));

        this.initialContent = content;
        this.initialTitle = title;
        this.allText = allText;

        setupTitle(initialTitle);
        setupButton(backText);
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.component_popup_filter, null);

        title = (TextView) root.findViewById(R.id.filter_title);
        button = (Button) root.findViewById(R.id.filter_button_back);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackButtonClick();
            }
        });

        return root;
    }

    @Override
    public void showLikePopDownMenu() {
        showLikePopDownMenu(0, 0);
    }

    @Override
    public void showLikePopDownMenu(int xoffset, int yoffset) {
        // Makes the popup exactly as wide as its anchor view.
        super.showLikePopDownMenu(xoffset, yoffset, anchor.getMeasuredWidth());
    }

    protected void setupTitle(String titleStr) {
        title.setVisibility(View.VISIBLE);
        title.setText(titleStr);
    }

    protected void setupButton(String buttonText) {
        button.setVisibility(View.VISIBLE);
        button.setText(buttonText);
    }

    /**
     * Opens the popup at the level of the given filter. A leaf shows its parent's level, and a
     * filter with children shows its own. The walk up the tree stops at a null parent or a parent
     * with a null id. Example: leaf C under B under A under a root with a null id gives a title of
     * B, content of [B, B's children] and an enterTree of [A, B].
     */
    public void setCurrentFilter(Filter current) {
        if (current != null) {
            Filter filter = current;
            if (current.getChildren() == null || current.getChildren().isEmpty()) {
                filter = current.getParent();
            }

            if (filter != null && filter.getId() != null) {
                setupTitle(filter.getName());
                setContent(addAllElement(filter.getChildren(), filter));

                enterTree.clear();

                while (filter != null && filter.getId() != null) {
                    enterTree.add(0, filter);
                    filter = filter.getParent();
                }
            }
        }
    }

    @Override
    protected boolean onItemClick(int position) {
        boolean close = false;

        Filter filter = getItem(position);
        // Position 0 is the "all" row, so it is always selected, never entered, even when its
        // filter has children.
        if (position > 0 && filter.getChildren() != null && filter.getChildren().size() > 0) {
            enterTree.add(filter);

            setupTitle(filter.getName());
            setContent(addAllElement(filter.getChildren(), filter));

        } else {
            if (listener != null) {
                // Picking position 0 reports the level's parent filter, or the null-id placeholder
                // at the top.
                listener.onFilterSelected(filter);
            }
            close = true;

        }

        return close;
    }

    private void onBackButtonClick() {
        if (enterTree.isEmpty()) {
            dismiss();
        } else {
            // Drops the current level and then shows the new last entry, or the initial content
            // and title when nothing is left.
            enterTree.remove(enterTree.size() - 1);
            if (enterTree.isEmpty()) {
                setupTitle(initialTitle);
                setContent(addAllElement(initialContent, null));
            } else {
                Filter f = enterTree.get(enterTree.size() - 1);
                setupTitle(f.getName());
                setContent(addAllElement(f.getChildren(), f));
            }
        }
    }

    /**
     * Returns a copy, so the caller's list is not changed. Example: children [x, y] with parent p
     * give [p, x, y]. With a null parent, a new Filter with a null id is put first instead.
     */
    private static List<Filter> addAllElement(List<Filter> list, Filter parent) {
        List<Filter> result = new ArrayList<>(list);

        if (parent == null) {
            parent = new Filter();
            parent.setId(null);
        }

        result.add(0, parent);

        return result;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ViewHolder holder;
        View result;
        if (convertView == null) {
            result = inflater.inflate(R.layout.list_item_filter, parent, false);

            holder = new ViewHolder();
            holder.text = (TextView) result.findViewById(R.id.filter_text);
            holder.count = (TextView) result.findViewById(R.id.filter_count);
            holder.arrow = (ImageView) result.findViewById(R.id.filter_arrow);
            holder.image = (ImageView) result.findViewById(R.id.filter_image);
            result.setTag(holder);
        } else {
            result = convertView;
            holder = (ViewHolder) result.getTag();
        }

        Filter filter = getItem(position);

        // Row 0 and any filter with a null id show allText with no count, arrow or image.
        // INVISIBLE keeps their space, while GONE removes the image.
        if (position > 0 && filter.getId() != null) {
            holder.text.setText(filter.getName());

            if ("2".equalsIgnoreCase(filter.getRootId()) && filter.getImage() != null) {
                holder.image.setVisibility(View.VISIBLE);
                MediaUtils.setFilterViewImage(holder.image, filter.getImage());
            } else {
                holder.image.setVisibility(View.GONE);
            }

            holder.count.setText(String.valueOf(filter.getCount()));
            holder.count.setVisibility(View.VISIBLE);

            // The arrow marks rows that can be entered, matching the condition that onItemClick
            // uses to descend.
            holder.arrow.setVisibility(filter.getChildren() != null && filter.getChildren().size() > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.text.setText(allText);
            holder.count.setVisibility(View.INVISIBLE);
            holder.arrow.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.GONE);
        }

        return result;
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(Filter filter);
    }

    class ViewHolder {
        TextView text;
        TextView count;
        ImageView arrow;
        ImageView image;
    }
}
