/*
 * Serializable tree node for the product list filters. A node links up through parent and down
 * through children, carries a count and an optional image, and rootId names the group it belongs
 * to.
 */
package de.elvetec.deerberg_shopping_app.local.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Filter der Produktübersicht: eine Gruppe (ID null) oder eine Option mit ihren Unteroptionen.
 *
 */
public class Filter implements Serializable {

	private String id;
	/**
	 * ID der Filtergruppe; "2" ist die Farbgruppe mit Bildern.
	 */
	private String rootId;
	private String name;
	/**
	 * A plain int, so it is 0 when never set.
	 */
	private int count;
	private String image;
	/**
	 * Parent and children both point at Filter nodes, so serializing one node writes the whole
	 * connected tree. Java serialization handles the cycle between parent and child.
	 */
	private Filter parent;
	/**
	 * Null until a list is set, so callers must check it before iterating.
	 */
	private List<Filter> children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRootId() {
		return rootId;
	}

	public void setRootId(String rootId) {
		this.rootId = rootId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Filter getParent() {
		return parent;
	}

	public void setParent(Filter parent) {
		this.parent = parent;
	}

	public List<Filter> getChildren() {
		return children;
	}

	public void setChildren(List<Filter> children) {
		this.children = children;
	}
}
