/*
 * Handles push events from the GCM base service. Registration and unregistration ids are passed
 * straight to ServerUtilities, and errors are only logged. Each message becomes a system
 * notification; tapping it opens the splash screen. The sender id from CommonUtilities is handed
 * to the base class in the constructor.
 */
package de.elvetec.deerberg_shopping_app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gcm.CommonUtilities;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.ServerUtilities;

import de.elvetec.deerberg_shopping_app.ui.activities.SplashActivity_;

import org.apache.log4j.Logger;

/**
 * Receives the push events: registrations go to the shop's server, messages are shown as a
 * notification that opens the app.
 */
public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Id of the notification channel. On API 26 and later every notification must name a channel.
     */
    private static final String CHANNEL_ID = "messages";

    private final Logger logger = Logger.getLogger(GCMIntentService.class);

    public GCMIntentService() {
        super(CommonUtilities.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        ServerUtilities.register(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        ServerUtilities.unregister(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Text of the push message. If the extra is absent this is null, and the notification is
        // still shown, without body text.
        String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second channel, so
            // doing this on every message is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            // Before API 26 there are no channels, so the builder without a channel id is used.
            builder = new Notification.Builder(context);
        }
        // Request code 0 and the same intent mean every message reuses one pending intent.
        // FLAG_IMMUTABLE keeps the receiver from altering the intent.
        PendingIntent openApp = PendingIntent.getActivity(context, 0, SplashActivity_.intent(context).get(), PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.splash_image)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(openApp)
                .setAutoCancel(true);
        // The notification id is always 0, so a new message replaces the previous message's
        // notification instead of adding another.
        manager.notify(0, builder.build());
    }

    @Override
    protected void onError(Context context, String errorId) {
        logger.error("Push error: " + errorId);
    }
}
