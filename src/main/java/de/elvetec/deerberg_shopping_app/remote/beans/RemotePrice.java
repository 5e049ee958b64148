/*
 * Converts the server's price and sale price strings into a local ArticlePrice without changing
 * them, or returns null when the input is null.
 */
package de.elvetec.deerberg_shopping_app.remote.beans;

import de.elvetec.deerberg_shopping_app.local.beans.ArticlePrice;

public class RemotePrice {


    public String PRICE;
    public String SALEPRICE;


    public static ArticlePrice toLocalPrice(RemotePrice remote) {
        ArticlePrice price;
        if (remote == null) {
            price = null;
        } else {
            price = new ArticlePrice();
            price.setPrice(remote.PRICE);
            price.setSalePrice(remote.SALEPRICE);
        }
        return price;
    }



}
