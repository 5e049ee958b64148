/*
 * Checks where the app's screens lead, under Robolectric. Each test starts an activity through
 * AppStart and clicks a button, popup entry, menu item, slide or web link. It then reads either
 * the intent the activity asked to start or the activity that AppStart.follow starts from that
 * intent. Every test first runs loadCatalog, so the counts asserted here (two categories, two
 * slides, six menu items) and the pages and filters they name all come from that loaded catalog.
 */
package de.elvetec.deerberg_shopping_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import android.support.v4.view.ViewPager;

import com.actionbarsherlock.widget.SearchView;

import de.elvetec.deerberg_shopping_app.ui.activities.MainActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.NestedPageActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.NotepadActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.ProductDetailsActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.ProductOverviewActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.ShoppingCartActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.SplashActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.VideoActivity_;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class NavigationTest extends AppTestCase {

    /**
     * The application context; intents built from it name the app's own activity classes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each test reads the same loaded catalog rather than one left by
     * an earlier test.
     */
    @Before
    public void loadSettings() throws Exception {
        loadCatalog();
    }

    @Test
    public void videoScreenButtonsLeadToTheMainScreenOrTheOverview() throws Exception {
        Activity video = AppStart.start(new Intent(app, VideoActivity_.class));
        ViewGroup buttons = (ViewGroup) video.findViewById(R.id.video_buttons);
        assertEquals(2, buttons.getChildCount());
        assertEquals("Zum Shop", AppStart.visibleTexts(buttons.getChildAt(0)).get(0));
        // The second button is clicked first. getNextStartedActivity takes the intent off the
        // shadow's queue, so the overview intent is used up before follow waits for the one the
        // first button starts.
        buttons.getChildAt(1).performClick();
        assertEquals(ProductOverviewActivity_.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        buttons.getChildAt(0).performClick();
        assertTrue(AppStart.follow(video) instanceof MainActivity_);
    }

    @Test
    public void categoryButtonOpensTheOverviewFilteredByTheChosenCategory() throws Exception {
        Activity main = AppStart.start(new Intent(app, MainActivity_.class));
        ViewGroup buttons = (ViewGroup) main.findViewById(R.id.button_container);
        buttons.getChildAt(0).performClick();
        // The popup is read from the application's shadow because it is not part of the activity's
        // view tree. getLatestPopupWindow returns the one the click just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking entry 1 of the two gives the filters extra {"200"}, so the chosen category
        // travels as a one-element string array.
        shadowOf(list).performItemClick(1);
        Intent overview = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductOverviewActivity_.class.getName(), overview.getComponent().getClassName());
        assertArrayEquals(new String[]{"200"}, overview.getStringArrayExtra("filters"));
    }

    @Test
    public void nestedButtonAndCatalogPopupOpenTheConfiguredPages() throws Exception {
        Activity main = AppStart.start(new Intent(app, MainActivity_.class));
        ViewGroup buttons = (ViewGroup) main.findViewById(R.id.button_container);
        // Button 6 opens a nested page directly, without a popup. follow starts
        // NestedPageActivity_ so that its WebView's last loaded URL can be read.
        buttons.getChildAt(6).performClick();
        Activity nested = AppStart.follow(main);
        WebView web = (WebView) nested.findViewById(R.id.nested_web_view);
        assertEquals("http://shop.example/pages/versand.html", shadowOf(web).getLastLoadedUrl());

        buttons.getChildAt(2).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf((ListView) popup.getContentView().findViewById(android.R.id.list)).performItemClick(0);
        Activity catalog = AppStart.follow(main);
        assertTrue(catalog instanceof NestedPageActivity_);
        web = (WebView) catalog.findViewById(R.id.nested_web_view);
        assertEquals("http://shop.example/pages/katalog.html", shadowOf(web).getLastLoadedUrl());
        // The page's WebViewClient is called directly, as a tapped link would call it. A
        // product-page link makes the catalog page start the details screen, with the number from
        // the link as productId and isCatalog set to true.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/www.shop.example/catalog/product/1000102.html");
        Intent details = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ProductDetailsActivity_.class.getName(), details.getComponent().getClassName());
        assertEquals("1000102", details.getStringExtra("productId"));
        assertTrue(details.getBooleanExtra("isCatalog", false));
        // a product list link without its articles parameter names no product
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.shop.example/dynamicProductList.html?page=2&sort=price");
        assertNull(shadowOf(catalog).getNextStartedActivity());

        // An identifier with no configured page loads nothing. The activity shows a toast naming
        // the identifier and a null alias instead.
        AppStart.start(NestedPageActivity_.intent(app).nestedIdentifier("unbekannt").get());
        assertEquals("Nested url is null for unbekannt Alias: null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenuOpensTheScreensPagesAndSearch() throws Exception {
        Activity main = AppStart.start(new Intent(app, MainActivity_.class));
        // The RoboMenu is filled through onCreatePanelMenu, the path the framework takes, so items
        // can be found by the ids the activity inflated.
        Menu menu = new RoboMenu(main);
        main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(6, menu.size());
        // Each click's intent is read right after the click, so intents queued by different items
        // never mix.
        assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_cart)));
        assertEquals(ShoppingCartActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_notes));
        assertEquals(NotepadActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_facebook));
        assertEquals("http://shop.example/facebook", shadowOf(main).getNextStartedActivity().getDataString());
        // The sixth item is fetched by position rather than by id. It opens the nested page
        // "versand" through the nestedIdentifier extra.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(5));
        assertEquals("versand", shadowOf(main).getNextStartedActivity().getStringExtra("nestedIdentifier"));

        MenuItem search = menu.findItem(R.id.action_search);
        // Selecting the search item sets up its action view, whose first child is the SearchView.
        // setQuery with submit true fires the query listener, which starts the overview with the
        // query in the search extra.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, search);
        ((SearchView) ((ViewGroup) search.getActionView()).getChildAt(0)).setQuery("Hemd", true);
        Intent overview = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductOverviewActivity_.class.getName(), overview.getComponent().getClassName());
        assertEquals("Hemd", overview.getStringExtra("search"));
    }

    @Test
    public void slideshowAndFreeFieldOpenTheirTargets() throws Exception {
        Activity main = AppStart.start(new Intent(app, MainActivity_.class));
        // The pager is the first child of the special_product container, and its adapter holds two
        // slides.
        ViewPager slides = (ViewPager) ((ViewGroup) main.findViewById(R.id.special_product)).getChildAt(0);
        assertEquals(2, slides.getAdapter().getCount());
        // each page's view sits in the fragment's own frame
        ((ViewGroup) slides.getChildAt(0)).getChildAt(0).performClick();
        // nextStarted polls for the intent, since a slide's click may start the overview only
        // after queued work has run.
        assertArrayEquals(new String[]{"110"}, AppStart.nextStarted(main).getStringArrayExtra("filters"));
        // the second slide's filter entry is empty: it names a product
        ((ViewGroup) slides.getChildAt(1)).getChildAt(0).performClick();
        assertEquals("1000101-38", AppStart.nextStarted(main).getStringExtra("productId"));
        // The free field button opens the nested page named "impressum".
        main.findViewById(R.id.btn_free_field).performClick();
        assertEquals("impressum", AppStart.nextStarted(main).getStringExtra("nestedIdentifier"));
    }

    @Test
    public void returningWithAChangedSettingsVersionRestartsAtTheSplash() throws Exception {
        // setup takes the activity through create, start and resume, so that pause and resume can
        // then be driven by hand.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        // The faked task list shows another app on top while the screen pauses and an empty list
        // on resume. The assertion expects the main screen to react on resume by starting
        // SplashActivity_.
        shadowOf(am).setTasks(Collections.singletonList(other));
        controller.pause();
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        controller.resume();
        assertEquals(SplashActivity_.class.getName(), AppStart.nextStarted(controller.get()).getComponent().getClassName());
    }
}
