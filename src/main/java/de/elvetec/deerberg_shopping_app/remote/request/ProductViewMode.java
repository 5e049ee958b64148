/*
 * Enum of product screens with the single constant Notepad, used as the mode in
 * RequestArticlesByIds.
 */
package de.elvetec.deerberg_shopping_app.remote.request;

/**
 * The screen products are requested for; it is sent by its name.
 */
public enum ProductViewMode {
    Notepad
}
