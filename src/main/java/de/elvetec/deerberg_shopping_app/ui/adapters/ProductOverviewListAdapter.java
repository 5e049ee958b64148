/*
 * Binds product rows for a list in which each row shows up to twice maxCountInLine products, split
 * into a top line and a bottom line of ProductView cells. Each row's data comes from getItem as an
 * object array. A null array shows a progress bar, an empty one hides the row's content, and
 * otherwise the cells are filled with products. When there is only one real row, getCount adds a
 * filler row. Its height comes from the list and header heights passed to setHeightParams and from
 * the height of the first row, which getView remembers when it binds position 0.
 */
package de.elvetec.deerberg_shopping_app.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.ui.ProductView;
import de.elvetec.deerberg_shopping_app.utils.ProductViewUtils;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import org.apache.log4j.Logger;

/**
 * An adapter for item aggregated products.
 * Provides all additional layout and events functions.
 *
 */
public class ProductOverviewListAdapter extends ProductAggregatorListAdapter<Product> {

    /**
     * This field contains our logger.
     */
    private final Logger logger = Logger.getLogger(ProductOverviewListAdapter.class);

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Cells per line. Each row holds maxInItem = 2 * maxInLine cells, so 3 per line gives 6 cells:
     * 0 to 2 in the top container and 3 to 5 in the bottom one.
     */
    private final int maxInLine;
    private final int maxInItem;

    /**
     * Either may stay null when settings are misconfigured, and is then passed on as null to
     * ProductViewUtils.updateProductView.
     */
    private String currency;
    private String removeImage;

    public ProductOverviewListAdapter(Activity context, int maxCountInLine) {
        super(maxCountInLine * 2, 10);
        this.context = context;
        maxInItem = maxCountInLine * 2;
        maxInLine = maxCountInLine;
        inflater = context.getLayoutInflater();

        try {
            currency = SettingsUtils.getAppCurrency();

            final String imgPath = SettingsUtils.getStringByAlias("Base.url.images");
            final String removeIcon = SettingsUtils.getStringByAlias("NotepadScreen.components.deleteProductButton.image");
            // The remove image is the image base URL followed by the delete button image path; if
            // either setting is missing, removeImage stays null.
            if (imgPath != null && removeIcon != null) {
                removeImage = imgPath.concat(removeIcon);
            }
        } catch (MisconfigurationException e) {
            // A misconfiguration does not stop construction: the user sees the message, and
            // whichever of currency and removeImage were not yet set stay null.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Whole list height params.
     */
    private int listHeight = 0;
    /**
     * Header view height param.
     */
    private int headerHeight = 0;

    /**
     * Setups whole list height params.
     *
     * @param listHeight   whole list height.
     * @param headerHeight header view height.
     */
    public void setHeightParams(int listHeight, int headerHeight) {
        // Negative inputs are stored as zero.
        this.listHeight = Math.max(0, listHeight);
        this.headerHeight = Math.max(0, headerHeight);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // A single real row gets one extra filler row, so the list reports 2 entries and getView
        // treats position 1 as the filler.
        if (count == 1 && getRealCount() == 1) {
            count = 2;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only for a new view; the cells created here are reused for every later
            // position bound to this recycled view.
            convertView = inflater.inflate(R.layout.component_product_overview_item, parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.top = (LinearLayout) convertView.findViewById(R.id.container_top);
            holder.bottom = (LinearLayout) convertView.findViewById(R.id.container_bottom);
            holder.views = new ProductView[maxInItem];
            for (int i = 0; i < maxInItem; i++) {
                holder.views[i] = new ProductView(context);
                // With maxInLine 3, indices 0 to 2 go to the top line and 3 to 5 to the bottom
                // line.
                if (i < maxInLine) {
                    holder.top.addView(holder.views[i]);
                } else {
                    holder.bottom.addView(holder.views[i]);
                }
            }

            holder.top.setWeightSum(maxInLine);
            holder.bottom.setWeightSum(maxInLine);
            convertView.setTag(holder);
        }
        if (convertView.getTag() != null) {
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            // Logs the view, tag and holder on every bind. It throws NullPointerException only if
            // one of them is null, which cannot happen here because the holder is the non-null
            // tag.
            logsDetails(convertView, holder);

            // Each item is an array of products; null and empty arrays are handled below as
            // loading and empty rows.
            Object[] objs = (Object[]) getItem(position);

            // Rows keep their natural height, also in a recycled filler view; the filler sets its own.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            if (position == 1 && getRealCount() == 1) {
                // Filler row: takes the list space left below the single real row.
                holder.progress.setVisibility(View.GONE);
                holder.top.setVisibility(View.GONE);
                holder.bottom.setVisibility(View.GONE);

                int newHeight = 0;
                // The filler relies on row 0 having been bound earlier, because firstView is set
                // only at the end of binding position 0. Without it, or with no products in row 0,
                // the filler gets height 0.
                if (firstView != null && firstViewItemsCount > 0) {
                    int firstViewHeight = firstView.getHeight();
                    // A height of 0 means row 0 has not been laid out yet, so it is measured
                    // without constraints to get its natural height.
                    if (firstViewHeight == 0) {
                        firstView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        firstViewHeight = firstView.getMeasuredHeight();
                    }
                    // Example: list 1000, header 200 and first row 300 give a filler of 500; a
                    // first row taller than the remaining space gives 0.
                    newHeight = Math.max(0, listHeight - headerHeight - firstViewHeight);
                }
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, newHeight));
            } else if (objs == null) {
                holder.progress.setVisibility(View.VISIBLE);
                holder.top.setVisibility(View.GONE);
                holder.bottom.setVisibility(View.GONE);
            } else if (objs.length == 0) {
                holder.progress.setVisibility(View.GONE);
                holder.top.setVisibility(View.GONE);
                holder.bottom.setVisibility(View.GONE);
            } else {
                holder.progress.setVisibility(View.GONE);
                holder.top.setVisibility(View.VISIBLE);
                // The bottom line shows only when products spill past the first line, as with 4
                // products and 3 per line.
                holder.bottom.setVisibility(objs.length > maxInLine ? View.VISIBLE : View.GONE);
                for (int i = 0; i < maxInItem; i++) {
                    final ProductView productView = holder.views[i];
                    if (i < objs.length) {
                        productView.setVisibility(View.VISIBLE);
                        Product prod = (Product) objs[i];
                        ProductViewUtils.updateProductView(productView, prod, removeImage, maxInLine, currency);
                        productView.setupImageWrap(maxInLine);
                    } else {
                        // INVISIBLE rather than GONE keeps empty cells taking their space, so
                        // filled cells keep their positions in a partly filled line.
                        productView.setVisibility(View.INVISIBLE);
                    }
                    // Each of the four int arguments is 2 at an edge and 1 elsewhere. The first
                    // applies to the first cell of a line (index 0 or maxInLine). The second
                    // applies to the top line of row 0, the third to the last cell of a line, and
                    // the fourth to the bottom line of the last real row.
                    productView.refreshLayoutParams(true, i == 0 || i == maxInLine ? 2 : 1,
                            position == 0 && i < maxInLine ? 2 : 1,
                            i == maxInLine - 1 || i == maxInItem - 1 ? 2 : 1,
                            (position == getRealCount() - 1 && i >= maxInLine) ? 2 : 1);
                }
            }

            // Remembered for the filler row's height; a loading row 0 records 0 items, which makes
            // the filler height 0.
            if (position == 0) {
                firstView = convertView;
                firstViewItemsCount = objs == null ? 0 : objs.length;
            }
        }

        return convertView;
    }

