/*
 * ORMLite table of single entries in a setting's value list. Each entry is tied to its Setting by
 * a foreign key and holds text or a number.
 */
package de.elvetec.deerberg_shopping_app.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One entry of a list setting; the trigger in DatabaseHelper deletes it with its setting.
 */
@DatabaseTable
public class SettingValue implements Entity {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The eager collection in Setting finds its entries by this foreign key. It must be set before
     * create, or the entry belongs to no setting.
     */
    @DatabaseField(foreign = true)
    private Setting setting;

    @DatabaseField
    private String textValue;

    /**
     * Boxed, so an entry without a number stays null.
     */
    @DatabaseField
    private Integer numberValue;

    public SettingValue() {
    }

    @Override
    public int getId() {
        return id;
    }

    public void setSetting(Setting setting) {
        this.setting = setting;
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
}
