/*
 * Loads one page of articles together with the filters that apply to them, and converts the
 * server's combined reply into local filter and product beans. Requests go through the shared
 * loader queue with the next default priority.
 */
package de.elvetec.deerberg_shopping_app.remote.loaders;

import android.content.Context;

import de.elvetec.deerberg_shopping_app.local.beans.Filter;
import de.elvetec.deerberg_shopping_app.local.beans.PairFilterArticle;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.remote.beans.RemoteArticle;
import de.elvetec.deerberg_shopping_app.remote.beans.RemoteFilter;
import de.elvetec.deerberg_shopping_app.remote.beans.RemotePairFilterArticle;
import de.elvetec.deerberg_shopping_app.remote.request.Params;
import de.elvetec.deerberg_shopping_app.remote.request.RequestArticlesByFiltersAndSearch;

import org.codehaus.jackson.map.ObjectMapper;

public class FilterArticleLoader extends BaseLoader<PairFilterArticle> {
	public static final String TAG = FilterArticleLoader.class.getSimpleName();
	
	private static FilterArticleLoader instance;
	
	public static FilterArticleLoader getInstance(Context context) {
		if (instance == null) {
			synchronized(locker) {
				if (instance == null) {
					instance = new FilterArticleLoader(context);
				}
			}
		}
		return instance;
	}

	protected FilterArticleLoader(Context context) {
		super(context);
	}

	@Override
	protected PairFilterArticle convertData(ObjectMapper objectMapper, String response) throws Exception {
		RemotePairFilterArticle pairFilterArticle = objectMapper.readValue(response, RemotePairFilterArticle.class);
		// A missing filter list becomes an empty array rather than null, so listeners can always
		// iterate the result. Articles are handled the same way below.
		Filter[] filters = new Filter[pairFilterArticle.Filters == null ? 0 : pairFilterArticle.Filters.length];
		for (int i = 0; i < filters.length; i++) {
			filters[i] = RemoteFilter.toLocalFilter(pairFilterArticle.Filters[i], null);
		}
		Product[] products = new Product[pairFilterArticle.Article == null ? 0 : pairFilterArticle.Article.length];
		for (int i = 0; i < products.length; i++) {
			products[i] = RemoteArticle.toLocalProduct(pairFilterArticle.Article[i]);
		}
		// The total article count is passed on as sent, independent of how many articles this page
		// holds.
		return new PairFilterArticle(filters, products, pairFilterArticle.CountArticles);
	}
	
	public void getArticleAndFilters(int page, int count, boolean visibleFilters, String search, String[] filters, OnLoadListener<PairFilterArticle> listener) {
		Params params = new Params();
		params.what = "data";
		params.get = "getArticlesByFilters";
		// Page, page size, filter visibility, search text and filter ids travel in the request
		// object rather than in the single value field.
		params.requestObject = new RequestArticlesByFiltersAndSearch(page, count, visibleFilters, search, filters);
		super.loadData(params, listener);
	}
}
