/*
 * Exercises the product screens against the loaded catalog: the overview's filters and search, and
 * the details screen's availability, cart, notepad, share, recommendations, gallery and catalog
 * mode. It also tests the overview list adapter on its own. The screens fill in after their data
 * loads, so the tests wait for a text or a condition before asserting. Cart and notes are checked
 * through helper's DAOs. The share is checked through FacebookFacade.posts.
 */
package de.elvetec.deerberg_shopping_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nostra13.socialsharing.facebook.FacebookFacade;

import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.remote.loaders.ProductsLoader;
import de.elvetec.deerberg_shopping_app.ui.activities.ImageGalleryActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.ProductDetailsActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.ProductOverviewActivity_;
import de.elvetec.deerberg_shopping_app.ui.adapters.ProductOverviewListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class ProductTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void loadSettings() throws Exception {
        loadCatalog();
    }

    @Test
    public void overviewShowsTheCategoryAndNarrowsItByAFilter() throws Exception {
        // The intent carries the same filters extra the category popup sends. Filter "110" gives
        // two products, shown as "2 Artikel".
        Intent intent = ProductOverviewActivity_.intent(app).filters(new String[]{"110"}).get();
        Activity overview = AppStart.start(intent);
        // The count line appears only once the products have loaded, so the assertions wait for
        // it.
        waitForText(overview, "2 Artikel");
        List<String> texts = texts(overview);
        assertTrue(texts.toString(), texts.contains("Leinenkleid Mara") && texts.contains("Sommerkleid Lina"));
        assertTrue(texts.contains("Kleider"));

        ViewGroup filters = (ViewGroup) overview.findViewById(R.id.filter_container);
        // The third filter row's button opens a popup of three colour choices. Picking the third
        // choice narrows the two products to one, and "Sommerkleid Lina" drops out.
        filters.getChildAt(2).findViewById(R.id.filter_button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView colors = (ListView) popup.getContentView().findViewById(android.R.id.list);
        assertEquals(3, colors.getAdapter().getCount());
        shadowOf(colors).performItemClick(2);
        waitForText(overview, "1 Artikel");
        assertFalse(texts(overview).contains("Sommerkleid Lina"));
    }

    @Test
    public void searchShowsTheMatchingProducts() throws Exception {
        Activity overview = AppStart.start(ProductOverviewActivity_.intent(app).searchStr("bluse").get());
        waitForText(overview, "1 Artikel");
        assertTrue(texts(overview).contains("Bluse Ella"));
    }

    @Test
    public void detailsCheckAvailabilityAndAddToCartNoteAndShare() throws Exception {
        // The id names one size of a product. The availability label shows once the details have
        // loaded.
        Activity details = AppStart.start(ProductDetailsActivity_.intent(app).productId("1000101-38").get());
        waitForText(details, "Sofort lieferbar");
        List<String> texts = texts(details);
        assertTrue(texts.toString(), texts.contains("Leinenkleid Mara") && texts.contains("Rot"));

        Menu menu = new RoboMenu(details);
        details.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        View addToCart = details.findViewById(R.id.add_to_cart_button);
        // Two clicks on add to cart still leave a single cart row for this id, as the count below
        // asserts.
        addToCart.performClick();
        addToCart.performClick();
        // The note button toggles: this click notes the product, and the later click removes the
        // note again.
        details.findViewById(R.id.note_button).performClick();
        assertEquals(1, helper.getShoppingCartProductDao().getCount());
        assertEquals("1000101-38", helper.getShoppingCartProductDao().getAll().get(0).getExternalId());
        assertTrue(helper.getNotedDao().isNoted("1000101-38"));
        // The menu was built before the clicks, and its titles now carry the counts: one cart row
        // and one note.
        assertEquals("Warenkorb (1)", menu.findItem(R.id.action_cart).getTitle().toString());
        assertEquals("Merkzettel (1)", menu.findItem(R.id.action_notes).getTitle().toString());
        details.findViewById(R.id.note_button).performClick();
        assertFalse(helper.getNotedDao().isNoted("1000101-38"));

        // posts is read through the class and collects every share, so it is emptied first to make
        // get(0) this test's post.
        FacebookFacade.posts.clear();
        // the share runs at once on this thread, so that the toasts' order is the events' order
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        details.findViewById(R.id.share_button).performClick();
        AppStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !FacebookFacade.posts.isEmpty();
            }
        });
        // A recorded post is an array of strings. Entry 2 holds the product name and entry 4 the
        // first image's address.
        assertEquals("Leinenkleid Mara", FacebookFacade.posts.get(0)[2]);
        assertEquals("http://shop.example/media/products/1000101_1.jpg", FacebookFacade.posts.get(0)[4]);
        AppStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("Bei Facebook angemeldet.") && ShadowToast.showedToast("Auf Facebook geteilt.");
            }
        });
        // The login toast comes before the share toast, so the latest toast is the share message.
        assertEquals("Auf Facebook geteilt.", ShadowToast.getTextOfLatestToast());

        // blue keeps size 38, out of stock; its size 40 is not reduced
        ((Spinner) details.findViewById(R.id.color_spinner)).setSelection(0);
        waitForText(details, "Nicht lieferbar");
        ((Spinner) details.findViewById(R.id.size_spinner)).setSelection(1);
        // Picking the second size of the blue colour brings the price back into view, in the app's
        // currency.
        waitForText(details, "89.95 €");
    }

    @Test
    public void detailsShowRecommendationsAndOpenTheGallery() throws Exception {
        final Activity details = AppStart.start(ProductDetailsActivity_.intent(app).productId("1000101-38").get());
        final ViewGroup recommended = (ViewGroup) details.findViewById(R.id.recommended_scroller);
        AppStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recommended.getChildCount() > 0;
            }
        });
        // Three recommendations are shown. Clicking the first opens details for another product's
        // id.
        assertEquals(3, recommended.getChildCount());
        recommended.getChildAt(0).performClick();
        assertEquals("1000201-38", AppStart.nextStarted(details).getStringExtra("productId"));

        // The image pager is the first child of product_image_pager, with one page per image.
        ViewPager images = (ViewPager) ((ViewGroup) details.findViewById(R.id.product_image_pager)).getChildAt(0);
        assertEquals(2, images.getAdapter().getCount());
        // Clicking a page's image opens the gallery. Its title is the product name, and it holds
        // one view per image.
        images.getChildAt(0).findViewById(R.id.image_view).performClick();
        Activity gallery = AppStart.follow(details);
        assertTrue(gallery instanceof ImageGalleryActivity_);
        assertEquals("Leinenkleid Mara", ((SherlockFragmentActivity) gallery).getSupportActionBar().getTitle());
        assertEquals(2, ((ViewGroup) gallery.findViewById(R.id.scroller)).getChildCount());
    }

    @Test
    public void catalogModeOpensTheFirstProductOfTheGroup() throws Exception {
        // In catalog mode a group number with no size opens the first product of the group, whose
        // full id then shows on the screen.
        Activity details = AppStart.start(ProductDetailsActivity_.intent(app).productId("1000102").isCatalog(true).get());
        waitForText(details, "1000101-38");
        // outside catalog mode, an id that no product of the group has opens the first one too
        details = AppStart.start(ProductDetailsActivity_.intent(app).productId("10001").get());
        waitForText(details, "1000101-38");
    }

    @Test
    public void aRecycledFillerRowGetsItsNaturalHeightBack() throws Exception {
        Activity overview = AppStart.start(ProductOverviewActivity_.intent(app).filters(new String[]{"110"}).get());
        // The products are fetched straight from ProductsLoader, as the group of the given
        // product, rather than taken from the screen.
        Product[] products = await(new Loading<Product[]>() {
            @Override
            void start() {
                ProductsLoader.getInstance(app).getProductsInGroupByProductId("1000101-38", this);
            }
        }).data;
        // The adapter is driven without a list on screen. Row 0 is built first, and row 1, past
        // the loaded products, comes back as a filler whose height is set above zero.
        ProductOverviewListAdapter adapter = new ProductOverviewListAdapter(overview, 2);
        adapter.setHeightParams(2000, 100);
        adapter.addContent(products, 0, products.length);
        ListView list = new ListView(overview);
        adapter.getView(0, null, list);
        View filler = adapter.getView(1, null, list);
        assertTrue(filler.getLayoutParams().height > 0);
        // After more content is added, row 1 is a real row. Passing the old filler as the recycled
        // view must reset its height to WRAP_CONTENT.
        adapter.addContent(products, 1, 2 * products.length);
        assertEquals(AbsListView.LayoutParams.WRAP_CONTENT, adapter.getView(1, filler, list).getLayoutParams().height);
    }
}
