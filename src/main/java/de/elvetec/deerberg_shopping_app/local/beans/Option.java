/*
 * Serializable attribute option with an order, id, name, image and ancestor path. Equality and
 * hashing use only the id, so an option works as a hash key even across deserialized copies.
 */
package de.elvetec.deerberg_shopping_app.local.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Option eines Merkmals. Zwei Optionen mit gleicher ID sind gleich, so teilen sich die Produkte
 * einer Gruppe eine Farbe.
 *
 */
public class Option implements Serializable {

	private int order;
	private String id;
	private String name;
	private String image;
	/**
	 * Namen der Vorfahren, von der Wurzel an (bei Kategorien).
	 */
	private List<String> path;

	public void setOrder(int order) {
		this.order = order;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public List<String> getPath() {
		return path;
	}

	public void setPath(List<String> path) {
		this.path = path;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Option)) {
			return false;
		}
		// All fields other than id are ignored, so options with the same id but different names
		// are equal. Two options whose ids are both null are also equal.
		String otherId = ((Option) o).id;
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null id hashes to 0, and equal ids give equal hashes.
		return id == null ? 0 : id.hashCode();
	}
}
