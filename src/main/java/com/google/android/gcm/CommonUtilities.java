package com.google.android.gcm;

/**
 * Constants and URL helpers for the push registration server.
 */
public final class CommonUtilities {

    /**
     * Same value as Configuration.GCM_SENDER_ID; keep both in step.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    // Server side API for subscribing a device.
    public static final String SERVER_REGISTER = "/subscribeDevice";

    // Server side API for unsubscribing a device.
    public static final String SERVER_UNREGISTER = "/subscribeDevice";

    /**
     * Gets base URL to request.
     */
    public static String getRequestURL() {
        // Host and path repeat Configuration.JSON_HOST and REGISTRATION_PATH; change both places
        // together.
        String host = "shop.example/web/app.php";
        String path = "/API/data";

        final StringBuilder url = new StringBuilder();
        if (!host.startsWith("https://")) {
            url.append("https://");
        }
        url.append(host).append(path);
        return url.toString();
    }

    /**
     * Intent extra key for a message.
     */
    public static final String EXTRA_MESSAGE = "message";
}
