/*
 * Builds the home screen from settings: a row of secondary buttons, one free-field button and a
 * slideshow pager of special products. ComponentSettingsUtils applies each button's look and
 * action, keyed by aliases built from the constants at the bottom. All buttons share one click
 * listener that dispatches on the action-type tag on their inner view, opening a popup of top
 * categories or e-catalogs, an external browser or a nested page. Misconfigured settings are
 * logged and shown as a toast.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.db.entities.Category;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.ui.BasePager;
import de.elvetec.deerberg_shopping_app.ui.adapters.MainScreenPagerAdapter;
import de.elvetec.deerberg_shopping_app.ui.popup.SimplePopup;
import de.elvetec.deerberg_shopping_app.ui.settings.ECatalogItem;
import de.elvetec.deerberg_shopping_app.ui.settings.SlideShowItem;
import de.elvetec.deerberg_shopping_app.utils.ComponentSettingsUtils;
import de.elvetec.deerberg_shopping_app.utils.DataSlideShowCreator;
import de.elvetec.deerberg_shopping_app.utils.Launcher;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.log4j.Logger;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    private final Logger logger = Logger.getLogger(MainActivity.class);

    @ViewById(R.id.button_container)
    ViewGroup buttonContainer;

    @ViewById(R.id.btn_free_field)
    View buttonFreeField;

    @ViewById(R.id.special_product)
    BasePager pager;

    /**
     * Null until the slideshow is built; setupSpecialProducts uses it as a flag so the pager
     * adapter is created only once.
     */
    private List<SlideShowItem> specialProducts;

    @AfterViews
    protected void init() {
        super.setMainScreen(true);

        final View.OnClickListener secondaryButtonClickListener = new SecondaryButtonClickListener();

        try {
            // The alias joins to MainScreen.components.secondaryButtons.images, and the element
            // count under it decides how many buttons are inflated.
            final int buttonsCount = SettingsUtils.getElementsCount(ALIAS_COMPONENTS + SECONDARY_BUTTONS + ".images");
            for(int i = 0; i < buttonsCount; i++) {
                final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View button = layoutInflater.inflate(R.layout.button_secondary, buttonContainer, false);
                buttonContainer.addView(button);
                // Settings go on the inner btn_view at index i, where the click listener later
                // reads the action tags.
                ComponentSettingsUtils.setViewSettings((View) button.findViewById(R.id.btn_view), ALIAS_COMPONENTS + SECONDARY_BUTTONS, i);

                button.setOnClickListener(secondaryButtonClickListener);
                // Separators go only between buttons: three buttons get two separators, and a
                // single button gets none.
                if(i < buttonsCount - 1) {
                    final View biggerSpace = layoutInflater.inflate(R.layout.button_separator, buttonContainer, false);
                    buttonContainer.addView(biggerSpace);
                }
            }

            final View buttonView = buttonFreeField.findViewById(R.id.btn_view);
            // Tagged before setViewSettings runs, so the tag is already on the view when its
            // settings are applied.
            buttonView.setTag(R.id.property_image_position, "left");
            ComponentSettingsUtils.setViewSettings(buttonView, ALIAS_COMPONENTS + FREE_FIELD_COMPONENT, 0);
            buttonFreeField.setOnClickListener(secondaryButtonClickListener);

            // Reached only if every button was configured; a MisconfigurationException above also
            // skips the slideshow.
            setupSpecialProducts();

        } catch (MisconfigurationException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(), e);
        }
    }

    @UiThread
    protected void setupSpecialProducts() {
        try {
            if(specialProducts == null) {
                specialProducts = DataSlideShowCreator.createSlideShow(ALIAS_COMPONENTS + SLIDE_SHOW);
                PagerAdapter adapter = new MainScreenPagerAdapter(getSupportFragmentManager(), specialProducts);
                pager.init(adapter, false, true);
            }
        } catch (MisconfigurationException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(), e);
        }
    }

    private List<ECatalogItem> getECatalogsList() {
        final List<ECatalogItem> result = new ArrayList<>();
        try {
            // Names and nested identifiers are paired by position. A name with no matching
            // identifier gets null, and surplus identifiers are ignored.
            final List<String> names = SettingsUtils.getStringListByAlias(ALIAS_ECATALOGS + NAMES);
            final List<String> nestedIdentifiers = SettingsUtils.getStringListByAlias(ALIAS_ECATALOGS + NESTED_IDENTIFIERS);
            for(int i = 0; i < names.size(); i++) {
                final String nameStr = names.get(i);
                String nestedID = null;
                if(nestedIdentifiers.size() > i) {
                    nestedID = nestedIdentifiers.get(i);
                }
                final ECatalogItem item = new ECatalogItem(nameStr, nestedID);
                result.add(item);
            }

        } catch (MisconfigurationException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(), e);
        }

        return result;
    }

    /**
     * On a database error the list comes back empty, so the category popup is not shown.
     */
    private List<Category> getTopCategoriesList() {
        final List<Category> result = new ArrayList<>();
        try {
            result.addAll(getHelper().getCategoryDao().queryForTop());

        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is handled only when the superclass did not handle the item, and the value
        // returned is still the superclass result.
        boolean result = super.onOptionsItemSelected(item);
        if(!result) {
            final int itemId = item.getItemId();
            switch (itemId) {
                // Home starts VideoActivity_ as a new activity rather than finishing this one.
                case android.R.id.home:
                    // app icon in action bar clicked; goto parent activity.
                    final Intent upIntent = new Intent(this, VideoActivity_.class);
                    startActivity(upIntent);
                    break;
            }
        }

        return result;
    }

    /**
     * Shared by every secondary button and the free-field button. It receives the wrapper view and
     * looks up the inner btn_view, where the tags were stored.
     */
    private class SecondaryButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View wrapperView) {
            final View v = wrapperView.findViewById(R.id.btn_view);
            final String actionType = (String)v.getTag(R.id.property_action_type);

            // Action types are compared ignoring case; a null or unrecognised type falls through
            // to the toast.
            if("category".equalsIgnoreCase(actionType)) {
                final List<Category> categories = getTopCategoriesList();
                if(categories.size() > 0) {
                    List<String> content = new ArrayList<>();

                    for (Category category : categories) {
                        content.add(category.getName());
                    }
                    SimplePopup<String> popup = new SimplePopup<>(wrapperView, content);
                    popup.setOnItemClickListener(new SimplePopup.PopupItemClickListener() {
                        @Override
                        public void onClick(int index) {
                            // The popup index maps back into categories because content was filled
                            // in the same order.
                            Launcher.showProductOverviewScreen(MainActivity.this, new String[]{categories.get(index).getIdentifier()}, false);
                        }
                    });
                    popup.showLikePopUpMenu();
                }

            } else if("ecatalog".equalsIgnoreCase(actionType)) {
                final List<ECatalogItem> catalogs = getECatalogsList();
                if(catalogs.size() > 0) {
                    List<String> content = new ArrayList<>();

                    for (ECatalogItem catalog : catalogs) {
                        content.add(catalog.getName());
                    }
                    SimplePopup<String> popup = new SimplePopup<>(wrapperView, content);
                    popup.setOnItemClickListener(new SimplePopup.PopupItemClickListener() {
                        @Override
                        public void onClick(int index) {
                            final String nestedIdentifierStr = catalogs.get(index).getNestedIdentifier();
                            // Picking a catalog with no nested identifier does nothing.
                            if(nestedIdentifierStr != null) {
                                Launcher.showNestedPageScreen(MainActivity.this, nestedIdentifierStr, true);
                            }
                        }
                    });
                    popup.showLikePopUpMenu();
                }

            } else if("url".equalsIgnoreCase(actionType)) {
                final String urlStr = (String)v.getTag(R.id.property_external_url);
                if(urlStr != null) {
                    Launcher.showExternalBrowser(MainActivity.this, urlStr);
                }

            } else if("nested".equalsIgnoreCase(actionType)) {
                final String nestedIdentifierStr = (String)v.getTag(R.id.property_nested_identifier);
                if(nestedIdentifierStr != null) {
                    Launcher.showNestedPageScreen(MainActivity.this, nestedIdentifierStr);
                }

            } else {
                Toast.makeText(MainActivity.this, "Unknown action type", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Suffixes appended to ALIAS_ECATALOGS to read the parallel lists, for example
     * MainScreen.ecatalogs.names.
     */
    public static final String NAMES = ".names";
    public static final String NESTED_IDENTIFIERS = ".nestedIdentifiers";

    public static final String ALIAS_COMPONENTS = "MainScreen.components";
    public static final String SECONDARY_BUTTONS = ".secondaryButtons";
    public static final String FREE_FIELD_COMPONENT = ".freeFieldComponent";
    public static final String SLIDE_SHOW = ".slideshow";
    public static final String ALIAS_ECATALOGS = "MainScreen.ecatalogs";
}
