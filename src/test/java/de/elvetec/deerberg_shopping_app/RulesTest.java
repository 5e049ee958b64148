/*
 * Unit checks of the rules under the cart and product code: the paged list of cart rows, which
 * rows can be bought, when stock counts as low, price formatting and availability lookup. The
 * helpers build ShoppingCartBean rows without any screen: bean gives one row with a product
 * attached and its stock set, and rows gives one row per key. Only the last test calls
 * loadCatalog, because availability labels and images come from the delivery settings.
 */
package de.elvetec.deerberg_shopping_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.elvetec.deerberg_shopping_app.local.beans.Availability;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.local.beans.ShoppingCartBean;
import de.elvetec.deerberg_shopping_app.utils.PriceUtils;
import de.elvetec.deerberg_shopping_app.utils.StockUtils;
import de.elvetec.deerberg_shopping_app.utils.list.BidirectionalLinkedPagerList;

import org.junit.Test;

/**
 * The rules the product and cart jobs rest on.
 */
public class RulesTest extends AppTestCase {

    /**
     * An empty Product is attached because checkForBuying rejects a row with no product of its
     * group, as the unloaded case below shows.
     */
    private static ShoppingCartBean bean(String availability, int stock, int quantity) {
        ShoppingCartBean bean = new ShoppingCartBean(1, "1000101-38", quantity, 0);
        bean.addProductInGroup(new Product());
        bean.setStockAvailability(availability);
        bean.setStockCount(stock);
        return bean;
    }

    private static ShoppingCartBean[] rows(String... ids) {
        ShoppingCartBean[] rows = new ShoppingCartBean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Each row gets its position as the first argument, its key from ids and a quantity of
            // 1. getKey returns that key later.
            rows[i] = new ShoppingCartBean(i, ids[i], 1, 0);
        }
        return rows;
    }

    @Test
    public void pagesAddedInAnyOrderHoldJustTheirOwnEntries() {
        BidirectionalLinkedPagerList<ShoppingCartBean> list = new BidirectionalLinkedPagerList<ShoppingCartBean>(2);
        list.addPage(0, rows("a", "b"));
        list.addPage(1, rows("c"));
        assertEquals(2, list.size());
        // Adding page 1 a second time replaces its entries. The list still holds two pages, and
        // page 1 holds only "d".
        list.addPage(1, rows("d"));
        assertEquals(2, list.getItems(0).size());
        assertEquals(1, list.getItems(1).size());
        assertEquals("d", list.getItems(1).get(0).getKey());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void removingFromTheHeadOrTheCurrentPageKeepsTheListUsable() {
        BidirectionalLinkedPagerList<ShoppingCartBean> list = new BidirectionalLinkedPagerList<ShoppingCartBean>(2);
        list.addPage(0, rows("a", "b"));
        // Removal from the current page fails before any page has been read. After getItems(0),
        // the head page can be removed, and the list still accepts a later page.
        assertFalse(list.removeEntryFromCurrentPage("a"));
        list.getItems(0);
        assertTrue(list.removePage(0));
        list.addPage(1, rows("c"));
        assertEquals(1, list.size());
        assertEquals("c", list.getItems(1).get(0).getKey());
    }

    @Test
    public void onlyAvailableRowsInStockOrOnBackOrderCanBeBought() {
        // Green with stock can be bought, and yellow can be bought even at stock 0, with the id
        // matched in any case. Green at 0, red, a null availability, a set message and a row
        // without a product all fail.
        assertTrue(ShoppingCartBean.checkForBuying(bean("green", 3, 1)));
        assertTrue(ShoppingCartBean.checkForBuying(bean("YELLOW", 0, 1)));
        assertFalse(ShoppingCartBean.checkForBuying(bean("green", 0, 1)));
        assertFalse(ShoppingCartBean.checkForBuying(bean("red", 5, 1)));
        assertFalse(ShoppingCartBean.checkForBuying(bean(null, 5, 1)));
        ShoppingCartBean withMessage = bean("green", 3, 1);
        withMessage.setMessage("Größe nicht lieferbar");
        assertFalse(ShoppingCartBean.checkForBuying(withMessage));
        ShoppingCartBean unloaded = new ShoppingCartBean(1, "1000101-38", 1, 0);
        unloaded.setStockAvailability("green");
        unloaded.setStockCount(3);
        assertFalse(ShoppingCartBean.checkForBuying(unloaded));
    }

    @Test
    public void stockIsLowBelowTheQuantityExceptOnBackOrder() {
        // Stock is low when it is below the quantity: 1 against 2 is low, 2 against 2 is not.
        // Yellow is never low, whatever the stock.
        assertTrue(StockUtils.isLowStock(bean("green", 1, 2)));
        assertFalse(StockUtils.isLowStock(bean("green", 2, 2)));
        assertFalse(StockUtils.isLowStock(bean("yellow", 0, 2)));
    }

    @Test
    public void pricesInCentsBecomeCurrencyWithTwoDecimals() {
        // "1999" times 2 is 3998, shown with two decimals as "39.98". Text that is not a number,
        // including empty text, gives null rather than an exception.
        assertEquals("39.98", PriceUtils.convertPriceToCurrency("1999", 2));
        assertEquals("5.00", PriceUtils.formatPriceToCurrency(5));
        assertNull(PriceUtils.convertPriceToCurrency("abc"));
        assertNull(PriceUtils.convertPriceToCurrency(""));
    }

    @Test
    public void availabilityLabelsAndImagesFollowTheDeliverySettings() throws Exception {
        loadCatalog();
        // createById is case-sensitive: "yellow" is index 1 with its label and image from the
        // delivery settings, while "Yellow" gives -1. createByName looks an entry up by its label.
        Availability yellow = Availability.createById("yellow");
        assertEquals("Lieferbar in 2 Wochen", yellow.getName());
        assertEquals("delivery/yellow.png", yellow.getImage());
        assertEquals(1, yellow.getIndex());
        assertEquals(-1, Availability.createById("Yellow").getIndex());
        assertEquals(2, Availability.createByName("Nicht lieferbar").getIndex());
    }
}
