/*
 * Reads the settings stored under an alias and pushes them onto an ImageView, a TextView or an
 * action bar menu item: text, colour, size, style, and an image looked up in the media cache.
 * Every lookup goes through getValue, which reads the single key or a list element depending on
 * whether the index is negative. A missing value leaves that property of the view or item
 * unchanged.
 */
package de.elvetec.deerberg_shopping_app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.ShoppingApplication;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import java.util.List;

/**
 * Applies a component's settings to a view or menu item. A single component reads the keys
 * "alias.text", "alias.image", ...; the component at an index of a list reads element index of
 * "alias.texts", "alias.images", ... The action type, URL and nested identifier go into the
 * view's tags for its click handler.
 */
public class ComponentSettingsUtils {

    private static final String TEXT = ".text";
    private static final String IMAGE = ".image";
    private static final String TEXT_COLOR = ".textColor";
    private static final String TEXT_SIZE = ".textSize";
    private static final String TEXT_STYLE = ".textStyle";
    private static final String ACTION_TYPE = ".actionType";
    private static final String URL = ".url";
    private static final String NESTED_IDENTIFIER = ".nestedIdentifier";

    /**
     * Compared with the view's image-position tag; any other value, or no tag at all, puts the
     * image above the text.
     */
    private static final String IMAGE_POSITION_LEFT = "left";

    private ComponentSettingsUtils() {
    }

    public static void setViewSettings(View view, String alias) throws MisconfigurationException {
        // A negative index selects the single keys rather than an element of a list.
        setViewSettings(view, alias, -1);
    }

    public static void setViewSettings(View view, String alias, int index) throws MisconfigurationException {
        // The three tags are set even when the value is null, so a reused view loses the tags of
        // an earlier component.
        view.setTag(R.id.property_action_type, getValue(alias, ACTION_TYPE, index));
        view.setTag(R.id.property_external_url, getValue(alias, URL, index));
        view.setTag(R.id.property_nested_identifier, getValue(alias, NESTED_IDENTIFIER, index));

        // Fetched before the type check so both branches share one lookup; views that are neither
        // type get only the tags.
        Drawable image = getImage(alias, index);
        if (view instanceof ImageView) {
            if (image != null) {
                ((ImageView) view).setImageDrawable(image);
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = getValue(alias, TEXT, index);
            if (text != null) {
                textView.setText(text);
            }
            String color = getValue(alias, TEXT_COLOR, index);
            if (color != null) {
                // The alias goes along so that a bad colour string can be reported against this
                // component.
                textView.setTextColor(SettingsUtils.getColorByString(color, alias));
            }
            String size = getValue(alias, TEXT_SIZE, index);
            if (size != null) {
                // Sizes are in scaled pixels, so "14" gives 14sp; a value that is not a number
                // throws MisconfigurationException through parseSize.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, parseSize(size, alias));
            }
            String style = getValue(alias, TEXT_STYLE, index);
            if (style != null) {
                // Keeps the current typeface and changes only its style.
                textView.setTypeface(textView.getTypeface(), parseStyle(style));
            }
            if (image != null) {
                if (IMAGE_POSITION_LEFT.equals(view.getTag(R.id.property_image_position))) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                }
            }
        }
    }

    public static void setViewSettings(MenuItem item, String alias) throws MisconfigurationException {
        setViewSettings(item, alias, -1);
    }

    public static void setViewSettings(MenuItem item, String alias, int index) throws MisconfigurationException {
        String text = getValue(alias, TEXT, index);
        if (text != null) {
            item.setTitle(text);
        }
        Drawable image = getImage(alias, index);
        if (image != null) {
            item.setIcon(image);
        }
    }

    /**
     * Shows the text, such as a count, beside the item's title; null removes it.
     */
    public static void setMenuBadge(MenuItem item, String alias, String text) throws MisconfigurationException {
        // Always reads the single key. A title of Cart with text 3 gives "Cart (3)", and a missing
        // title with text 3 gives " (3)".
        String title = getValue(alias, TEXT, -1);
        if (title == null) {
            title = "";
        }
        item.setTitle(text == null ? title : title + " (" + text + ")");
    }

    private static String getValue(String alias, String key, int index) throws MisconfigurationException {
        if (index < 0) {
            return SettingsUtils.getStringByAlias(alias + key);
        }
        List<String> values = SettingsUtils.getStringListByAlias(alias + key + "s");
        // Example: alias Menu, key .text and index 2 read the list Menu.texts and return its third
        // element. A list of two returns null, so a short list leaves that property of later
        // components unchanged.
        return index < values.size() ? values.get(index) : null;
    }

    /**
     * Images were downloaded into the media cache at start-up.
     */
    private static Drawable getImage(String alias, int index) throws MisconfigurationException {
        String name = getValue(alias, IMAGE, index);
        if (name == null) {
            return null;
        }
        Context context = ShoppingApplication.getApplication();
        // The setting holds a name relative to the images base URL; a null URI gives no image, and
        // the view keeps its own.
        Uri uri = MediaUtils.getImgUri(context, SettingsUtils.getImagesBaseUrl() + name);
        return uri == null ? null : MediaUtils.createDrawableFromPath(context, uri.getPath());
    }

    private static float parseSize(String size, String alias) throws MisconfigurationException {
        try {
            return Float.parseFloat(size);
        } catch (NumberFormatException e) {
            // Wraps the parse failure with the alias so the bad setting can be traced to its
            // component.
            throw new MisconfigurationException("Can't parse text size " + size, alias);
        }
    }

    private static int parseStyle(String style) {
        // Case is ignored; any other word, including one with a space in it, falls through to
        // NORMAL.
        if ("bold".equalsIgnoreCase(style)) {
            return Typeface.BOLD;
        } else if ("italic".equalsIgnoreCase(style)) {
            return Typeface.ITALIC;
        } else if ("bolditalic".equalsIgnoreCase(style)) {
            return Typeface.BOLD_ITALIC;
        }
        return Typeface.NORMAL;
    }
}
