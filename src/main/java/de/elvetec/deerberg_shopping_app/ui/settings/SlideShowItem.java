/*
 * Holds an immutable, serializable triple of strings (image, product and filter); the constructor
 * fixes all three and the getters return them unchanged, with no null checks.
 */
package de.elvetec.deerberg_shopping_app.ui.settings;

import java.io.Serializable;

public class SlideShowItem implements Serializable {
    private final String image, product, filter;

    public SlideShowItem(String image, String product,  String filter) {
        this.image = image;
        this.product = product;
        this.filter = filter;
    }

    public String getImage() {
        return image;
    }

    public String getProduct() {
        return product;
    }

    public String getFilter() {
        return filter;
    }
}
