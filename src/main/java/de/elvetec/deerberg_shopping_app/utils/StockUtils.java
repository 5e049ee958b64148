package de.elvetec.deerberg_shopping_app.utils;

import de.elvetec.deerberg_shopping_app.local.beans.Availability;
import de.elvetec.deerberg_shopping_app.local.beans.ShoppingCartBean;

public class StockUtils {

    /**
     * Determines if the declared stockCount is lower than the quantity. Additionally it uses the
     * declared stockAvailability to ensure, if the availability is yellow and the items
     * stockCount is 0, its still returning false.
     *
     * @param shoppingCartBean the cart entry to check
     * @return true if the stock is lower than the quantity
     */
    public static boolean isLowStock(ShoppingCartBean shoppingCartBean) {
        boolean result = shoppingCartBean.getStockCount() < shoppingCartBean.getQuantity();
        // A yellow availability with a stock count of 0 never counts as low stock. For example,
        // count 0 and quantity 2 gives false.
        if (Availability.isYellow(shoppingCartBean.getStockAvailability()) && shoppingCartBean.getStockCount() == 0) {
            result = false;
        }
        return result;
    }

}
