/*
 * Base activity that checks on each creation whether external storage is mounted and, if it is
 * not, shows the storage dialog fragment.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.elvetec.deerberg_shopping_app.ShoppingApplication;
import de.elvetec.deerberg_shopping_app.ui.dialogs.AvailableExternalStorageDialogFragment;

/**
 * Root of every screen: without external storage it shows the storage dialog, which finishes the
 * activity.
 */
public abstract class ExternalStorageRequiredActivity extends SherlockFragmentActivity {

    private static final String STORAGE_DIALOG_TAG = "storage_dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag lookup prevents a second dialog after a configuration change, when the fragment
        // manager has already restored the first one.
        if (!ShoppingApplication.getApplication().isExternalStorageAvailable()
                && getSupportFragmentManager().findFragmentByTag(STORAGE_DIALOG_TAG) == null) {
            new AvailableExternalStorageDialogFragment().show(getSupportFragmentManager(), STORAGE_DIALOG_TAG);
        }
    }
}
