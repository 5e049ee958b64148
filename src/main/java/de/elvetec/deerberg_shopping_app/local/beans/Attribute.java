/*
 * Serializable bean for one product attribute: its id, display name, a label for all values and
 * the chosen Option. allValuesName is only written here, never read.
 */
package de.elvetec.deerberg_shopping_app.local.beans;

import java.io.Serializable;

/**
 * Merkmal eines Produktes (Farbe, Größe, Marke, ...) mit der gewählten Option.
 *
 */
public class Attribute implements Serializable {

	private String id;
	private String name;
	private String allValuesName;
	/**
	 * Option equality depends on its id alone, so two attributes can hold options that compare
	 * equal.
	 */
	private Option option;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAllValuesName(String allValuesName) {
		this.allValuesName = allValuesName;
	}

	public Option getOption() {
		return option;
	}

	public void setOption(Option option) {
		this.option = option;
	}
}
