/*
 * Shows the user's noted products as pages of a pager; each page's products are fetched by id from
 * the server. Layout happens only when tablet-ness matches landscape orientation, which sets how
 * many products fit in a line and on a page. onResume reloads the noted ids from the database and
 * resets the adapter to that count, and the base class then asks for pages through startLoadPage.
 * startLoadPage slices the id list and passes the 1-based page number to ProductsLoader. The
 * listener maps it back to a 0-based index and adds the products or clears the page's in-flight
 * mark. Removing an entry updates both the in-memory list and the database.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import de.elvetec.deerberg_shopping_app.Constants;
import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.remote.loaders.BaseLoader;
import de.elvetec.deerberg_shopping_app.remote.loaders.ProductsLoader;
import de.elvetec.deerberg_shopping_app.remote.request.Params;
import de.elvetec.deerberg_shopping_app.remote.request.ProductViewMode;
import de.elvetec.deerberg_shopping_app.ui.BasePager;
import de.elvetec.deerberg_shopping_app.ui.adapters.NotepadPagerAdapter;
import de.elvetec.deerberg_shopping_app.ui.menu.OptionsMenuManager;
import de.elvetec.deerberg_shopping_app.utils.NetworkUtils;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.log4j.Logger;

@EActivity (R.layout.activity_notepad)
public class NotepadActivity extends ProductAggregatorActivity {

    private final Logger logger = Logger.getLogger(NotepadActivity.class);
    
    @ViewById (R.id.notepad_pager)
    protected BasePager pager;
    @ViewById (R.id.empty_view)
    protected LinearLayout emptyView;
    
    // Loaded in onResume and used by startLoadPage to slice each page's ids, so it must be set
    // before any page is requested.
    private List<String> notedIds;
    private int maxInLine;
    private int maxInItem;
    
    private String noHtmlForEmptyPagerView;

    @AfterViews
    protected void init() {
        // Setup runs only for a tablet in landscape or a phone in portrait; in any other
        // orientation the pager is never given an adapter.
        if(isTablet == isLandscape) {
            maxInLine = isTablet ? Constants.NotepadScreen.MAX_IN_LINE_TABLET : Constants.NotepadScreen.MAX_IN_LINE_PHONE;
            // A tablet page holds two lines of products, while a phone page holds one.
            maxInItem = isTablet ? 2 * maxInLine : maxInLine;
            NotepadPagerAdapter pagerAdapter = new NotepadPagerAdapter(this, getSupportFragmentManager(), maxInLine, maxInItem);
            pager.init(pagerAdapter, true, false);
            // Gives 12 on phones and 6 on tablets.
            pager.addButtonsBottomPadding(12 / (isTablet ? 2 : 1));
            setAdapter(pagerAdapter, true, true);

            try {
                // This text is only used as the alert if the empty-notepad text below cannot be
                // loaded.
                noHtmlForEmptyPagerView = SettingsUtils.getStringByAlias("Errors.noHtmlForPagerView");
            } catch (MisconfigurationException e) {
                logger.error(e.getMessage(), e);
            }
            
            try {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(OptionsMenuManager.getNotesTitle());
                String html = SettingsUtils.getStringByAlias("NotepadScreen.components.emptyNotepadComponent.text");
                if(html == null) {
                    throw new MisconfigurationException("String By Alias NotepadScreen.components.emptyNotepadComponent.text is null");
                }
                TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
                textView.setText(Html.fromHtml(html));
            } catch (MisconfigurationException e) {
                String alert = noHtmlForEmptyPagerView;
                logger.error(alert, e);
                showAlert(alert);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isTablet == isLandscape) {
            try {
                notedIds = getHelper().getNotedDao().getAll();
                // The current page is read before clearContent and restored afterwards, so that
                // resetting the adapter does not send the user back to the first page.
                int currentPage = pager.getCurrentPage();
                clearContent(notedIds.size());
                pager.setCurrentPage(currentPage);
            } catch (SQLException e) {
                logger.error(e.getMessage(), e);
                showAlert(e.getMessage());
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // The notes entry is turned off after the base menu is built, as this screen already shows
        // the notes.
        optionsMenuManager.setCanShowNotes(false);
        return result;
    }

    @UiThread
    protected void refreshProductViews(Product[] products, int loadedPart, int totalCount) {
        addContent(products, loadedPart, totalCount);
        // The in-flight mark is cleared only now, so the pager cannot request the page again
        // before its content is added.
        onLoadStop(loadedPart);
    }

    private final BaseLoader.OnLoadListener<Product[]> onProductsLoadListener = new BaseLoader.OnLoadListener<Product[]>() {

        @Override
        public void onLoadStart(Params params) {
            // The hidden int carries the 1-based page number given to getProductsByIds, so one is
            // subtracted to get the pager index.
            Integer pageNum = params.getHiddenInt();
            if(pageNum != null) {
                NotepadActivity.this.onLoadStart(pageNum - 1);
            }
        }

        @Override
        public void onLoadingComplete(Params params, Product[] loadedData) {
            Integer pageNum = params.getHiddenInt();
            if (pageNum != null) {
                // The total is taken from the current id list, so entries removed while loading
                // are reflected.
                refreshProductViews(loadedData, pageNum - 1, notedIds.size());
            }
        }

        @Override
        public void onLoadingFailed(Params params, String failReason) {
            Integer pageNum = params.getHiddenInt();
            if(pageNum != null) {
                // On failure or cancellation the page's in-flight mark is also cleared (in
                // refreshProductViews), so the same page can be requested again.
                refreshProductViews(null, pageNum - 1, -1);
            }
            // The alert is shown even when no page number came back with the params.
            showAlert(getString(R.string.internal_server_error));
        }

        @Override
        public void onLoadingCancelled(Params params) {
            Integer pageNum = params.getHiddenInt();
            if(pageNum != null) {
                // A total of -1 is passed with null products, as for a failure, only to add
                // nothing and clear the in-flight mark.
                refreshProductViews(null, pageNum - 1, -1);
            }
        }
        
    };

    @Override
    protected void startLoadPage(int page) {
        if (NetworkUtils.isInternetConnectionAvailable(this)) {
            // Rounds up. For example, 10 ids and 4 per page give 2 + 1 = 3 pages, and page 2 then
            // covers ids 8 to 9 (toIndex 10).
            int lastPageNum = notedIds.size() / maxInItem + (notedIds.size() % maxInItem == 0 ? 0 : 1);
            if (page >= 0 && page < lastPageNum) {
                int fromIndex = page * maxInItem;
                int toIndex = Math.min(notedIds.size(), (page + 1) * maxInItem);
                String[] args = notedIds.subList(fromIndex, toIndex).toArray(new String[toIndex - fromIndex]);
                ProductsLoader.getInstance(this).getProductsByIds(args, page + 1, ProductViewMode.Notepad, onProductsLoadListener);
            } else {
                // A page past the end is completed at once with no products, so the in-flight mark
                // is cleared without a request.
                refreshProductViews(new Product[0], page, notedIds.size());
            }
        } else {
            // The page index rides along with the alert, and onTryInternet retries it.
            showNoInternetAlert(0, page);
        }
    }

    @Override
    protected void onTryInternet(int id, Object param) {
        if(param instanceof Integer) {
            startLoadPage((Integer) param);
        }
    }

    @Override
    protected int removeEntry(String id) {
        try {
            // The id leaves the in-memory list before the database call. If that call fails, the
            // returned count already excludes it.
            notedIds.remove(id);
            getHelper().getNotedDao().removeByExternalId(id);
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            showAlert(e.getMessage());
        }
        return notedIds.size();
    }

    @Override
    @UiThread
    protected void refreshEmptyView(boolean isEmpty) {
        // Runs on the UI thread, as it is reached from loader callbacks through addContent.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }
    
    @Override
    @UiThread
    protected void showAlert(String message) {
        super.showAlert(message);
    }
}