    /**
     * The view last bound at position 0; since views are recycled, it may later be rebound to
     * another position while still referenced here.
     */
    private View firstView;
    private int firstViewItemsCount;

    /**
     * Logs {@code convertView} and {@code holder} details.
     *
     * @param convertView input convert view.
     * @param holder      ProductOverview holder(contains products views).
     * @throws NullPointerException if {@code convertView}, {@code holder} or {@code convertView}'s tag
     * are null.
     */
    private void logsDetails(View convertView, ViewHolder holder) throws NullPointerException {
        // Logged at error level on every call, not only when a reference is missing.
        String errorMessage = "View holder log. [existingView is %s],[holder is %s],[tag is %s],[ViewHolder.progress is %s], [tag equals holder : %b]";

        View convertViewObj = null;
        Object tag = null;
        boolean equals = false;
        ProgressBar progress = null;
        boolean exception = true;
        if (convertView != null) {
            convertViewObj = convertView;
            tag = convertView.getTag();
            if (holder != null && tag != null) {
                equals = holder.equals(tag);
                progress = holder.progress;
                exception = false;
            }
        }

        errorMessage = String.format(errorMessage, convertViewObj, tag, tag, progress, equals);
        logger.error(errorMessage);
        // exception stays true when the view, the holder or the tag is null.
        if (exception) {
            throw new NullPointerException(errorMessage);
        }
    }

    /**
     * Stored in the row view's tag so a recycled view skips the lookups and cell creation.
     */
    private class ViewHolder {

        /**
         * View holder's products views array.
         */
        ProductView[] views;

        /**
         * View holder's progress bar.
         */
        ProgressBar progress;

        /**
         * View holder's top container.
         */
        LinearLayout top;

        /**
         * View holder's bottom container.
         */
        LinearLayout bottom;
    }
}
