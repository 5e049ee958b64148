/*
 * Immutable request body holding a view mode and the article ids. The ids array is kept as passed,
 * not copied.
 */
package de.elvetec.deerberg_shopping_app.remote.request;

/**
 * Body of getArticlesByIds: the articles come back in the order of the ids.
 */
public class RequestArticlesByIds {

    public final ProductViewMode mode;
    public final String[] ids;

    public RequestArticlesByIds(ProductViewMode mode, String[] ids) {
        this.mode = mode;
        this.ids = ids;
    }
}
