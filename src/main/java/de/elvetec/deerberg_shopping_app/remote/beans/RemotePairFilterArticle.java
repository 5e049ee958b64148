/*
 * Groups the filters, the article count and the articles that the server returns together in one
 * response.
 */
package de.elvetec.deerberg_shopping_app.remote.beans;

public class RemotePairFilterArticle {


    public RemoteFilter[] Filters;

    public int CountArticles;

    public RemoteArticle[] Article;

}
