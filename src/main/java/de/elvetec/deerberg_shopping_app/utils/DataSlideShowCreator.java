/*
 * Turns three parallel string lists from the settings into slideshow items, one per image. Each
 * image name is prefixed with the images base URL and paired by index with the product and filter
 * at the same position.
 */
package de.elvetec.deerberg_shopping_app.utils;

import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.ui.settings.SlideShowItem;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the items of a slideshow from the lists "alias.images", "alias.products" and
 * "alias.filters", paired by position; a missing or empty entry stays null.
 */
public class DataSlideShowCreator {

    private DataSlideShowCreator() {
    }

    public static List<SlideShowItem> createSlideShow(String alias) throws MisconfigurationException {
        String baseUrl = SettingsUtils.getImagesBaseUrl();
        List<String> images = SettingsUtils.getStringListByAlias(alias + ".images");
        List<String> products = SettingsUtils.getStringListByAlias(alias + ".products");
        List<String> filters = SettingsUtils.getStringListByAlias(alias + ".filters");
        // The image list alone sets the count; extra product or filter entries are ignored.
        List<SlideShowItem> items = new ArrayList<SlideShowItem>(images.size());
        for (int i = 0; i < images.size(); i++) {
            // Example: images [a, b], products [p1, ""] and filters [] give the items (base+a, p1,
            // null) and (base+b, null, null).
            items.add(new SlideShowItem(baseUrl + images.get(i), elementAt(products, i), elementAt(filters, i)));
        }
        return items;
    }

    private static String elementAt(List<String> list, int index) {
        // Treats an index past the end and an empty string alike, so no item carries an empty
        // product or filter.
        return index < list.size() && !list.get(index).isEmpty() ? list.get(index) : null;
    }
}
