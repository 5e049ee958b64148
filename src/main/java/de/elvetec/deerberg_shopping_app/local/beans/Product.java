package de.elvetec.deerberg_shopping_app.local.beans;

import de.elvetec.deerberg_shopping_app.utils.list.PagerListItem;

import java.io.Serializable;
import java.util.List;

/**
 * Webshop-Produkt.
 *
 */
public class Product implements Serializable, PagerListItem {

	/**
	 * The pager key is the product ID, which is null until setId is called.
	 */
	@Override
	public Object getKey() {
		return getId();
	}

	/**
	 * Produkt-ID.
	 */
	private String id;
	/**
	 * Produktname.
	 */
	private String name;
	/**
	 * zusätzliche Hinweise zum Produkt.
	 */
	private String softFacts;
	/**
	 * Wichtige Fakten zum Produkt.
	 */
	private String hardFacts;
	/**
	 * Gruppen-ID des Produktes.
	 */
	private String groupId;
	/**
	 * Bilder des Produktes.
	 */
	private List<Image> images;
	/**
	 * Preis und Verfügbarkeit
	 */
	private ArticlePrice articlePrice;

	/**
	 * Liste von Merkmalen
	 */
	private List<Attribute> attributes;

	/**
	 * Rückgabe der Produkt-ID.
	 * 
	 * @return ID.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Setzt ID für das Produkt.
	 * 
	 * @param id
	 *            ID.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Rückgabe des Produktnamens.
	 * 
	 * @return Name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Setzt den Name für das Produkt.
	 * 
	 * @param name
	 *            Name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Rückgabe der zusätzlichen Informationen zum Produkt.
	 * 
	 * @return Zusatzinformationen.
	 */
	public String getSoftFacts() {
		return softFacts;
	}

	/**
	 * Setzt die zusätzlichen Informationen für das Produkt.
	 * 
	 * @param softFacts
	 *            Zusatzinformationen.
	 */
	public void setSoftFacts(String softFacts) {
		this.softFacts = softFacts;
	}

	/**
	 * Rückgabe der wichtigsten Informationen zum Produkt.
	 * 
	 * @return Informationen.
	 */
	public String getHardFacts() {
		return hardFacts;
	}

	/**
	 * Setzt die wichtigsten Informationen für das Produkt.
	 * 
	 * @param hardFacts
	 *            Informationen.
	 */
	public void setHardFacts(String hardFacts) {
		this.hardFacts = hardFacts;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Rückgabe der Produktbilder.
	 * 
	 * @return Bilder.
	 */
	public List<Image> getImages() {
		// Returns the stored list itself, so changes made by the caller also change this product.
		return images;
	}

	/**
	 * Setzt die Bilder des Produktes.
	 * 
	 * @param images
	 *            Bilder.
	 */
	public void setImages(List<Image> images) {
		this.images = images;
	}

	/**
	 * Rückgabe des Produktpreis.
	 * 
	 * @return Preis.
	 */
	public ArticlePrice getArticlePrice() {
		return articlePrice;
	}

	/**
	 * Setzt den Produktpreis.
	 * 
	 * @param articlePrice
	 *            Preis.
	 */
	public void setArticlePrice(ArticlePrice articlePrice) {
		this.articlePrice = articlePrice;
	}

	/**
	 * Rückgabe der Merkmalliste.
	 * 
	 * @return Liste der Merkmalen.
	 */
	public List<Attribute> getAttributes() {
		return attributes;
	}

	/**
	 * Setzt die Liste der Merkmalen.
	 * 
	 * @param attributes
	 *            Liste der Merkmalen.
	 */
	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	/**
	 * Rückgabe der URL des ersten Bildes.
	 * 
	 * @return URL.
	 */
	public String getFirstImgUrl() {
		// Null when images is null or empty; otherwise whatever the first image's getSrc returns.
		return getImages() != null && getImages().size() > 0 ? getImages().get(0).getSrc() : null;
	}

	/**
	 * Rückgabe eines Merkmals per ID.
	 * 
	 * @param attrId
	 *            Merkmal-ID.
	 * @return Merkmal.
	 */
	public Attribute getAttributeById(String attrId) {
		Attribute result = null;
		// A null ID always yields null without scanning.
		if (attrId != null) {
			List<Attribute> attributes = getAttributes();
			if (attributes != null && attributes.size() > 0) {
				for (Attribute attribute : attributes) {
					// The comparison is case-sensitive. If IDs repeat, the first attribute in list
					// order wins.
					if (attrId.equals(attribute.getId())) {
						result = attribute;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Rückgabe der Option des Merkmals per ID.
	 * 
	 * @param attrId
	 *            Merkmal-ID.
	 * @return Option.
	 */
	public Option getOptionByAttributeId(String attrId) {
		Option result = null;
		Attribute foundAttribute = getAttributeById(attrId);
		if (foundAttribute != null) {
			// Null when no attribute has this ID; otherwise the option that attribute holds.
			result = foundAttribute.getOption();
		}
		return result;
	}
}
