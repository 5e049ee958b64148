/*
 * Holds the server host, API paths and sender id. REGISTRATION_PATH joins JSON_PATH and "/data" to
 * give "/API/data".
 */
package de.elvetec.deerberg_shopping_app;

/**
 * Server settings.
 */
@SuppressWarnings("UtilityClass")
public final class Configuration {

    public static final String JSON_HOST = "shop.example/web/app.php";

    public static final String JSON_PATH = "/API";

    public static final String REGISTRATION_PATH = JSON_PATH + "/data";

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    private Configuration() {
    }
}
