/*
 * ORMLite table of settings that the server sends, each with an alias, a value type and a text or
 * number value. List entries live in the SettingValue table and are read back through the eager
 * foreign collection, ordered by their generated id.
 */
package de.elvetec.deerberg_shopping_app.db.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import de.elvetec.deerberg_shopping_app.db.entities.enums.SettingValueType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A setting sent by the server. A list setting keeps its entries as SettingValue rows.
 */
@DatabaseTable
public class Setting implements Entity {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Name a setting is found by, as with SettingsUtils.getStringByAlias.
     */
    @DatabaseField
    private String alias;

    /**
     * ORMLite stores an enum by its constant name by default, so renaming a constant makes rows
     * that are already stored unreadable.
     */
    @DatabaseField
    private SettingValueType valueType;

    @DatabaseField
    private String textValue;

    /**
     * Boxed, so a setting without a number stays null instead of becoming 0.
     */
    @DatabaseField
    private Integer numberValue;

    /**
     * Eager, because SettingsUtils releases the helper before the values are read.
     */
    @ForeignCollectionField(eager = true, orderColumnName = "id")
    private ForeignCollection<SettingValue> values;

    public Setting() {
    }

    @Override
    public int getId() {
        return id;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public SettingValueType getValueType() {
        return valueType;
    }

    public void setValueType(SettingValueType valueType) {
        this.valueType = valueType;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public Integer getNumberValue() {
        return numberValue;
    }

    public void setNumberValue(Integer numberValue) {
        this.numberValue = numberValue;
    }

    public Collection<SettingValue> getValues() {
        // Before the collection is set, for example on an object built with new, this returns an
        // empty list, so callers can iterate without a null check. That list is a fresh one;
        // adding to it stores nothing.
        return values == null ? new ArrayList<SettingValue>() : values;
    }
}
