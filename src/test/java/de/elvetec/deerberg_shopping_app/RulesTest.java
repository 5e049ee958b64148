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

import org.junit.Test;

/**
 * The rules the product and cart jobs rest on.
 */
public class RulesTest extends AppTestCase {

    private static ShoppingCartBean bean(String availability, int stock, int quantity) {
        ShoppingCartBean bean = new ShoppingCartBean(1, "1000101-38", quantity, 0);
        bean.addProductInGroup(new Product());
        bean.setStockAvailability(availability);
        bean.setStockCount(stock);
        return bean;
    }

    @Test
    public void onlyAvailableRowsInStockOrOnBackOrderCanBeBought() {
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
        assertTrue(StockUtils.isLowStock(bean("green", 1, 2)));
        assertFalse(StockUtils.isLowStock(bean("green", 2, 2)));
        assertFalse(StockUtils.isLowStock(bean("yellow", 0, 2)));
    }

    @Test
    public void pricesInCentsBecomeCurrencyWithTwoDecimals() {
        assertEquals("39.98", PriceUtils.convertPriceToCurrency("1999", 2));
        assertEquals("5.00", PriceUtils.formatPriceToCurrency(5));
        assertNull(PriceUtils.convertPriceToCurrency("abc"));
        assertNull(PriceUtils.convertPriceToCurrency(""));
    }

    @Test
    public void availabilityLabelsAndImagesFollowTheDeliverySettings() throws Exception {
        loadCatalog();
        Availability yellow = Availability.createById("yellow");
        assertEquals("Lieferbar in 2 Wochen", yellow.getName());
        assertEquals("delivery/yellow.png", yellow.getImage());
        assertEquals(1, yellow.getIndex());
        assertEquals(-1, Availability.createById("Yellow").getIndex());
        assertEquals(2, Availability.createByName("Nicht lieferbar").getIndex());
    }
}
