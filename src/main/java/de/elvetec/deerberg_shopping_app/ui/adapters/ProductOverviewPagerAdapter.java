package de.elvetec.deerberg_shopping_app.ui.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.ui.fragments.ProductAggregatorFragment;
import de.elvetec.deerberg_shopping_app.ui.fragments.ProductOverviewFragment;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 *
 * An adapter for item aggregated products.
 * Provides all additional fragment and events functions.
 *
 */
public class ProductOverviewPagerAdapter extends ProductAggregatorPagerAdapter<Product> {

    /**
     * Number of cached pages.
     */
    private static final int MAX_CACHED_PAGES = 10;

    /** This field contains our logger.  */
    private transient final Logger logger = Logger.getLogger(ProductOverviewPagerAdapter.class);
    /**
     * ProductOverviewPagerAdapter Constructor.
     *
     * @param context application context.
     * @param fragmentManager fragment manager.
     * @param maxCountInLine number of products in item's line.
     * @param maxCountInItem number of products for a single item.
     */
    public ProductOverviewPagerAdapter(Context context, final FragmentManager fragmentManager, int maxCountInLine, int maxCountInItem) {
        // Each page is given maxCountInItem products.
        super(fragmentManager, maxCountInItem, MAX_CACHED_PAGES);
        maxInLine = maxCountInLine;

        try {
            // If the currency setting is misconfigured, currency stays null and is passed to every
            // fragment as it is.
            currency = SettingsUtils.getAppCurrency();
        } catch (MisconfigurationException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * ProductOverviewPagerAdapter Constructor.
     *
     * @param context application context.
     * @param fragmentManager fragment manager.
     * @param maxCountInLine number of products in item's line. Also, max
     *                       number of products for a single item equals {@code maxCountInLine} * 2.
     */
    public ProductOverviewPagerAdapter(Context context, final FragmentManager fragmentManager, int maxCountInLine) {
        // Two lines per page; for example, 3 products per line give 6 products per page.
        this(context, fragmentManager, maxCountInLine, maxCountInLine * 2);
    }

    private String currency;

    private int maxInLine;

    @Override
    protected ProductAggregatorFragment createFragment(final int page, final ArrayList<Product> products) {
        // Every fragment gets the line size and currency that were read when the adapter was
        // built.
        return ProductOverviewFragment.newInstance(products, page, maxInLine, currency);
    }
}
