/*
 * When the app returns to the foreground, asks the server for its settings version; if it differs
 * from the stored one, restarts at the splash screen with the task cleared. onPause records
 * whether another package's activity is on top, onResume sends one request per return, and the
 * load listener compares the versions. Below Honeycomb, which lacks FLAG_ACTIVITY_CLEAR_TASK, each
 * instance registers a receiver and finishes when the listener broadcasts the package-specific
 * finish action.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import de.elvetec.deerberg_shopping_app.remote.beans.RemoteSystem;
import de.elvetec.deerberg_shopping_app.remote.loaders.BaseLoader;
import de.elvetec.deerberg_shopping_app.remote.loaders.SystemLoader;
import de.elvetec.deerberg_shopping_app.remote.request.Params;
import de.elvetec.deerberg_shopping_app.utils.NetworkUtils;
import de.elvetec.deerberg_shopping_app.utils.PreferencesUtils;

import java.util.List;

public abstract class BaseSettingsActivity extends ExternalStorageRequiredActivity {

    private final FinishReceiver finishReceiver = new FinishReceiver();

    /**
     * The package-name prefix makes the action specific to this app.
     */
    private static final String FINISH_INTENT_ACTION = BaseSettingsActivity.class.getPackage().getName() + ".FINISH_INTENT_ACTION";

    private boolean finishReceiverRegistered;

    private boolean wasInBackground;

    private final BaseLoader.OnLoadListener<RemoteSystem[]> onVersionListener = new BaseLoader.OnLoadListener<RemoteSystem[]>() {
        @Override
        public void onLoadStart(Params params) {
            //stub
        }

        @Override
        public void onLoadingFailed(Params params, String reason) {
            //stub
        }

        @Override
        public void onLoadingComplete(Params params, RemoteSystem[] loadedData) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseSettingsActivity.this);
            String currVersion = PreferencesUtils.getSettingsVersion(preferences);
            // The array needs at least one element; the first one carries the server version,
            // which is compared ignoring case.
            String serverVersion = loadedData[0].value;
            if(!currVersion.equalsIgnoreCase(serverVersion)) {
                // NEW_TASK with CLEAR_TOP is used, plus CLEAR_TASK from Honeycomb on, so the
                // splash screen starts a fresh task.
                int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                if(hasHoneycomb()) {
                    flags |= Intent.FLAG_ACTIVITY_CLEAR_TASK;
                }
                // SplashActivity_ is the subclass that AndroidAnnotations generates, and its
                // intent builder applies the flags.
                SplashActivity_.intent(BaseSettingsActivity.this).flags(flags).start();

                if(!hasHoneycomb()) {
                    // Without CLEAR_TASK, the older activities close themselves when their
                    // FinishReceiver gets this broadcast.
                    sendFinishIntent();
                }
            }
        }

        @Override
        public void onLoadingCancelled(Params params) {
            //stub
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerFinishReceiver();
    }

    protected void registerFinishReceiver() {
        // Registration happens at most once per instance and only below Honeycomb, matching the
        // unregister condition in onDestroy.
        if(finishReceiverRegistered || hasHoneycomb()) return;

        registerReceiver(finishReceiver, new IntentFilter(FINISH_INTENT_ACTION));
        finishReceiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(finishReceiverRegistered && !hasHoneycomb()) {
            unregisterReceiver(finishReceiver);
            finishReceiverRegistered = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This is true when the top task's top activity belongs to another package, so moving
        // between this app's own screens does not count.
        wasInBackground = isApplicationBroughtToBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(wasInBackground) {
            if(NetworkUtils.isInternetConnectionAvailable(this)) {
                // The flag is cleared even without a connection, so an offline return skips the
                // check until the next trip to the background.
                SystemLoader.getInstance(this).getSettingsVersion(onVersionListener);
            }
            wasInBackground = false;
        }
    }

    /**
     * Checks is application went to background.
     * @return {@code true} if in background, otherwise {@code false}
     */
    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, and a null or empty list counts as still in the
        // foreground.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity != null && topActivity.getPackageName() != null &&
                    !topActivity.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private void sendFinishIntent() {
        Intent intent = new Intent(FINISH_INTENT_ACTION);
        sendBroadcast(intent);
    }

    private static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the activity instance that registered this receiver.
            finish();
        }
    }
}
