/*
 * ORMLite table of product categories that form a tree through the parent foreign key. Row ids are
 * generated locally on insert, while identifier holds the server's id.
 */
package de.elvetec.deerberg_shopping_app.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A product category; roots have no parent. The identifier is the server's id, used as a filter.
 */
@DatabaseTable
public class Category implements Entity {

    /**
     * Filled in by the database on create; it stays 0 until the row is stored.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int order;

    @DatabaseField
    private String name;

    @DatabaseField
    private String image;

    @DatabaseField
    private String identifier;

    /**
     * Only the parent's id is stored in this column. A loaded parent object carries just that id
     * unless it is refreshed.
     */
    @DatabaseField(foreign = true)
    private Category parent;

    public Category() {
    }

    @Override
    public int getId() {
        return id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setParent(Category parent) {
        this.parent = parent;
    }
}
