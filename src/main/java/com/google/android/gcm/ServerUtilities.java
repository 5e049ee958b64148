package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

import de.elvetec.deerberg_shopping_app.utils.NetworkUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Helper class used to communicate with the server.
 */
public final class ServerUtilities {

    private static final int MAX_ATTEMPTS = 5;

    private static final int BACKOFF_MILLI_SECONDS = 2000;

    private static final Random random = new Random();

    /**
     * Register this account/device pair within the server.
     *
     * @return whether the registration succeeded or not.
     */
    public static boolean register(final Context context, final String regId) {
        String serverUrl = CommonUtilities.getRequestURL() + CommonUtilities.SERVER_REGISTER;
        SubscribeRequest params = new SubscribeRequest(regId, true);

        // The first wait is 2000 ms plus 0 to 999 ms of jitter. It doubles after each failure, for
        // example 2500, 5000, 10000, 20000 ms.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            try {
                post(serverUrl, params, context);
                // Reached only when post returned without an IOException.
                GCMRegistrar.setRegisteredOnServer(context, true);
                return true;
            } catch (IOException e) {
                // There is no sleep after the last attempt, so 5 attempts give at most 4 waits.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag for callers, then gives up without marking the
                    // device as registered.
                    Thread.currentThread().interrupt();
                    return false;
                }
                backoff *= 2;
            }
        }

        return false;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public static void unregister(final Context context, final String regId) {
        String serverUrl = CommonUtilities.getRequestURL() + CommonUtilities.SERVER_UNREGISTER;
        SubscribeRequest params = new SubscribeRequest(regId, false);

        // One attempt only. On an IOException the registered flag keeps its old value.
        try {
            post(serverUrl, params, context);
            GCMRegistrar.setRegisteredOnServer(context, false);
        } catch (IOException e) {
            // failure is ignored
        }
    }

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint
     *         POST address.
     * @param params
     *         request parameters.
     * @param context
     *         context used to build the locale header.
     * @throws java.io.IOException
     *         propagated from POST.
     */
    private static void post(String endpoint, Object params, Context context) throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }

        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode rootNode = objectMapper.createObjectNode();

        // Null params leave the body as an empty JSON object, "{}".
        if (params != null && !params.equals("")) {
            // params must serialize to a JSON object. A SubscribeRequest gives its public fields
            // deviceKey and subscribe.
            ObjectNode paramsNode = objectMapper.valueToTree(params);
            rootNode.putAll(paramsNode);
        }
        String body = rootNode.toString();

        final byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length mode needs exactly bytes.length bytes written, so the length is taken
            // from the same array that is sent.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            String deviceParam = NetworkUtils.getDeviceParam();
            String localeParam = NetworkUtils.getLocaleParam(context);
            conn.setRequestProperty("device", deviceParam);
            conn.setRequestProperty("locale", localeParam);

            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            // handle the response
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is an IOException, which
            // register retries.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }
        } catch (IOException e) {
            // IOExceptions go to the caller for retry. Any other exception is logged and goes
            // the same way as an IOException.
            throw e;
        } catch (Exception e) {
            Log.e("ServerUtilities", e.getMessage());
            throw new IOException(e);
        } finally {
            // conn stays null if the cast or openConnection failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
