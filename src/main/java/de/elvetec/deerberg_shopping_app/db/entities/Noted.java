/*
 * ORMLite table of notepad entries. Each row stores only the product's external id, and the row id
 * is generated on insert.
 */
package de.elvetec.deerberg_shopping_app.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A product on the notepad.
 */
@DatabaseTable
public class Noted implements Entity {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * No unique constraint is declared, so the same external id can be stored in more than one
     * row.
     */
    @DatabaseField
    private String externalId;

    public Noted() {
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
}
