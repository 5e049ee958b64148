/*
 * Formats prices held as cent strings for display. convertPriceToCurrency divides by 100,
 * multiplies by a count and formats with two decimals. getSpannablePrice joins a regular and a
 * sale price with a currency. When a sale price is present, it colours the regular part red and
 * strikes it through.
 */
package de.elvetec.deerberg_shopping_app.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import java.text.DecimalFormat;

public class PriceUtils {

	public static final int CENTS_IN_EURO = 100;

	public static SpannableString getSpannablePrice(final String price, 
			final String salePrice, final String currency) {
		return getSpannablePrice(price, salePrice, currency, false);
	}
	
	public static SpannableString getSpannablePrice(final String price, 
			final String salePrice, final String currency, final boolean newLine) {
		SpannableString result;
		// An empty or null regular price gives empty text, even when a sale price is given.
		if(TextUtils.isEmpty(price)) {
			result = new SpannableString("");
		} else {
			final String currencyStr = (currency != null ? currency : "");
			StringBuilder builder = new StringBuilder();
			builder.append(price).append(' ').append(currencyStr);
			
			if(salePrice != null ) {
				builder.append(newLine ? '\n' : ' ').append(salePrice).append(' ').append(currencyStr);
				
				// The span covers the price, one space and the currency. For example, "59.95" and
				// "EUR" give 5 + 1 + 3 = 9 characters.
				final int spanLen = price.length() + 1 + currencyStr.length();
				result = new SpannableString(builder.toString());
				result.setSpan(new ForegroundColorSpan(Color.parseColor("#a81600")), 0, spanLen, 0);
				result.setSpan(new StrikethroughSpan(), 0, spanLen, 0);
			} else {
				result = new SpannableString(builder.toString());
			}
		}
		
		return result;
	}

	/**
	 * Converts price from cents to currency value. If can't parse return null;
	 * @return
	 */
	public static String convertPriceToCurrency(final String price) {
		return convertPriceToCurrency(price, 1);
	}
	
	/**
	 * Converts price from cents to currency value. If can't parse return null;
	 * @return
	 */
	public static String convertPriceToCurrency(final String price, final int count) {
		String result = null;
		if(!TextUtils.isEmpty(price)) {
			try {
				// For example, "5995" with count 2 gives 59.95 * 2 = 119.9, formatted as "119.90".
				// Text that is not a number returns null.
				final double priceNumber = Double.parseDouble(price) / CENTS_IN_EURO;
				result = formatPriceToCurrency(priceNumber*count);
			} catch (NumberFormatException e) {
				//do nothing result will be null;
			}
		}
		return result;
	}
	
	public static String formatPriceToCurrency(double priceNumber) {
		// Minimum and maximum fraction digits are both 2, so there are always exactly two
		// decimals. The decimal separator follows the default locale.
		DecimalFormat twoDDecimal = new DecimalFormat("0.##");
		twoDDecimal.setMaximumFractionDigits(2);
		twoDDecimal.setMinimumFractionDigits(2);
		return twoDDecimal.format(priceNumber);
	}
}
