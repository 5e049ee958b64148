/*
 * Drives the notepad and shopping cart screens against rows that each test writes straight into
 * the database, with the catalog and settings loaded first. Each test starts an activity through
 * AppStart and waits for a text that shows loading is done. It then clicks or selects, and checks
 * both the screen and the stored rows. The checkout test follows the buy page's web view to its
 * success page and reads the transaction handed to the analytics tracker.
 */
package de.elvetec.deerberg_shopping_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import de.elvetec.deerberg_shopping_app.ui.activities.BuyPageActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.NotepadActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.ShoppingCartActivity_;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class CartTest extends AppTestCase {

    /**
     * The application Robolectric created for this test, used to build the intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void loadSettings() throws Exception {
        // The screens read their texts and the currency from the settings, so these must be stored
        // first.
        loadCatalog();
    }

    @Test
    public void notepadListsTheNotedProductsAndRemovesOne() throws Exception {
        // Three noted products; the screen is expected to list them by name once their data has
        // loaded.
        helper.getNotedDao().noteByExternalId("1000101-38");
        helper.getNotedDao().noteByExternalId("2000102-M");
        helper.getNotedDao().noteByExternalId("1000303-38");
        Activity notepad = AppStart.start(new Intent(app, NotepadActivity_.class));
        // Seeing one name shows the load has finished, so the second name is checked without
        // waiting.
        waitForText(notepad, "Hemd Karl");
        assertTrue(texts(notepad).contains("Leinenkleid Mara"));
        // findViewById returns the first remove button in the tree, the one on the first row.
        notepad.getWindow().getDecorView().findViewById(R.id.remove).performClick();
        AppStart.settle();
        // the pages load again, each product once
        assertEquals(Arrays.asList("Hemd Karl", "39.95 €", "Bluse Ella"), texts(notepad).subList(0, 3));
        // Three noted products minus the one removed.
        assertEquals(2, helper.getNotedDao().getCount());
    }

    @Test
    public void checkoutSendsTheBuyableRowsAndThePurchaseClearsTheCart() throws Exception {
        helper.getShoppingCartProductDao().addNew("1000101-38", 2);
        helper.getShoppingCartProductDao().addNew("1000102-38", 1);
        helper.getShoppingCartProductDao().addNew("2000102-L", 1);
        Activity cart = AppStart.start(new Intent(app, ShoppingCartActivity_.class));
        // The count text shows the cart has loaded; three rows give three list entries.
        waitForText(cart, "3 Artikel");
        assertEquals(3, ((android.widget.ListView) cart.findViewById(R.id.shopping_cart_list)).getAdapter().getCount());
        // before: 2 x 89.95 reduced to 79.95, and 39.95 not reduced
        assertEquals("219.85 € 199.85 €", ((TextView) cart.findViewById(R.id.cost_price)).getText().toString());

        cart.findViewById(R.id.checkout_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the checkout dialog; follow then returns the activity the cart started.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity buy = AppStart.follow(cart);
        assertTrue(buy instanceof BuyPageActivity_);
        WebView web = (WebView) buy.findViewById(R.id.buy_web_view);
        String cartUrl = shadowOf(web).getLastLoadedUrl();
        assertTrue(cartUrl, cartUrl.startsWith("http://shop.example/shop/cart/"));

        // Finishing the success page in the web view client is what the app reacts to by reporting
        // the purchase and clearing the cart.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://shop.example/shop/success");
        final Tracker tracker = GoogleAnalytics.getInstance(app).getTracker("UA-XXXXXXXX-X");
        // The report arrives asynchronously, so the test polls until one transaction exists.
        AppStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !tracker.sentTransactions.isEmpty();
            }
        });
        // Two items, one for each row counted in the cart total; the size-38 row of 1000102, which
        // the size test below shows as not deliverable, is left out.
        assertEquals(2, tracker.sentTransactions.get(0).items.size());
        assertEquals("1000101-38", tracker.sentTransactions.get(0).items.get(0).sku);
        // The revenue is in micros: 199.85 × 1,000,000 = 199,850,000, the reduced total from the
        // cart screen.
        assertEquals(199850000L, tracker.sentTransactions.get(0).totalCostInMicros);
        // After the success page the stored cart is empty.
        assertEquals(0, helper.getShoppingCartProductDao().getCount());
    }

    @Test
    public void removingTheLastRowShowsTheEmptyCart() throws Exception {
        helper.getShoppingCartProductDao().addNew("2000102-L", 1);
        Activity cart = AppStart.start(new Intent(app, ShoppingCartActivity_.class));
        waitForText(cart, "1 Artikel");
        // The single row of 39.95 has no reduction, so only one price is shown.
        assertEquals("39.95 €", ((TextView) cart.findViewById(R.id.cost_price)).getText().toString());
        // The only row's remove button; deleting that row leaves the cart empty.
        cart.getWindow().getDecorView().findViewById(R.id.remove_button).performClick();
        waitForText(cart, "Ihr Warenkorb ist leer.");
        assertEquals(0, helper.getShoppingCartProductDao().getCount());
    }

    @Test
    public void changingARowsSizeIsCheckedAndStored() throws Exception {
        helper.getShoppingCartProductDao().addNew("1000102-40", 1);
        Activity cart = AppStart.start(new Intent(app, ShoppingCartActivity_.class));
        waitForText(cart, "1 Artikel");
        ((Spinner) cart.getWindow().getDecorView().findViewById(R.id.size_spinner)).setSelection(0);
        // Position 0 of the size spinner is size 38. The change is checked and stored in the row
        // even though that size is not deliverable.
        waitForText(cart, "Nicht lieferbar");
        assertEquals("1000102-38", helper.getShoppingCartProductDao().getAll().get(0).getExternalId());
    }

    @Test
    public void aRowWhoseIdNoProductOfTheGroupHasShowsTheFirstProduct() throws Exception {
        // A bare group id matches no product of the group, so the row falls back to showing the
        // group's first product.
        helper.getShoppingCartProductDao().addNew("10001", 1);
        Activity cart = AppStart.start(new Intent(app, ShoppingCartActivity_.class));
        waitForText(cart, "Leinenkleid Mara");
    }
}
