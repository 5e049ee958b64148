/*
 * Holds a setting as sent by the server, with an alias, a value type and an array of value
 * strings. It converts them into a local Setting plus SettingValue entities. toLocalSetting fills
 * the single-value fields only when exactly one value exists. toLocalValues turns every entry into
 * a SettingValue linked to a given Setting. Number values are parsed as ints, and Text and File
 * values are copied as text.
 */
package de.elvetec.deerberg_shopping_app.remote.beans;

import de.elvetec.deerberg_shopping_app.db.entities.Setting;
import de.elvetec.deerberg_shopping_app.db.entities.SettingValue;
import de.elvetec.deerberg_shopping_app.db.entities.enums.SettingValueType;
import de.elvetec.deerberg_shopping_app.remote.RemoteException;

public class RemoteSetting {

    public String alias;
    public SettingValueType type;

    public String[] values;


    /**
     * Reads only values[0], so a Number setting with values {"42"} returns 42. A non-numeric
     * string throws NumberFormatException, a null first entry throws NullPointerException, and an
     * empty array throws ArrayIndexOutOfBoundsException.
     */
    public Integer getIntValue() {
        if (this.type != SettingValueType.Number) {
            throw new IllegalStateException("There is not int value in the setting!");
        }

        Integer value = null;
        if (this.values[0] != null) {
            value = Integer.parseInt(this.values[0]);
        }
        if (value == null) {
            throw new NullPointerException("Value of type Number should not be null " + this.alias);
        }
        return value;
    }


    /**
     * Text and File share the string path, and any other type throws before values is read.
     */
    public String getStringValue() {
        if (this.type != SettingValueType.Text && this.type != SettingValueType.File) {
            throw new IllegalStateException("There is not string value in the setting!");
        }
        return this.values[0];
    }


    public static Setting toLocalSetting(RemoteSetting remote) throws RemoteException {
        Setting setting;
        if (remote == null) {
            setting = null;
        } else {
            setting = new Setting();
            // The alias is lower-cased, so server aliases that differ only in case map to the same
            // local alias. A null alias throws NullPointerException.
            setting.setAlias(remote.alias.toLowerCase());
            setting.setValueType(remote.type);

            if (remote.values == null) {
                throw new NullPointerException("No values defined for " + remote.alias);
            }

            // With zero or several values the Setting keeps only its alias and type, and the
            // individual entries are left to toLocalValues.
            if (remote.values.length == 1) {
                switch (remote.type) {
                    case Number:
                        setting.setNumberValue(remote.getIntValue());
                        break;

                    case Text:
                    case File:
                        setting.setTextValue(remote.getStringValue());
                        break;

                    default:
                        throw new RemoteException("Unknown SettingValueType");
                }
            }

        }
        return setting;
    }


    /**
     * The remote must not be null. The result has one entry per value, each pointing at the given
     * setting. For example, values {"3","5"} of type Number give two SettingValues holding 3 and
     * 5, and an empty array gives an empty result.
     */
    public static SettingValue[] toLocalValues(RemoteSetting remote, Setting setting) throws RemoteException {
        if (remote.values == null) {
            throw new NullPointerException("No values defined for " + remote.alias);
        }

        int len = remote.values.length;

        SettingValue[] values = new SettingValue[len];

        for (int i = 0; i < len; i++) {
            final String value = remote.values[i];

            values[i] = new SettingValue();
            values[i].setSetting(setting);

            switch (remote.type) {
                case Number:
                    Integer theValue = null;
                    if (value != null) {
                        theValue = Integer.parseInt(value);
                    }
                    if (theValue == null) {
                        throw new NullPointerException("Value of type Number should not be null " + remote.alias);
                    }
                    values[i].setNumberValue(theValue);
                    break;

                case Text:
                case File:
                    values[i].setTextValue(value);
                    break;

                default:
                    throw new RemoteException("Unknown SettingValueType");
            }

        }

        return values;
    }



}
