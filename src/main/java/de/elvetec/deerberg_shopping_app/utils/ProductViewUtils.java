package de.elvetec.deerberg_shopping_app.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import de.elvetec.deerberg_shopping_app.local.beans.ArticlePrice;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.ui.ProductView;

public class ProductViewUtils {
	
	private ProductViewUtils() {
		/* do nothing empty constructor */
	}

	/**
	 * Set product values to {@link ProductView}
	 * 
	 * @param productView the product view to update
	 * @param product the product
	 * @param removeUrl the image url of the remove button, can be null if no button should be displayed
	 * @param imageSizePartsInRow number of images in a row, used to compute the image width
	 * @param currency the currency
	 */
	public static void updateProductView(ProductView productView, Product product, String removeUrl, int imageSizePartsInRow, String currency) {
		productView.setTag(product);
		productView.setTitle(product.getName());
		ArticlePrice ap = product.getArticlePrice();
		if (ap != null) {
			// Either value is null when the stored text is empty or not a number.
			final String regularPrice = PriceUtils.convertPriceToCurrency(ap.getPrice());
			final String salePrice = PriceUtils.convertPriceToCurrency(ap.getSalePrice());
			productView.setPrice(regularPrice, salePrice, currency);
		}
		// Image height is 1.4 times the width. With 3 per row on a 1080 px display, the size is
		// 360x504.
		final String productImageUrl = MediaUtils.addSizeParametersToUrl(
				product.getFirstImgUrl(), 
				imageSizePartsInRow, ProductView.RATIO);
		MediaUtils.setProductViewImage(productView.getImageView(), productImageUrl);
		if (removeUrl != null) {
			// With no stub, the remove button stays empty until its image loads.
			MediaUtils.setImage(productView.getRemoveImageView(), removeUrl, false);
		}
	}
	
	public static View createEmptyView(Context context) {
		return createEmptyView(context, 1f);
	}
	
	public static View createEmptyView(Context context, float weight) {
		View v = new View(context);
		updateEmptyView(v, weight);
		return v;
	}
	
	
	public static void updateEmptyView(View view, float weight) {
		// Zero width with a weight lets a horizontal LinearLayout share space by weight.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 
				weight);
		// Only the left margin scales with weight: weight 2 gives 30 px. The other margins are a
		// fixed 15 px, not dp.
		final int margin = (int)(15f * weight);
		params.setMargins(margin, 15, 15, 15);
		view.setLayoutParams(params);
	}
}
