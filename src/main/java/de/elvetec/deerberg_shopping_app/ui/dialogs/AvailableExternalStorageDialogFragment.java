/*
 * Shows an alert dialog saying that external storage is unavailable. Its title, button and message
 * texts come from settings aliases, and the bundled string resources are used instead when the
 * lookup throws MisconfigurationException. The hosting activity is finished when the positive
 * button is pressed, when the dialog is cancelled and when it is dismissed, so closing the dialog
 * always ends the screen behind it.
 */
package de.elvetec.deerberg_shopping_app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import org.apache.log4j.Logger;

public class AvailableExternalStorageDialogFragment extends DialogFragment {

    private final Logger logger = Logger.getLogger(AvailableExternalStorageDialogFragment.class);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title;
        String btnTitle;
        String message;

        // All three lookups share one try block, so a failure on any one of them replaces all
        // three texts with the resource defaults, and the dialog never mixes texts from the two
        // sources.
        try {
            title = SettingsUtils.getStringByAlias("Errors.ExternalStorageUnavailable.dialog.title.text");
            btnTitle = SettingsUtils.getStringByAlias("Errors.ExternalStorageUnavailable.dialog.btn.text");
            message = SettingsUtils.getStringByAlias("Errors.ExternalStorageUnavailable.dialog.message.text");
        } catch (MisconfigurationException e) {
            logger.error(e.getMessage(), e);
            title = getResources().getString(R.string.storage_dialog_title);
            btnTitle = getResources().getString(R.string.storage_dialog_btn);
            message = getResources().getString(R.string.storage_dialog_message);
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton(btnTitle, new OkOnClickListener())
                .setMessage(message);

        return adb.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog is normally followed by a dismiss, so finishActivity can run twice;
        // the second call only repeats finish on the same activity.
        super.onCancel(dialog);
        finishActivity();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finishActivity();
    }

    /**
     * getActivity() returns null once the fragment is detached, so the check keeps a late close
     * callback from throwing a NullPointerException.
     */
    private void finishActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private final class OkOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finishActivity();
        }
    }
}
