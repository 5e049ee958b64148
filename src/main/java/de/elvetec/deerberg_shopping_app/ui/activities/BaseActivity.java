/*
 * Serves as a base for the app's screens. It adds an action bar whose menu OptionsMenuManager
 * drives, note and cart count badges read through the ORMLite DatabaseHelper, and helpers that
 * post a progress spinner and toasts to the main thread. The manager is created in onCreate and
 * later used for menu, back and stop handling, so subclasses must call super.onCreate. Badges
 * refresh when the menu is built and on every resume. The helper is fetched lazily and released in
 * onDestroy only if it was fetched.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.elvetec.deerberg_shopping_app.ShoppingApplication;
import de.elvetec.deerberg_shopping_app.db.DatabaseHelper;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.ui.menu.OptionsMenuManager;

import java.sql.SQLException;

import org.apache.log4j.Logger;

public abstract class BaseActivity extends BaseInternetRequiredActivity {

    /**
     * The handler is created with the activity on the main thread, so posted runnables run there
     * even when the helpers are called from other threads.
     */
    private Handler handler = new Handler();
    private final Logger logger = Logger.getLogger(BaseActivity.class);
    private boolean mainScreen = false;
    private DatabaseHelper helper;

    protected OptionsMenuManager optionsMenuManager = null;

    protected void showIndeterminatedProgresInUiThread(final boolean visible) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(visible) {
                    setSupportProgressBarIndeterminateVisibility(true);
                } else {
                    setSupportProgressBarIndeterminateVisibility(false);
                }
            }
        });
    }

    protected void showMessageInUiThread(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, which is why this comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        optionsMenuManager = new OptionsMenuManager(this, getSupportMenuInflater());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // The request only makes the spinner available; it starts out hidden.
        showIndeterminatedProgresInUiThread(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // On MisconfigurationException the badges are skipped and the error is shown and
            // logged, but true is still returned so the menu is displayed.
            optionsMenuManager.createMainMenu(menu);
            updateNoteBadge();
            updateShoppingCartBadge();
        } catch (MisconfigurationException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(), e);
        }

        return true;
    }

    public void updateNoteBadge() {
        if(optionsMenuManager != null) {
            String value = null;
            try {
                int count = getHelper().getNotedDao().getCount();
                // A zero count, or a failed query, passes null rather than "0" to the badge.
                if(count > 0) {
                    value = String.valueOf(count);
                }
            } catch (SQLException e) {
                logger.error("Error getting noted value", e);
            }
            optionsMenuManager.setNotesBadge(value);
        }
    }

    public void updateShoppingCartBadge() {
        if(optionsMenuManager != null) {
            String value = null;
            try {
                int count = getHelper().getShoppingCartProductDao().getCount();
                if(count > 0) {
                    value = String.valueOf(count);
                }
            } catch (SQLException e) {
                logger.error("Error getting noted value", e);
            }
            optionsMenuManager.setShoppingCartBadge(value);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// All item handling, including the home button enabled in onCreate, goes to the manager.
		return optionsMenuManager.onItemClick(item);
	}

    @Override
    public void onBackPressed() {
        // The activity handles back only when the manager does not consume it.
        if(!optionsMenuManager.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Synchronized so concurrent callers share one helper; each acquisition from OpenHelperManager
     * is matched by the release in onDestroy.
     */
    public synchronized DatabaseHelper getHelper() {
        if(helper == null) {
            helper = OpenHelperManager.getHelper(ShoppingApplication.getApplication(), DatabaseHelper.class);
        }
        return helper;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateNoteBadge();
        updateShoppingCartBadge();
    }

    @Override
    protected void onStop() {
        // The product overview screen keeps its search open when it stops.
        if(!(BaseActivity.this instanceof ProductOverviewActivity)) {
            optionsMenuManager.hideSearch();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if(helper != null) {
            OpenHelperManager.releaseHelper();
        }
        super.onDestroy();
    }

    public void setMainScreen(boolean mainScreen) {
        this.mainScreen = mainScreen;
    }
}
