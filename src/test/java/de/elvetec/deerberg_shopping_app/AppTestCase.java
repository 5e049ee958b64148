/*
 * Base class for the Robolectric tests. Before each test it marks external storage as mounted,
 * empties the static singletons of the loaders and of OpenHelperManager, and opens the database
 * through SettingsUtils; after each test it releases the database. Its helpers start a load and
 * block until a listener callback arrives, or wait until a screen shows a text, polling through
 * AppStart.
 */
package de.elvetec.deerberg_shopping_app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.elvetec.deerberg_shopping_app.db.DatabaseHelper;
import de.elvetec.deerberg_shopping_app.db.entities.Category;
import de.elvetec.deerberg_shopping_app.db.entities.Setting;
import de.elvetec.deerberg_shopping_app.remote.loaders.BaseLoader;
import de.elvetec.deerberg_shopping_app.remote.loaders.CategoryLoader;
import de.elvetec.deerberg_shopping_app.remote.loaders.FilterArticleLoader;
import de.elvetec.deerberg_shopping_app.remote.loaders.ProductSoap;
import de.elvetec.deerberg_shopping_app.remote.loaders.ProductsLoader;
import de.elvetec.deerberg_shopping_app.remote.loaders.SettingsLoader;
import de.elvetec.deerberg_shopping_app.remote.loaders.SystemLoader;
import de.elvetec.deerberg_shopping_app.remote.request.Params;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each test gets a new application and database under Robolectric, while the app's singletons
 * are static: they are cleared so that they bind to the new application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The app's database, held for the whole test. */
    protected DatabaseHelper helper;

    @Before
    public void resetApp() throws Exception {
        // Storage reads as mounted, so code that checks its state goes on as on a device with
        // storage present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each of these classes keeps its singleton in a static field named instance. Clearing it
        // makes the next getInstance build a new one on the current application.
        for (Class<?> type : new Class<?>[]{CategoryLoader.class, ProductsLoader.class, FilterArticleLoader.class,
                SettingsLoader.class, SystemLoader.class, ProductSoap.class}) {
            set(type, "instance", null);
        }
        set(OpenHelperManager.class, "helper", null);
        set(OpenHelperManager.class, "instanceCount", 0);
        // OpenHelperManager's static helper and count, cleared just above, would otherwise hand
        // back the previous test's helper. The count starts again from zero for this one.
        helper = SettingsUtils.getHelper();
    }

    @After
    public void releaseDatabase() {
        // Pairs with the getHelper call in resetApp, so each test takes and gives back one
        // reference.
        SettingsUtils.releaseHelper();
    }

    /**
     * Static fields only: the null target in field.set means no instance is involved.
     */
    protected static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Loads categories and settings from the server, as the splash screen does. */
    protected static void loadCatalog() throws Exception {
        // Categories finish loading before the settings load starts, because each await blocks
        // until its listener fires.
        await(new Loading<Category[]>() {
            @Override
            void start() {
                CategoryLoader.getInstance(RuntimeEnvironment.getApplication()).getAllCategories(this);
            }
        });
        await(new Loading<Setting[]>() {
            @Override
            void start() {
                SettingsLoader.getInstance(RuntimeEnvironment.getApplication()).getAll(this);
            }
        });
    }

    protected static List<String> texts(Activity activity) {
        return AppStart.visibleTexts(activity.getWindow().getDecorView());
    }

    /** Waits until the screen shows the text; fails with what it shows instead. */
    protected static void waitForText(final Activity activity, final String text) throws Exception {
        try {
            // waitFor throws AssertionError when it gives up; the catch turns that into a message
            // naming the expected text and the texts actually shown.
            AppStart.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return texts(activity).contains(text);
                }
            });
        } catch (AssertionError timedOut) {
            // Checked again, so text that appeared just after the timeout still passes.
            assertTrue(text + " in " + texts(activity), texts(activity).contains(text));
        }
    }

    /** Starts a load and waits for its outcome; failed holds the failure message. */
    protected static <T extends Loading<?>> T await(final T loading) throws Exception {
        // Started before polling begins; the listener may fire on another thread, and the volatile
        // done flag makes that visible here.
        loading.start();
        AppStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.done;
            }
        });
        return loading;
    }

    protected abstract static class Loading<T> implements BaseLoader.OnLoadListener<T> {
        /**
         * Written by the loader's callbacks and read by the polling thread, hence volatile.
         */
        volatile boolean done;
        volatile T data;
        volatile String failed;

        abstract void start();

        @Override
        public void onLoadStart(Params params) {
        }

        @Override
        public void onLoadingFailed(Params params, String message) {
            // String.valueOf turns a null message into "null", so a failed load always leaves
            // failed non-null.
            failed = String.valueOf(message);
            done = true;
        }

        /**
         * Cancellation leaves done false, so an await on a cancelled load ends only when waitFor
         * gives up.
         */
        @Override
        public void onLoadingCancelled(Params params) {
        }

        @Override
        public void onLoadingComplete(Params params, T loaded) {
            data = loaded;
            done = true;
        }
    }
}
