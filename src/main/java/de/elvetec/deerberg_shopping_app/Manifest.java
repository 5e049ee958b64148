/*
 * Holds the app's push-message permission name, built from the package name followed by
 * ".permission.C2D_MESSAGE".
 */
package de.elvetec.deerberg_shopping_app;

@SuppressWarnings("UtilityClass")
public final class Manifest {

    /**
     * Permission for receiving push messages.
     */
    public static final class permission {

        public static final String C2D_MESSAGE = "de.elvetec.deerberg_shopping_app.permission.C2D_MESSAGE";
    }
}
