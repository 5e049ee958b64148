/*
 * Exercises the data layer without screens. It covers settings and categories loaded from the
 * server and read back through SettingsUtils and the DAOs, loaders that report failures and keep
 * their queue order, the HTTPS client, and the cart and notepad tables. Loads go through the real
 * singletons, which AppTestCase resets before each test, and are awaited by polling the listener's
 * state.
 */
package de.elvetec.deerberg_shopping_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import de.elvetec.deerberg_shopping_app.db.dao.NotedDao;
import de.elvetec.deerberg_shopping_app.db.dao.ShoppingCartProductDao;
import de.elvetec.deerberg_shopping_app.db.entities.Category;
import de.elvetec.deerberg_shopping_app.exception.settings.IncompatibleValueTypeException;
import de.elvetec.deerberg_shopping_app.exception.settings.NullValueNotSupportedException;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.local.beans.ShoppingCartBean;
import de.elvetec.deerberg_shopping_app.remote.JsonRemoteClient;
import de.elvetec.deerberg_shopping_app.remote.loaders.BaseLoader;
import de.elvetec.deerberg_shopping_app.remote.loaders.ProductSoap;
import de.elvetec.deerberg_shopping_app.remote.loaders.ProductsLoader;
import de.elvetec.deerberg_shopping_app.remote.request.Params;
import de.elvetec.deerberg_shopping_app.utils.NetworkUtils;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import org.apache.http.client.HttpClient;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class DataLayerTest extends AppTestCase {

    @Test
    public void settingsFromTheServerAreStoredAndReadBack() throws Exception {
        loadCatalog();
        // These reads go through aliases stored by the settings load, and each value comes back
        // typed as a string, a number, a list or a nested URL.
        assertEquals("€", SettingsUtils.getAppCurrency());
        assertEquals(2, SettingsUtils.getNumberByAlias("SplashScreen.animation.type"));
        assertEquals(Arrays.asList("green", "yellow", "red"), SettingsUtils.getStringListByAlias("Delivery.statuses"));
        assertEquals("http://shop.example/pages/versand.html", SettingsUtils.getNestedUrlByNestedId("versand"));
        // A missing alias gives null for a string read, but the next two reads throw instead: a
        // number read of a text value, and an element count of a missing alias.
        assertNull(SettingsUtils.getStringByAlias("No.such.alias"));
        try {
            SettingsUtils.getNumberByAlias("Base.url.images");
            fail();
        } catch (IncompatibleValueTypeException expected) {
        }
        try {
            SettingsUtils.getElementsCount("No.such.alias");
            fail();
        } catch (NullValueNotSupportedException expected) {
        }
    }

    @Test
    public void categoriesAreStoredAsATreeWithTheRootsInOrder() throws Exception {
        loadCatalog();
        List<Category> roots = helper.getCategoryDao().queryForTop();
        assertEquals(2, roots.size());
        assertEquals("Damen", roots.get(0).getName());
        assertEquals("200", roots.get(1).getIdentifier());
        // Two roots out of five categories in all, so three sit below them.
        assertEquals(5, helper.getCategoryDao().countOf());
    }

    @Test
    public void failedRequestsReachTheListener() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        Loading<Product[]> unknown = await(new Loading<Product[]>() {
            @Override
            void start() {
                // An unknown group id is expected to fail with a message naming HTTP status 404.
                ProductsLoader.getInstance(context).getProductsByGroupId("99999", this);
            }
        });
        assertTrue(unknown.failed, unknown.failed.contains("404"));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isInternetConnectionAvailable is false, and the loader reports
        // this fixed message instead of data.
        shadowOf(cm).setActiveNetworkInfo(null);
        Loading<Product[]> offline = await(new Loading<Product[]>() {
            @Override
            void start() {
                ProductsLoader.getInstance(context).getProductsInGroupByProductId("1000101-38", this);
            }
        });
        assertEquals("Internet connection is not available", offline.failed);
    }

    @Test
    public void jsonRequestsGoOverHttps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpClient client = NetworkUtils.createDeviceSpecificHttpClient(context);
        // With plain http removed, only the https scheme registered by
        // createDeviceSpecificHttpClient remains, so a body coming back means the request went
        // over https.
        client.getConnectionManager().getSchemeRegistry().unregister("http");
        Params params = new Params();
        params.what = "data";
        // A request needs both what and get, as the last test checks.
        params.get = "getAllCategories";
        String body = new JsonRemoteClient(client, context).sendToServer(params.getRequestObject(), params.getAction());
        assertTrue(body, body.contains("Damen"));
    }

    /** Loads made while the worker is busy wait in the order of their priority, here their order. */
    @Test
    public void queuedLoadsRunInTheOrderTheyWereMade() throws Exception {
        // Callbacks arrive from the loader's worker, so the list is synchronized.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        BaseLoader.OnLoadListener<Product[]> listener = new Loading<Product[]>() {
            @Override
            void start() {
            }

            @Override
            public void onLoadingComplete(Params params, Product[] loaded) {
                order.add(params.getHiddenInt());
            }
        };
        for (int i = 0; i < 5; i++) {
            // The index i goes in the third argument and must come back as the hidden int the
            // listener records. Five loads made in one burst must be answered as 0 to 4.
            ProductsLoader.getInstance(RuntimeEnvironment.getApplication()).getProductsInGroupByProductId("1000101-38", null, i, listener);
        }
        AppStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return order.size() == 5;
            }
        });
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), order);
    }

    @Test
    public void everyQueuedAvailabilityCheckIsAnswered() throws Exception {
        final List<String> answered = Collections.synchronizedList(new ArrayList<String>());
        // Success records the bean's selected product id and failure records the message, so every
        // answer adds exactly one entry.
        ProductSoap.OnLoadListener<ShoppingCartBean> listener = new ProductSoap.OnLoadListener<ShoppingCartBean>() {
            @Override
            public void onLoadingStart(ShoppingCartBean bean) {
            }

            @Override
            public void onLoadingFailed(ShoppingCartBean bean, String message) {
                answered.add(message);
            }

            @Override
            public void onLoadingComplete(ShoppingCartBean bean) {
                answered.add(bean.getSelectedProductId());
            }
        };
        // Three checks are queued at once; each must be answered, in the order made, whether it
        // succeeds or fails.
        for (String id : new String[]{"1000101-38", "1000101-40", "1000102-38"}) {
            ProductSoap.getInstance(RuntimeEnvironment.getApplication()).checkAvailability(new ShoppingCartBean(0, id, 1, 0), listener);
        }
        AppStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered.size() == 3;
            }
        });
        assertEquals(Arrays.asList("1000101-38", "1000101-40", "1000102-38"), answered);
    }

    @Test
    public void productsOfAGroupComeWithTheirAttributes() throws Exception {
        Loading<Product[]> group = await(new Loading<Product[]>() {
            @Override
            void start() {
                ProductsLoader.getInstance(RuntimeEnvironment.getApplication()).getProductsInGroupByProductId("1000102-40", this);
            }
        });
        // Looking up 1000102-40 returns its whole group of four, starting with 1000101-38, not
        // just that one product.
        assertEquals(4, group.data.length);
        assertEquals("1000101-38", group.data[0].getId());
        assertEquals("Rot", group.data[0].getOptionByAttributeId("color").getName());
        // The first two products share a colour option, and the two compare equal; the third has a
        // different colour.
        assertEquals(group.data[0].getOptionByAttributeId("color"), group.data[1].getOptionByAttributeId("color"));
        assertFalse(group.data[0].getOptionByAttributeId("color").equals(group.data[2].getOptionByAttributeId("color")));
    }

    @Test
    public void notedAndCartRowsAreAddedCountedAndRemoved() throws Exception {
        NotedDao noted = helper.getNotedDao();
        noted.noteByExternalId("1000101-38");
        assertTrue(noted.isNoted("1000101-38"));
        noted.removeByExternalId("1000101-38");
        assertFalse(noted.isNoted("1000101-38"));

        ShoppingCartProductDao cart = helper.getShoppingCartProductDao();
        cart.addNew("1000101-38", 2);
        // A second add of the same id keeps the first row and its quantity of 2, rather than
        // adding 5 or creating another row.
        cart.addNew("1000101-38", 5);
        assertEquals(1, cart.getCount());
        assertEquals(2, cart.getAll().get(0).getQuantity());
        // update changes the product id and the quantity of the row with that id in place.
        cart.update(cart.getAll().get(0).getId(), "1000101-40", 3);
        assertEquals("1000101-40", cart.getAll().get(0).getExternalId());
        cart.removeAll();
        assertEquals(0, cart.getCount());
    }

    @Test(expected = IllegalStateException.class)
    public void aRequestNeedsWhatAndGet() {
        // Only what is set, so getAction throws IllegalStateException because get is missing.
        Params params = new Params();
        params.what = "data";
        params.getAction();
    }
}
