/*
 * Serializable product image with a source URL and a display order. The order can be set but is
 * not read here.
 */
package de.elvetec.deerberg_shopping_app.local.beans;

import java.io.Serializable;

/**
 * Produktbild.
 *
 */
public class Image implements Serializable {

	/**
	 * Reihenfolge des Bildes.
	 */
	private int order;
	/**
	 * Absolute URL des Bildes.
	 */
	private String src;

	public void setOrder(int order) {
		this.order = order;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
}
