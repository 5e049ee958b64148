/*
 * Holds an immutable, serializable pair of strings, a name and a nested identifier; the
 * constructor sets both once and the getters return them as given.
 */
package de.elvetec.deerberg_shopping_app.ui.settings;

import java.io.Serializable;

public class ECatalogItem  implements Serializable {
    private final String name, nestedIdentifier;

    public ECatalogItem(String name, String nestedIdentifier) {
        this.name = name;
        this.nestedIdentifier = nestedIdentifier;
    }

    public String getName() {
        return name;
    }

    public String getNestedIdentifier() {
        return nestedIdentifier;
    }
}
