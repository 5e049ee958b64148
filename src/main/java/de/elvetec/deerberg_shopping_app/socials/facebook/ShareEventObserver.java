/*
 * Turns Facebook sharing events into toasts. registerListeners stores a context and adds the
 * sign-in and post listeners. Each event looks up a text by alias in the settings and posts a
 * toast to the main looper. Calls must be paired: unregisterListeners removes the same listener
 * instances and clears the context, so toasts posted after that are skipped.
 */
package de.elvetec.deerberg_shopping_app.socials.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nostra13.socialsharing.common.AuthListener;
import com.nostra13.socialsharing.common.PostListener;
import com.nostra13.socialsharing.facebook.FacebookEvents;

import de.elvetec.deerberg_shopping_app.Constants;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import org.apache.log4j.Logger;

/**
 * Tells the user how signing in to and posting on Facebook went, with the configured texts.
 */
public class ShareEventObserver {

    private final Logger logger = Logger.getLogger(ShareEventObserver.class);
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread created
     * the observer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by registerListeners and cleared by unregisterListeners. It is read later on the UI
     * thread, inside posted runnables.
     */
    private Context context;

    private final AuthListener authListener = new AuthListener() {
        @Override
        public void onAuthSucceed() {
            show(Constants.Remote.Alias.FB_AUTH_SUCCESS);
        }

        @Override
        public void onAuthFail(String error) {
            // The library's error text is not shown; the user sees the configured failure text
            // instead.
            show(Constants.Remote.Alias.FB_AUTH_FAIL);
        }
    };

    private final PostListener postListener = new PostListener() {
        @Override
        public void onPostPublished() {
            show(Constants.Remote.Alias.FB_PUBLISHED);
        }

        @Override
        public void onPostPublishingFailed() {
            show(Constants.Remote.Alias.FB_PUBLISHING_FAILED);
        }
    };

    public static ShareEventObserver newInstance() {
        return new ShareEventObserver();
    }

    public void registerListeners(Context context) {
        this.context = context;
        FacebookEvents.addAuthListener(authListener);
        FacebookEvents.addPostListener(postListener);
    }

    public void unregisterListeners() {
        FacebookEvents.removeAuthListener(authListener);
        FacebookEvents.removePostListener(postListener);
        // Clearing the context releases it and makes toasts that are already posted skip showing.
        context = null;
    }

    /**
     * Events may come from a worker thread, so the toast is posted to the UI thread.
     */
    private void show(String alias) {
        try {
            final String text = SettingsUtils.getStringByAlias(alias);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs, not when it is posted, because
                    // unregisterListeners may have cleared the context in between. A null text
                    // also means no toast.
                    if (context != null && text != null) {
                        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (MisconfigurationException e) {
            // A missing or wrong setting is only logged, and no toast appears.
            logger.error(e.getMessage(), e);
        }
    }
}
