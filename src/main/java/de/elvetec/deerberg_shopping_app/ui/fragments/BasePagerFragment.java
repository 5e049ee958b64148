/*
 * Base for pager page fragments that each carry one Serializable item. The static putArgs stores
 * the item under PAGER_ITEM in the arguments bundle, onCreate reads it back into mItem, and
 * onSaveInstanceState also writes it into the saved state. Subclasses may use mItem only after
 * super.onCreate has run.
 */
package de.elvetec.deerberg_shopping_app.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

public abstract class BasePagerFragment<T extends Serializable> extends Fragment {

    public final static String PAGER_ITEM = "serializable_item";

    protected T mItem;

    public static void putArgs(BasePagerFragment fragment, Serializable item) {
        putArgs(null, fragment, item);
    }

    /**
     * Subclasses pass a bundle that already holds their own keys so that one setArguments call
     * carries everything; passing null starts a fresh bundle.
     */
    public static void putArgs(Bundle args, BasePagerFragment fragment, Serializable item) {
        if (args == null) {
            args = new Bundle();
        }
        args.putSerializable(PAGER_ITEM, item);
        fragment.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value is read from the arguments, not from savedInstanceState, and the cast to T is
        // unchecked. mItem stays null when no arguments were set.
        mItem = getArguments() != null ? (T) getArguments().getSerializable(PAGER_ITEM) : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PAGER_ITEM, mItem);
    }
}
