/*
 * Reports whether a network is connected and builds the HTTP client used by the remote calls,
 * whose interceptor adds a device header and a locale header to every request. Both header values
 * are read again for each request, so a locale changed in the preferences reaches the next request
 * without a new client.
 */
package de.elvetec.deerberg_shopping_app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Connectivity and the device and locale values the servers get with each request.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isInternetConnectionAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, just as a network that is not yet
        // connected does.
        return info != null && info.isConnected();
    }

    /**
     * A client that sends the device and locale headers with every request.
     */
    public static HttpClient createDeviceSpecificHttpClient(final Context context) {
        DefaultHttpClient client = new DefaultHttpClient();
        // https through SSLSocketFactory in its older form, which the platform's own copy of the
        // class also serves; it checks the certificate and the host name.
        client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // Added once per client, it runs for every request the client executes, on the thread that
        // executes it.
        client.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext httpContext) {
                request.addHeader("device", getDeviceParam());
                request.addHeader("locale", getLocaleParam(context));
            }
        });
        return client;
    }

    /**
     * "tablet" or "smartphone", the names the shop uses for its views.
     */
    public static String getDeviceParam() {
        // Sent as a header value, so the server always sees one of exactly these two strings.
        return SystemFeatureUtils.isTablet() ? "tablet" : "smartphone";
    }

    public static String getLocaleParam(Context context) {
        // Read from the default shared preferences on every call, never cached here.
        return PreferencesUtils.getApplicationLocale(PreferenceManager.getDefaultSharedPreferences(context));
    }
}
