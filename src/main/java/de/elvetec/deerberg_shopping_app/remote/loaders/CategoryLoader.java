package de.elvetec.deerberg_shopping_app.remote.loaders;

import android.content.Context;

import de.elvetec.deerberg_shopping_app.db.dao.CategoryDao;
import de.elvetec.deerberg_shopping_app.db.entities.Category;
import de.elvetec.deerberg_shopping_app.remote.beans.RemoteCategory;
import de.elvetec.deerberg_shopping_app.remote.request.Params;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Loads all categories and replaces the stored copy in the database.
 */
public class CategoryLoader extends BaseLoader<Category[]> {
	public static final String TAG = CategoryLoader.class.getSimpleName();

	private static CategoryLoader instance;
	
	/**
	 * Double-checked creation under the shared lock. The context of the first call is kept for the
	 * lifetime of the instance.
	 */
	public static CategoryLoader getInstance(Context context) {
		if (instance == null) {
			synchronized(locker) {
				if (instance == null) {
					instance = new CategoryLoader(context);
				}
			}
		}
		return instance;
	}
	
	protected CategoryLoader(Context context) {
		super(context);
	}
	
	@Override
	protected Category[] convertData(ObjectMapper objectMapper, String response) throws Exception {
		CategoryDao categoryDao = getHelper().getCategoryDao();
		// The table is emptied only after the response is parsed, so a malformed response keeps the
		// stored categories. If conversion then throws, no categories remain stored.
		RemoteCategory[] categoriesRem = objectMapper.readValue(response, RemoteCategory[].class);
		categoryDao.deleteAll();
		Category[] categories = new Category[categoriesRem.length];
		for (int i = 0; i < categoriesRem.length; i++) {
			Category category = RemoteCategory.toLocalCategory(categoriesRem[i], null, categoryDao);
			categories[i] = category;
			// Reloads each entity from the database by its id, so the returned array holds the
			// stored state.
			categoryDao.refresh(category);
		}
		
		return categories;
	}
	
	/**
	 * Load all products categories and all its objects to the DB. 
	 *  
	 * @param listener - the listener, called when data is loaded into DB and ready to be fetched.
	 */
	public void getAllCategories(OnLoadListener<Category[]> listener) {
		Params params = new Params();
		params.what = "data";
		params.get = "getAllCategories";
		super.loadData(params, listener);
	}

}
