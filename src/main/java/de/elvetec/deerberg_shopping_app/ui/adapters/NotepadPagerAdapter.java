package de.elvetec.deerberg_shopping_app.ui.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.ui.ProductView;
import de.elvetec.deerberg_shopping_app.ui.fragments.NotepadFragment;
import de.elvetec.deerberg_shopping_app.ui.fragments.ProductAggregatorFragment;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Pager adapter for the notepad activity. Can save products up to specified item limit and store special remove
 * button data for every product item.
 */
public class NotepadPagerAdapter extends ProductAggregatorPagerAdapter<Product>
{
    private final transient Logger            logger = Logger.getLogger(NotepadPagerAdapter.class);
    /**
     * Being above 1, this value makes the base class use a CachedPagerList that keeps 10 pages.
     */
    private static final int                MAX_CACHED_PAGES = 10;

    private int      maxInLine;
    private String  currency;
    private String  removeImage;
    /**
     * Removal acts only while an onRemoveEntryListener is set. refreshPositions makes every page
     * report POSITION_NONE during the following notify, so all pages are rebuilt, because products
     * after the removed one move to new positions. The entry is removed locally before the
     * listener is told.
     */
    private final ProductView.OnRemoveClickListener removeClickListener = new ProductView.OnRemoveClickListener()
                                                      {
                                                          @Override
                                                          public void onRemoveClick(String articleId)
                                                          {
                                                              if (onRemoveEntryListener != null)
                                                              {
                                                                  refreshPositions = true;
                                                                  content.removeEntry(articleId);
                                                                  onRemoveEntryListener.onRemoveEntry(articleId);
                                                                  notifyDataSetChanged();
                                                              }
                                                          }
                                                      };

    /**
     * Constructs the view adapter and calculates currency and base product removal path to avoid repeated
     * reading from settings
     * 
     * @param context
     *          Application context to read settings
     * @param fm
     *          Fragment manager for operations with pages
     * @param maxCountInLine
     *          Numbers of products in one line
     * @param maxCountInItem
     *          Number of products on one pager item
     */
    public NotepadPagerAdapter(Context context, FragmentManager fm, int maxCountInLine, int maxCountInItem)
    {
        super(fm, maxCountInItem, MAX_CACHED_PAGES);
        maxInLine = maxCountInLine;
        try
        {
            currency = SettingsUtils.getAppCurrency();
            String base = SettingsUtils.getStringByAlias("Base.url.images");
            String url = SettingsUtils.getStringByAlias("NotepadScreen.components.deleteProductButton.image");
            // removeImage stays null unless both settings are present.
            if (base != null && url != null)
            {
                removeImage = base.concat(url);
            }
        }
        catch (MisconfigurationException e)
        {
            // On misconfiguration, currency and removeImage may stay null, and the adapter is
            // still built.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(), e);
        }
    }

    @Override
    protected ProductAggregatorFragment createFragment(int position, ArrayList<Product> pageContent)
    {
        // The remove handler is passed only if a removal listener is set when the fragment is
        // created. Fragments made earlier keep null.
        return NotepadFragment.newInstance(pageContent, position, maxInLine, currency,
                removeImage, onRemoveEntryListener != null ? removeClickListener : null);
    }
}
