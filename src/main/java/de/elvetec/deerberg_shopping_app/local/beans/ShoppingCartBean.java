package de.elvetec.deerberg_shopping_app.local.beans;

import de.elvetec.deerberg_shopping_app.utils.list.PagerListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Information zum Artikel im Warenkorb.
 *
 */
public class ShoppingCartBean implements Serializable, PagerListItem {

	/**
	 * Interner Index in der Datenbank.
	 */
	private final int dbId;
	/**
	 * Artikelnummer des ausgewählten Produktes.
	 */
	private String selectedProductId;
	/**
	 * Menge der Artikeln.
	 */
	private int quantity;
	/**
	 * Liste aller Produkten, die zu einer Gruppe gehören.
	 */
	private List<Product> productsInGroup;
	/**
	 * Index der Produktsgruppe.
	 */
	private int index;
	/**
	 * Stock info
	 */
	private int stockCount;
	private String stockAvailability;
	private Double stockPrice;
	private Double stockOldPrice;
	private String message;
	private boolean sizeChanged;
	private boolean lowStock;

	/**
	 * Konstruktor mit Parameter.
	 * 
	 * @param dbId
	 *            interner Index.
	 * @param selectedProductId
	 *            ID des ausgewählten Produktes.
	 * @param quantity
	 *            Produktanzahl.
	 * @param index
	 *            Index der Produktsgruppe.
	 */
	public ShoppingCartBean(int dbId, String selectedProductId, int quantity, int index) {
		this.selectedProductId = selectedProductId;
		this.dbId = dbId;
		this.quantity = quantity;
		// The group list starts empty, so checkForBuying fails until products are added.
		this.productsInGroup = new ArrayList<Product>();
		this.index = index;
	}

	/**
	 * Rückgabe der Artikelnummer des ausgewählten Produktes oder eines leeren
	 * Strings, falls keines gewählt ist.
	 */
	public String getSelectedProductId() {
		// Never null, so getKey always returns a string; it is empty when nothing is selected.
		return selectedProductId == null ? "" : selectedProductId;
	}

	/**
	 * Rückgabe des internen Index.
	 * 
	 * @return DB-ID.
	 */
	public int getDbId() {
		return dbId;
	}

	/**
	 * Setzt Artikelnummer des ausgewählten Produktes.
	 * 
	 * @param selectedProductId
	 *            Artikelnummer.
	 */
	public void setSelectedProductId(String selectedProductId) {
		this.selectedProductId = selectedProductId;
	}

	/**
	 * Rückgabe des Lagerbestands, nie negativ.
	 * 
	 * @return Anzahl.
	 */
	public int getStockCount() {
		// Negative raw values read as 0, so checkForBuying treats a stock of -3 like 0.
		return stockCount > 0 ? stockCount : 0;
	}

	/**
	 * Setzt den Lagerbestand.
	 * 
	 * @param stockCount
	 *            Anzahl.
	 */
	public void setStockCount(int stockCount) {
		this.stockCount = stockCount;
	}

	public String getStockAvailability() {
		return stockAvailability;
	}

	public void setStockAvailability(String stockAvailability) {
		this.stockAvailability = stockAvailability;
	}

	public Double getStockPrice() {
		return stockPrice;
	}

	public void setStockPrice(Double stockPrice) {
		this.stockPrice = stockPrice;
	}

	public Double getStockOldPrice() {
		return stockOldPrice;
	}

	public void setStockOldPrice(Double stockOldPrice) {
		this.stockOldPrice = stockOldPrice;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Rückgabe der Liste der Produkten zur Produktgruppe.
	 * 
	 * @return Produktliste.
	 */
	public List<Product> getProductsInGroup() {
		// Returns the live list, so changes made by callers alter this item.
		return productsInGroup;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSizeChanged() {
		return sizeChanged;
	}

	public void setSizeChanged(boolean sizeChanged) {
		this.sizeChanged = sizeChanged;
	}

	public boolean isLowStock() {
		return lowStock;
	}

	public void setLowStock(boolean lowStock) {
		this.lowStock = lowStock;
	}

	/**
	 * Hinzufügen eines Artikels in der Produktgruppe.
	 * 
	 * @param product
	 *            Artikel.
	 */
	public void addProductInGroup(Product product) {
		this.productsInGroup.add(product);
	}

	/**
	 * Hinzufügen einer Liste von Artikeln in der Produktgruppe.
	 * 
	 * @param products
	 *            Artikelliste.
	 */
	public void addAllProductsInGroup(Product[] products) {
		// A null array or list throws. Duplicates are appended without any check.
		productsInGroup.addAll(Arrays.asList(products));
	}

	/**
	 * Hinzufügen einer Liste von Artikeln in der Produktgruppe.
	 * 
	 * @param products
	 *            Artikelliste.
	 */
	public void addAllProductsInGroup(List<Product> products) {
		productsInGroup.addAll(products);
	}

	/**
	 * Rückgabe des Index der Produktgruppe.
	 * 
	 * @return Index.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Checks data integrity. Returns true if item is qualified to buy.
	 * @param item
	 *            item to check.
	 * @return true if the item can be bought.
	 */
	public static boolean checkForBuying(ShoppingCartBean item) {
		// All of the following must hold: no message is set, an availability is present and it is
		// not red, the group holds at least one product, and either stock is above zero or stock
		// is zero with yellow availability. For example, stock 0 with "yellow" passes, while stock
		// 0 with any other status fails.
		boolean result = true;
		result &= item.getMessage() == null;
		result &= item.getStockAvailability() != null && !Availability.isRed(item.getStockAvailability());
		result &= item.getProductsInGroup().size() > 0;
		result &= item.getStockCount() > 0
		|| item.getStockCount() == 0 && Availability.isYellow(item.getStockAvailability());
		return result;
	}

	@Override
	public Object getKey() {
		// The key is the selected product ID, so two cart items for the same product share a key.
		return getSelectedProductId();
	}
}
