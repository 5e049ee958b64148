/*
 * Serializable holder of a product's regular and sale price, both kept as strings. Callers must
 * parse them before doing any arithmetic.
 */
package de.elvetec.deerberg_shopping_app.local.beans;

import java.io.Serializable;

/**
 * Produktpreis in Cent. Der Verkaufspreis ist nur bei reduzierten Produkten gesetzt.
 *
 */
public class ArticlePrice implements Serializable {

	private String price;
	private String salePrice;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}
}
