/*
 * Builds and drives the action-bar options menu from settings aliases, with fixed cart, notes and
 * search items, an optional public-URL item and any number of configured extra buttons.
 * createMainMenu must run first: it inflates the menu, keeps the cart, notes and search items,
 * builds the SearchView, and records each item id in menuIds and each extra button's target in
 * tagMap. onItemClick then sends clicks to Launcher screens by id, falling back to tagMap for the
 * generated ids. Showing the search puts the SearchView in as the search item's action view and
 * hides cart and notes. Hiding it undoes this, and the canShow flags decide whether cart and notes
 * come back.
 */
package de.elvetec.deerberg_shopping_app.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.NavUtils;
import android.text.InputType;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.utils.ComponentSettingsUtils;
import de.elvetec.deerberg_shopping_app.utils.Launcher;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class OptionsMenuManager {
    public static final String ALIAS_COMPONENTS = "NavigationBar.components";
    public static final String BUTTON_SEARCH = ".buttonSearch";
    public static final String BUTTON_CART = ".buttonCart";
    public static final String BUTTON_NOTES = ".buttonNotes";
    public static final String BUTTON_PUBLIC_URL = ".buttonPublicUrl";
    public static final String BUTTONS_MORE = ".moreButtons";
    public static final String VALUE_TRUE = "true";

    private final Logger logger = Logger.getLogger(OptionsMenuManager.class);

    MenuInflater menuInflater;

    MenuItem cartItem;
    MenuItem notesItem;
    MenuItem searchItem;
    SearchView searchView;
    private Context context;
    /**
     * Holds every id already in use so generated ids for the extra buttons never collide with
     * them; seeded with the home id in the constructor.
     */
    private List<Integer> menuIds = new ArrayList<>();
    /**
     * Maps a menu item id to its click target: the public URL for the public-URL item, or a nested
     * page identifier for each extra button.
     */
    private Map<Integer, String> tagMap = new HashMap<>();
    /**
     * These flags are kept apart from the items' visibility so that closing the search does not
     * bring back an item the owner has switched off.
     */
    private boolean canShowNotes = true;
    private boolean canShowCart = true;
    private SearchView.OnQueryTextListener mQueryTextListener;
    private SearchView.OnCloseListener mSearchCloseListener;

    public OptionsMenuManager(Context context, MenuInflater menuInflater) {
        this.context = context;
        this.menuInflater = menuInflater;
        menuIds.add(android.R.id.home);
    }

    public static String getNotesTitle() throws MisconfigurationException {
        return SettingsUtils.getStringByAlias(ALIAS_COMPONENTS + BUTTON_NOTES + ".text");
    }

    public static String getShoppingCartTitle() throws MisconfigurationException {
        return SettingsUtils.getStringByAlias(ALIAS_COMPONENTS + BUTTON_CART + ".text");
    }

    /**
     * Assigns the item fields, so every show/hide method that uses cartItem, notesItem or
     * searchItem without a null check needs this to have run first.
     */
    public void createMainMenu(Menu menu) throws MisconfigurationException {
        menuInflater.inflate(R.menu.main, menu);

        cartItem = menu.findItem(R.id.action_cart);
        notesItem = menu.findItem(R.id.action_notes);
        searchItem = menu.findItem(R.id.action_search);

        ComponentSettingsUtils.setViewSettings(cartItem, ALIAS_COMPONENTS + BUTTON_CART);
        ComponentSettingsUtils.setViewSettings(notesItem, ALIAS_COMPONENTS + BUTTON_NOTES);
        ComponentSettingsUtils.setViewSettings(searchItem, ALIAS_COMPONENTS + BUTTON_SEARCH);

        // One SearchView is created here and reused. showSearch attaches it and hideSearch
        // detaches it, so the text and listeners survive between openings.
        searchView = new SearchView(context);
        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                hideSearch();
                // Closing always hides the search first, then lets an outside close listener
                // decide the result, which is true when none is set.
                return OptionsMenuManager.this.mSearchCloseListener != null ? OptionsMenuManager.this.mSearchCloseListener.onClose() : true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                searchView.clearFocus();
                boolean handled = false;
                if (mQueryTextListener != null) {
                    handled = OptionsMenuManager.this.mQueryTextListener.onQueryTextSubmit(query);
                } else {
                    // With no outside listener, a submit opens the product overview for the query
                    // and counts as handled.
                    Launcher.showProductOverviewScreen(context, query, false);
                    handled = true;
                }
                return handled;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                // Returning false without a listener leaves text changes to the SearchView's
                // default handling.
                return mQueryTextListener != null ? OptionsMenuManager.this.mQueryTextListener.onQueryTextChange(s) : false;
            }
        });

        menuIds.add(R.id.action_cart);
        menuIds.add(R.id.action_notes);
        menuIds.add(R.id.action_search);

        // The public-URL item starts hidden in the menu resource and is only shown and mapped when
        // its setting is active.
        if (isPublicUrlButtonActive()) {
            final MenuItem publicUrlItem = menu.findItem(R.id.action_facebook);
            ComponentSettingsUtils.setViewSettings(publicUrlItem, ALIAS_COMPONENTS + BUTTON_PUBLIC_URL);
            publicUrlItem.setVisible(true);
            menuIds.add(R.id.action_facebook);
            final String publicUrl = SettingsUtils.getStringByAlias(ALIAS_COMPONENTS + BUTTON_PUBLIC_URL + ".publicUrl");
            tagMap.put(R.id.action_facebook, publicUrl);
        }

        final List<String> moreButtonsIdentifiers = SettingsUtils.getStringListByAlias(ALIAS_COMPONENTS + BUTTONS_MORE + ".nestedIdentifiers");
        // Each configured identifier becomes one added item. Index i selects that button's
        // settings under the more-buttons alias, and the identifier becomes its tagMap target.
        for (int i = 0; i < moreButtonsIdentifiers.size(); i++) {
            // pick an id that no other menu item uses yet
            int id;
            // ViewId counts up from 1, so a drawn id already in menuIds is skipped. For example,
            // if 5 is taken, the loop draws again and gets 6.
            do {
                id = ViewId.getInstance().getUniqueId();
            } while (menuIds.contains(id));
            final MenuItem item = menu.add(0, id, 0, "");
            ComponentSettingsUtils.setViewSettings(item, ALIAS_COMPONENTS + BUTTONS_MORE, i);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            menuIds.add(id);
            final String nestedIdentifier = moreButtonsIdentifiers.get(i);
            tagMap.put(id, nestedIdentifier);
        }
    }

    private boolean isPublicUrlButtonActive() throws MisconfigurationException {
        final String textValue = SettingsUtils.getStringByAlias(ALIAS_COMPONENTS + BUTTON_PUBLIC_URL + ".isActive");
        // Case-insensitive match, so "TRUE" or "True" also activate the item, while any other
        // value or no value leaves it inactive.
        return VALUE_TRUE.equalsIgnoreCase(textValue);
    }

    /**
     * Returns true when the click was consumed, and false lets the caller fall through to its own
     * handling.
     */
    public boolean onItemClick(MenuItem item) {
        boolean result = false;
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Home first closes an open search. Only when no search was open does it navigate
                // up, and only if the activity declares a parent. This requires the context to be
                // an Activity.
                result = hideSearch();
                if (!result && NavUtils.getParentActivityName((Activity) context) != null) {
                    NavUtils.navigateUpFromSameTask((Activity) context);
                    result = true;
                }
                break;
            case R.id.action_search:
                showSearch();
                result = true;
                break;
            case R.id.action_cart:
                Launcher.showShoppingCartScreen(context, true);
                result = true;
                break;
            case R.id.action_notes:
                Launcher.showNotepadScreen(context, true);
                result = true;
                break;
            case R.id.action_facebook:
                // The map entry exists only if createMainMenu found the public URL button active.
                if (tagMap.containsKey(R.id.action_facebook)) {
                    final String publicUrl = tagMap.get(R.id.action_facebook);
                    Launcher.showExternalBrowser(context, publicUrl);
                    result = true;
                }
                break;
            default:
                // Generated extra-button ids land here. Unknown ids stay unhandled and return
                // false.
                if (tagMap.containsKey(itemId)) {
                    String nestedId = tagMap.get(itemId);
                    Launcher.showNestedPageScreen(context, nestedId);
                    result = true;
                }

        }
        return result;
    }

    private boolean isSearchVisible() {
        // The search counts as open exactly while the SearchView is set as the search item's
        // action view.
        return searchItem != null && searchItem.getActionView() != null;
    }

    private void hideNotes() {
        notesItem.setVisible(false);
    }

    private void hideCart() {
        cartItem.setVisible(false);
    }

    public boolean hideSearch() {
        boolean result = false;
        if (isSearchVisible()) {
            searchView.clearFocus();
            searchItem.setActionView(null);
            // The view is also removed from its parent, because an Android view can have only one
            // parent and must be free before showSearch attaches it again.
            final ViewGroup parent = (ViewGroup) searchView.getParent();
            if (parent != null) {
                parent.removeView(searchView);
            }
            // Cart and notes only reappear if their canShow flags allow it.
            showCart();
            showNotes();
            result = true;
        }
        return result;
    }

    public void showNotes() {
        if (canShowNotes) {
            notesItem.setVisible(true);
        }
    }

    public void showCart() {
        if (canShowCart) {
            cartItem.setVisible(true);
        }
    }

    public void showSearch() {
        showSearch(null);
    }

    public void clearSearchFocus() {
        if (isSearchVisible()) {
            searchView.clearFocus();
        }
    }

    public void showSearch(final String searchStr) {
        showSearch(searchStr, true);
    }

    /**
     * requestFocus is posted so it runs after the newly attached action view is laid out. A null
     * searchStr clears any earlier query, and setQuery(..., false) fills the field without
     * submitting.
     */
    public void showSearch(final String searchStr, boolean requestFocus) {
        searchItem.setActionView(searchView);
        searchView.setIconified(false);
        if (requestFocus) {
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.requestFocus();
                }
            });
        }
        if (searchStr != null) {
            searchView.setQuery(searchStr, false);
        } else {
            searchView.setQuery("", false);
        }
        hideCart();
        hideNotes();
    }

    /**
     * Returns true only if an open search was closed, so the caller knows whether the back press
     * was used up.
     */
    public boolean onBackPressed() {
        return hideSearch();
    }

    public void setOnQueryTextListener(final SearchView.OnQueryTextListener listener) {
        mQueryTextListener = listener;
    }

    public void setOnSearchCloseListener(final SearchView.OnCloseListener listener) {
        mSearchCloseListener = listener;
    }

    /**
     * Does nothing until createMainMenu has set cartItem. Settings errors are logged, not thrown,
     * so a badge update never breaks the caller.
     */
    public void setShoppingCartBadge(String text) {
        if (cartItem != null) {
            try {
                ComponentSettingsUtils.setMenuBadge(cartItem, ALIAS_COMPONENTS + BUTTON_CART, text);
            } catch (MisconfigurationException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    public void setNotesBadge(String text) {
        if (notesItem != null) {
            try {
                ComponentSettingsUtils.setMenuBadge(notesItem, ALIAS_COMPONENTS + BUTTON_NOTES, text);
            } catch (MisconfigurationException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }


    /**
     * Applies the change at once and stores it for later showNotes calls. Like hideNotes, it
     * requires createMainMenu to have run.
     */
    public void setCanShowNotes(boolean canShowNotes) {
        this.canShowNotes = canShowNotes;
        if (canShowNotes) {
            showNotes();
        } else {
            hideNotes();
        }
    }

    public void setCanShowCart(boolean canShowCart) {
        this.canShowCart = canShowCart;
        if (canShowCart) {
            showCart();
        } else {
            hideCart();
        }
    }
}
