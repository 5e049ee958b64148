/*
 * Immutable request body for an article search; its public final fields become the JSON
 * properties. The filters array is stored as passed, not copied, so changing it afterwards changes
 * the request.
 */
package de.elvetec.deerberg_shopping_app.remote.request;

/**
 * Body of getArticlesByFilters: page start (1-based) of count articles that match the search and
 * every filter slot that is not null; visibleFilters asks for the filter groups too.
 */
public class RequestArticlesByFiltersAndSearch {

    public final int start;
    public final int count;
    public final boolean visibleFilters;
    public final String search;
    public final String[] filters;

    public RequestArticlesByFiltersAndSearch(int start, int count, boolean visibleFilters, String search, String[] filters) {
        this.start = start;
        this.count = count;
        this.visibleFilters = visibleFilters;
        this.search = search;
        this.filters = filters;
    }
}
