/*
 * Requests articles from the server in several ways: by one id, by several ids, by group or as
 * recommendations. The JSON array in each reply is converted into local product beans. Every
 * request method only fills a Params object and hands it to the shared loader queue, so all
 * results arrive through the same conversion and listener callbacks.
 */
package de.elvetec.deerberg_shopping_app.remote.loaders;

import android.content.Context;

import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.remote.beans.RemoteArticle;
import de.elvetec.deerberg_shopping_app.remote.request.Params;
import de.elvetec.deerberg_shopping_app.remote.request.ProductViewMode;
import de.elvetec.deerberg_shopping_app.remote.request.RequestArticlesByIds;
import de.elvetec.deerberg_shopping_app.remote.request.RequestRecommendationArticles;

import org.codehaus.jackson.map.ObjectMapper;

public class ProductsLoader extends BaseLoader<Product[]> {
	public static final String TAG = ProductsLoader.class.getSimpleName();
	
	private static ProductsLoader instance;

	public static ProductsLoader getInstance(Context context) {
		if (instance == null) {
			synchronized(locker) {
				if (instance == null) {
					instance = new ProductsLoader(context);
				}
			}
		}
		return instance;
	}
	
	private ProductsLoader(Context context) {
		super(context);
	}
	
	@Override
	protected Product[] convertData(ObjectMapper objectMapper, String response)
			throws Exception {
		// The reply must be a JSON array. An empty array gives an empty result, not null.
		RemoteArticle[] articles = objectMapper.readValue(response, RemoteArticle[].class);
		Product[] products = new Product[articles.length];
		
		for (int i = 0; i < articles.length; i++) {
			products[i] = RemoteArticle.toLocalProduct(articles[i]);
		}
		
		return products;
	}
	
	public void getProductsInGroupByProductId(String articleId, OnLoadListener<Product[]> listener) {
		getProductsInGroupByProductId(articleId, null, null, listener);
	}
	
	/**
	 * The hidden object and number are stored on the params, which are passed to every listener
	 * callback, so a caller can recognize which request an answer belongs to.
	 */
	public void getProductsInGroupByProductId(String articleId, Object hiddenObj, Integer hiddenField, OnLoadListener<Product[]> listener) {
		Params params = new Params();
		params.what = "data";
		params.get = "getArticlesInGroupByArticleId";
		params.value = articleId;
		params.setHiddenInt(hiddenField);
		params.setHiddenObj(hiddenObj);
		super.loadData(params, listener);
	}
	
	public void getProductById(String articleId, ProductViewMode mode, OnLoadListener<Product[]> listener) {
		Params params = new Params();
		params.what = "data";
		params.get = "getArticleById";
		params.value = articleId;
		// Without a mode the field stays unset, and no view mode goes with the request.
		if (mode != null) {
			params.mode = mode.toString();
		}
		super.loadData(params, listener);
	}      
	
	public void getProductById(String articleId, OnLoadListener<Product[]> listener) {
		getProductById(articleId, null, listener);
	}     
	
	public void getProductsByIds(String[] articleIds, int pageNum, ProductViewMode mode, OnLoadListener<Product[]> listener) {
		Params params = new Params();
		params.what = "data";
		params.get = "getArticlesByIds";
		RequestArticlesByIds request = new RequestArticlesByIds(mode, articleIds); 
		// Only positive page numbers are stored, so the 0 passed by the shorter overloads leaves
		// the hidden number unset.
		if (pageNum > 0) {
			params.setHiddenInt(pageNum);
		}
		params.requestObject = request;
		super.loadData(params, listener);
	}
	
	public void getProductsByIds(String[] articleIds, ProductViewMode mode, OnLoadListener<Product[]> listener) {
		getProductsByIds(articleIds, 0, mode, listener);
	}
	
	public void getProductsByIds(String[] articleIds, OnLoadListener<Product[]> listener) {
		getProductsByIds(articleIds, null, listener);
	}
	
	public void getProductsByGroupId(String groupId, OnLoadListener<Product[]> listener) {
		
		Params params = new Params();
		params.what = "data";
		params.get = "getArticlesByGroupId";
		params.value = groupId;
		
		super.loadData(params, listener);
		
	}
	
	/**
	 * articleId must not be null. For example, "12345-2" is sent as "12345", and an id without '-'
	 * is sent unchanged.
	 */
	public void getRecommendationProductsByProductId(String articleId, OnLoadListener<Product[]> listener) {
		// Send the article id without any suffix starting at the first '-'
		String tmpArticleId = articleId;
		if (tmpArticleId.contains("-")) {
			tmpArticleId =tmpArticleId.substring(0, tmpArticleId.indexOf("-")); 
		}
		
		Params params = new Params();
		params.what = "data";
		params.get = "getRecommendationArticles";
		
		params.requestObject = new RequestRecommendationArticles(tmpArticleId);
		super.loadData(params, listener);
	}

}
