/*
 * Keeps the one application instance in a static field so code without a context can reach it. At
 * start it sets up logging and the image loader, and it reports whether external storage is
 * mounted.
 */
package de.elvetec.deerberg_shopping_app;

import android.app.Application;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.elvetec.deerberg_shopping_app.log.ConfigureLog4J;

/**
 * The application: configures logging and the image loader, and is the context of the utils.
 */
public class ShoppingApplication extends Application {

	private static ShoppingApplication application;

	public static ShoppingApplication getApplication() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that the logging and image loader setup, and all later code, can
		// already call getApplication(). Before onCreate it returns null.
		application = this;
		ConfigureLog4J.configure(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * The media cache lies on the external storage.
	 */
	public boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
