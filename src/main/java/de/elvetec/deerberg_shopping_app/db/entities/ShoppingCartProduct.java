/*
 * ORMLite table of cart rows: one product's external id with its quantity. The row id is generated
 * on insert.
 */
package de.elvetec.deerberg_shopping_app.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A product in the shopping cart with its quantity.
 */
@DatabaseTable
public class ShoppingCartProduct implements Entity {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String externalId;

    /**
     * A plain int, so it reads 0 when no value was set. The quantity is not range-checked here.
     */
    @DatabaseField
    private int quantity;

    public ShoppingCartProduct() {
    }

    @Override
    public int getId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
