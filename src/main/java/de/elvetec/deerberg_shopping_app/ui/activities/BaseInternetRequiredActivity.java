/*
 * Shows one retry dialog when the network is unavailable. Retry dismisses it and hands the
 * original error id and parameter to onTryInternet, which subclasses override to repeat their
 * request. Cancelling finishes the activity. The dialog is dismissed whenever the activity pauses.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.elvetec.deerberg_shopping_app.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public abstract class BaseInternetRequiredActivity extends BaseOrientedActivity {

    private AlertDialog noInternetDialog;

    /**
     * Does nothing by default and receives exactly the values that were passed to
     * showNoInternetAlert.
     */
    protected void onTryInternet(int errorId, Object param) {
        //stub
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
        }
    }

    /**
     * AndroidAnnotations runs this on the UI thread, so background threads may call it directly.
     */
    @UiThread
    protected void showNoInternetAlert(final int errorId, final Object param) {
        // While a dialog is showing, further calls are ignored and their id and param are dropped.
        if(noInternetDialog == null || !noInternetDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.internet_not_available);
            builder.setPositiveButton(R.string.internet_not_available_repeat, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    onTryInternet(errorId, param);
                }
            });
            builder.setOnCancelListener(new AlertDialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            noInternetDialog = builder.create();
            // The dialog closes only through its button or by back, which counts as a cancel.
            noInternetDialog.setCanceledOnTouchOutside(false);
            noInternetDialog.show();
        }
    }
}
