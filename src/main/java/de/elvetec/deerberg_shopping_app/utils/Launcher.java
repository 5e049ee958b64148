/*
 * Starts the app's screens from any Context through static methods. Each method gets the target
 * activity's intent builder, sets extras and flags, and starts it. Shorter overloads delegate to a
 * fuller one, passing null for unused filters or search text and false for the nested flag.
 * Splash, video and main always clear the top of the task. Overview, notepad and cart do so only
 * when isNested is true. External links go through a plain ACTION_VIEW intent.
 */
package de.elvetec.deerberg_shopping_app.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.elvetec.deerberg_shopping_app.local.beans.Image;
import de.elvetec.deerberg_shopping_app.local.beans.ShoppingCartBean;
import de.elvetec.deerberg_shopping_app.ui.activities.BuyPageActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.ImageGalleryActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.MainActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.NestedPageActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.NotepadActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.ProductDetailsActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.ProductOverviewActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.ShoppingCartActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.SplashActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.VideoActivity_;

import java.util.ArrayList;
import java.util.List;

public class Launcher {
	public static final String TAG  =
			Launcher.class.getSimpleName();
	
	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private Launcher() {}
	
	public static void showSplashScreen(Context context) {
		SplashActivity_.intent(context).
		flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
		start();
	}

	public static void showVideoScreen(Context context, String url) {
		// A null url leaves the url extra unset rather than passing null, and the activity still
		// starts.
		if (url != null) {
			VideoActivity_.intent(context).
			flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
			url(url).
			start();
		} else {
			VideoActivity_.intent(context).
			flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
			start();
		}
	}

	public static void showMainScreen(Context context) {
		MainActivity_.intent(context).
		flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).
		start();
	}

	public static void showProductDetailsScreen(Context context, String productId) {
		showProductDetailsScreen(context, productId, false);
	}

	/**
	 * The isNested argument travels as the isCatalog extra; the two-argument overload passes
	 * false.
	 */
	public static void showProductDetailsScreen(Context context, 
			String productId, boolean isNested) {
		ProductDetailsActivity_.intent(context).
		productId(productId).
		isCatalog(isNested).
		start();
	}
	
	public static void showProductOverviewScreen(Context context, boolean isNested) {
		showProductOverviewScreen(context, null, null, isNested);
	}

	public static void showProductOverviewScreen(Context context, 
			String[] attributeValues, boolean isNested) {
		showProductOverviewScreen(context, attributeValues, null, isNested);
	}
	
	public static void showProductOverviewScreen(Context context, 
			String searchStr, boolean isNested) {
		showProductOverviewScreen(context, null, searchStr, isNested);
	}
	
	/**
	 * The other three overloads end here, and each passes null for whichever of attributeValues
	 * and searchStr it lacks. Both extras are set even when null.
	 */
	public static void showProductOverviewScreen(Context context, 
			String[] attributeValues, String searchStr, boolean isNested) {
		ProductOverviewActivity_.IntentBuilder_ builder = 
				ProductOverviewActivity_.intent(context);
		if (isNested) {
			builder.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
				builder.filters(attributeValues).
				searchStr(searchStr).
				start();
	}

	public static void showNotepadScreen(Context context, boolean isNested) {
		NotepadActivity_.IntentBuilder_ builder = NotepadActivity_.intent(context);
		if (isNested) {
			builder.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		
		builder.start();
	}
	
	public static void showShoppingCartScreen (Context context, boolean isNested) {
		ShoppingCartActivity_.IntentBuilder_ builder = ShoppingCartActivity_.intent(context);
		if (isNested) {
			builder.flags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		
		builder.start();
	}

	/**
	 * The identifier goes in as nestedIdentifier and isNested as isCatalog; no clear-top flag is
	 * set here.
	 */
	public static void showNestedPageScreen(Context context, String identifier, boolean isNested) {
		NestedPageActivity_.intent(context).
		nestedIdentifier(identifier).
		isCatalog(isNested).
		start();
	}
	
	public static void showNestedPageScreen(Context context, String identifier) {
		showNestedPageScreen(context, identifier, false);
	}

	public static void showExternalBrowser(Context context, String url) {
		// If no installed app can handle the view intent, startActivity throws
		// ActivityNotFoundException, and nothing here catches it.
		final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(browserIntent);
	}
	
	/**
	 * The list is copied into a new ArrayList because the extra takes an ArrayList, not any List.
	 * A null images list makes the copy throw NullPointerException, and position is passed on
	 * without a range check.
	 */
	public static void showImageGalleryScreen(Context context, List<Image> images, int position, String title) {
		ImageGalleryActivity_.intent(context).
		images(new ArrayList<Image>(images)).
		itemIndex(position).
		title(title).
		start();
	}

	/**
	 * The products list is copied the same way, so it must not be null.
	 */
	public static void showBuyPageScreen(Context context, List<ShoppingCartBean> products, String url) {
		BuyPageActivity_.intent(context).
		products(new ArrayList<ShoppingCartBean>(products)).
		url(url).
		start();
	}
}
