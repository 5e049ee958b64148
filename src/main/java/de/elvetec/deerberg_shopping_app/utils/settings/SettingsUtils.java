/*
 * Reads app settings from the database by alias and turns them into numbers, strings, string
 * lists, colors and image URLs. Every lookup goes through getSettingByAlias, which borrows the
 * shared ORMLite helper, queries the setting DAO with the token and releases the helper in a
 * finally block. A SQLException there is logged and treated like a missing setting. The typed
 * getters then check the setting's value type and throw the settings exceptions on a mismatch. The
 * list getters prefer a setting's child values and fall back to its own single value when it has
 * none.
 */
package de.elvetec.deerberg_shopping_app.utils.settings;

import android.graphics.Color;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.ShoppingApplication;
import de.elvetec.deerberg_shopping_app.db.DatabaseHelper;
import de.elvetec.deerberg_shopping_app.db.entities.Setting;
import de.elvetec.deerberg_shopping_app.db.entities.SettingValue;
import de.elvetec.deerberg_shopping_app.db.entities.enums.SettingValueType;
import de.elvetec.deerberg_shopping_app.exception.settings.IncompatibleValueTypeException;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.exception.settings.NullValueNotSupportedException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class SettingsUtils {
    /**
     * One shared token instance, passed on every getSettingDao call in this class.
     */
    protected static SettingsDaoToken token = new SettingsDaoToken();
    private static final Logger logger = Logger.getLogger(SettingsUtils.class);

    /**
     * OpenHelperManager counts acquisitions, so each call must be paired with releaseHelper, as
     * getSettingByAlias does.
     */
    public static DatabaseHelper getHelper() {
        return OpenHelperManager.getHelper(ShoppingApplication.getApplication(), DatabaseHelper.class);
    }

    public static void releaseHelper() {
        OpenHelperManager.releaseHelper();
    }

    public static String getImagesBaseUrl() throws MisconfigurationException {
        return SettingsUtils.getStringByAlias("Base.url.images");
    }

    public static String getAppCurrency() throws MisconfigurationException {
        return SettingsUtils.getStringByAlias("Application.components.text.currency");
    }

    public static String getWebShopBaseUrl() throws MisconfigurationException {
        return SettingsUtils.getStringByAlias("Base.url.webshop");
    }

    /**
     * This list and getNestedPagesUrls are parallel lists, matched by position in
     * getNestedUrlByNestedId.
     */
    public static List<String> getNestedPagesIdentifiers() throws MisconfigurationException {
        return SettingsUtils.getStringListByAlias("NestedPages.identifiers");
    }

    public static List<String> getNestedPagesUrls() throws MisconfigurationException {
        return SettingsUtils.getStringListByAlias("NestedPages.urls");
    }

    /**
     * Unlike getStringByAlias, a missing setting throws here instead of returning a default. A
     * failed query also arrives here as null.
     */
    public static int getNumberByAlias(String alias) throws MisconfigurationException {
        Setting setting = getSettingByAlias(alias);
        if (setting == null) {
            throw new NullValueNotSupportedException("Can't convert null to number.", alias);
        }
        if (setting.getValueType() != SettingValueType.Number) {
            throw new IncompatibleValueTypeException("Can't get number value.", alias);
        }
        return setting.getNumberValue();
    }

    public static List<Integer> getNumberListByAlias(String alias) throws MisconfigurationException {
        List<Integer> result = new ArrayList<Integer>();
        Setting setting = getSettingByAlias(alias);
        if (setting == null) {
            throw new NullValueNotSupportedException("Can't convert null to array.", alias);
        }
        if (setting.getValueType() != SettingValueType.Number) {
            throw new IncompatibleValueTypeException("Can't get number value.", alias);
        }
        for (SettingValue value : setting.getValues()) {
            result.add(value.getNumberValue());
        }
        // With no child values, the setting's own number becomes the only element. For example, a
        // Number setting holding 5 with no children yields [5].
        if (result.size() < 1 && setting.getValueType() == SettingValueType.Number) {
            result.add(setting.getNumberValue());
        }
        return result;
    }


    /**
     * Returns null when the setting is missing. Both Text and File settings are read through their
     * text value.
     */
    public static String getStringByAlias(String alias) throws MisconfigurationException {
        String value = null;
        Setting setting = getSettingByAlias(alias);
        if (setting != null) {
            if ((setting.getValueType() != SettingValueType.Text) && (setting.getValueType() != SettingValueType.File)) {
                throw new IncompatibleValueTypeException("Can't get text/file value.", alias);
            }
            value = setting.getTextValue();
        }
        return value;
    }

    /**
     * This is returning the value of define color from a color string
     *
     * @param colorString The string with a format #000000
     * @param alias The alias the color string belongs to
     * @return Integer form of the color string
     * @throws MisconfigurationException if the color string is null or can't be parsed
     */
    public static int getColorByString(String colorString, String alias) throws MisconfigurationException {
        if (colorString == null) {
            throw new MisconfigurationException("Color is null", alias);
        }
        int color;
        try {
            // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
            // IllegalArgumentException for unknown input. That exception is rethrown with the
            // alias attached.
            color = Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            throw new MisconfigurationException("Can't parse color string " + colorString, alias);
        }
        return color;
    }

    /**
     * This is returning the value of define color from alias String
     *
     * @param alias The alias to get the color string from
     * @return Integer form of the color string
     * @throws MisconfigurationException if the setting is no text or its color can't be parsed
     */
    public static int getColorByAlias(String alias) throws MisconfigurationException {
        // A missing setting gives null here, which getColorByString reports as "Color is null".
        String textValue = SettingsUtils.getStringByAlias(alias);
        return getColorByString(textValue, alias);
    }


    /**
     * A missing setting yields an empty list rather than null or an exception.
     */
    public static List<String> getStringListByAlias(String alias) throws MisconfigurationException {
        List<String> result = new ArrayList<String>();
        Setting setting = getSettingByAlias(alias);
        if (setting != null) {
            if ((setting.getValueType() != SettingValueType.Text) && (setting.getValueType() != SettingValueType.File)) {
                throw new IncompatibleValueTypeException("Can't get text/file value.", alias);
            }
            for (SettingValue value : setting.getValues()) {
                // Child text values are added as they are, null included. getAllImagesUrls filters
                // out those nulls later.
                result.add(value.getTextValue());
            }
            // Falls back to the setting's own text only when there are no children and the text is
            // non-null. For example, text "a" with no children yields ["a"], while null text
            // yields [].
            if (result.size() < 1 && setting.getValueType() != SettingValueType.Number) {
                String textValue = setting.getTextValue();
                if (textValue != null) {
                    result.add(textValue);
                }
            }
        }
        return result;
    }

    /**
     * Returns whatever the DAO's getByAlias gives, or null when it throws SQLException. The
     * finally block releases the helper on both paths before the null return.
     */
    private static Setting getSettingByAlias(String alias) {
        try {
            return getHelper().getSettingDao(token).getByAlias(alias);
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        } finally {
            releaseHelper();
        }
        return null;
    }

    /**
     * Counts the values of a setting; a setting with only a single text value counts as one.
     *
     * @throws MisconfigurationException if the setting is missing or a number
     */
    public static int getElementsCount(String alias) throws MisconfigurationException {
        // Only non-Number settings can be counted. A missing setting and a Number setting both
        // throw the same exception.
        int result = 0;
        Setting setting = getSettingByAlias(alias);
        if ((setting == null) || (setting.getValueType() == SettingValueType.Number)) {
            throw new NullValueNotSupportedException("Can't get elements count.", alias);
        }
        Collection<SettingValue> values = setting.getValues();
        // A null values collection counts as zero children rather than failing.
        if (values != null) {
            result = values.size();
        }
        // For example, no children and text "x" counts as 1, while no children and null text
        // counts as 0.
        if (result < 1 && setting.getTextValue() != null) {
            result = 1;
        }
        return result;
    }

    /**
     * Gets the text value of a setting by index; a negative index returns the setting's own text value
     */
    public static String getTextValueByIndex(Setting setting, int index) {
        // The setting must be non-null. A negative index reads the setting's own text instead of a
        // child value.
        String textValue = null;
        if (index >= 0) {
            // Copies the children into a list so they can be indexed. Positions follow the
            // collection's iteration order.
            List<SettingValue> values = new ArrayList<SettingValue>(setting.getValues());
            // An index past the end leaves the result null.
            if (values.size() > index) {
                textValue = values.get(index).getTextValue();
            }
        } else {
            textValue = setting.getTextValue();
        }

        return textValue;
    }

    /**
     * An index past the end returns 0, which looks the same as a stored 0.
     */
    public static int getNumberValueByIndex(Setting setting, int index) {
        int numberValue = 0;
        if (index >= 0) {
            List<SettingValue> values = new ArrayList<SettingValue>(setting.getValues());
            if (values.size() > index) {
                numberValue = values.get(index).getNumberValue();
            }
        } else {
            numberValue = setting.getNumberValue();
        }

        return numberValue;
    }

    public static List<String> getAllImagesUrls() throws MisconfigurationException {
        List<String> urls = new ArrayList<String>();
        String baseUrl = getImagesBaseUrl();
        // components and componentTypes are parallel resource arrays. componentTypes must be at
        // least as long as components, or indexing it throws ArrayIndexOutOfBoundsException.
        String[] components = ShoppingApplication.getApplication().getResources().getStringArray(R.array.components);
        String[] componentTypes = ShoppingApplication.getApplication().getResources().getStringArray(R.array.componentTypes);
        for (int i = 0, componentsLength = components.length; i < componentsLength; i++) {
            String componentType = componentTypes[i];
            String component = components[i];
            // A component of type "array" (any letter case) is read as the list alias
            // "<component>.images". Any other type is read as the single alias
            // "<component>.image". For example, a component "X" of type "array" reads "X.images".
            if (componentType.equalsIgnoreCase("array")) {
                List<String> values = SettingsUtils.getStringListByAlias(component + ".images");
                for (String value : values) {
                    if (value != null) {
                        // Each stored value is treated as a path relative to the images base URL
                        // and simply appended to it.
                        urls.add(baseUrl + value);
                    }
                }
            } else {
                String textValue = SettingsUtils.getStringByAlias(component + ".image");
                if (textValue != null) {
                    urls.add(baseUrl + textValue);
                }
            }
        }

        return urls;
    }

    /**
     * This is to map from the id of a nested page to its url
     *
     * @param nestedIdentifier The array element of "NestedPages.identifiers"
     * @return The matching url, or null if there is none
     */
    public static String getNestedUrlByNestedId(String nestedIdentifier) throws MisconfigurationException {
        // Both lists are reloaded from the database on each call.
        String result = null;
        List<String> identifiers = getNestedPagesIdentifiers();
        List<String> urls = getNestedPagesUrls();
        // indexOf uses the first matching identifier and gives -1 when there is none.
        int index = identifiers.indexOf(nestedIdentifier);
        if (index >= 0) {
            // Guards against the urls list being shorter than the identifiers. For example, with
            // identifiers [a, b] and urls [u1], "b" maps to index 1 and returns null.
            if (urls.size() > index) {
                result = urls.get(index);
            }
        }
        return result;
    }
}
