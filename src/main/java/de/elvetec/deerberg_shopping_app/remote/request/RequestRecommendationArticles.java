/*
 * Immutable request body carrying the one article id that recommendations are asked for.
 */
package de.elvetec.deerberg_shopping_app.remote.request;

/**
 * Body of getRecommendationArticles.
 */
public class RequestRecommendationArticles {

    public final String articleId;

    public RequestRecommendationArticles(String articleId) {
        this.articleId = articleId;
    }
}
