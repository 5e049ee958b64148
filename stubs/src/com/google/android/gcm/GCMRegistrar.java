/*
 * Stand-in for Google's push service client (GCM, not served by any registry), written for this
 * app. There is no push service here: register() makes a registration id itself and hands it to
 * the app's receiver, as the service would. Ids and flags live in the app's preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";

    private GCMRegistrar() {
    }

    /**
     * The stand-in serves every device.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Throws IllegalStateException unless the manifest declares the app's C2D_MESSAGE permission
     * and a receiver guarded by the SEND permission that handles both push actions.
     */
    public static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        String permission = packageName + ".permission.C2D_MESSAGE";
        try {
            pm.getPermissionInfo(permission, 0);
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
            boolean guarded = false;
            if (info.receivers != null) {
                for (ActivityInfo receiver : info.receivers) {
                    guarded |= PERMISSION_SEND.equals(receiver.permission);
                }
            }
            if (!guarded) {
                throw new IllegalStateException("No receiver allowed to receive " + PERMISSION_SEND);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        for (String action : new String[]{ACTION_REGISTRATION, ACTION_RECEIVE}) {
            Intent intent = new Intent(action).setPackage(packageName);
            if (pm.queryBroadcastReceivers(intent, 0).isEmpty()) {
                throw new IllegalStateException("No receiver for action " + action);
            }
        }
    }

    public static String getRegistrationId(Context context) {
        // Unlike the real registrar, the id is kept when the app version changes.
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }

    /**
     * The unregistered answer is broadcast here; the real registrar asks the push service.
     */
    public static void unregister(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        // The flag never expires here, while the real registrar treats it as stale after a set
        // lifespan.
        return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /**
     * Empty, while the real one unregisters its retry receiver.
     */
    public static void onDestroy(Context context) {
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
