/*
 * Serializes a request object to JSON with Jackson, builds an HTTPS URI for an action under a
 * fixed host and API base path, and POSTs the body through an Apache HttpClient. The public
 * sendToServer checks its arguments and builds the URI. The private overload checks connectivity
 * through NetworkUtils. send performs the exchange and returns the raw UTF-8 response body. Every
 * failure, from serialization to a non-200 status, reaches the caller as a RemoteException, and
 * the response is returned unparsed.
 */
package de.elvetec.deerberg_shopping_app.remote;

import android.content.Context;

import de.elvetec.deerberg_shopping_app.utils.NetworkUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonRemoteClient {

    /**
     * Evaluates to false as written, because the literal contains itself, so the debug logging in
     * this class is skipped.
     */
    public final static boolean DEBUG = !"release".contains("release");

    /**
     * One shared immutable header is added to every POST so that the body is declared as JSON.
     */
    private final static Header HEADER_CONTENT_TYPE_JSON = new BasicHeader("Content-Type", "application/json");
    private final ObjectMapper objectMapper;
    private final HttpClient httpClient;
    private final Context context;

    private final Logger logger = Logger.getLogger(JsonRemoteClient.class);


    public JsonRemoteClient(final HttpClient httpClient, final Context context) {
        this.httpClient = httpClient;
        this.objectMapper = new ObjectMapper();
        this.context = context;
    }


    public JsonRemoteClient(final Context context) {
        this(NetworkUtils.createDeviceSpecificHttpClient(context), context);
    }


    /**
     * Joins the scheme, the host, the "/API" base path and the action, adding "/" only when the
     * action lacks one, so "orders" and "/orders" both end in "/API/orders". URI.create reports
     * bad syntax with IllegalArgumentException, which the public sendToServer wraps.
     */
    private static URI getRequestURI(final String relativePath) throws URISyntaxException {
        final String host = "api-server.example/web/app.php";
        final String baseUrl = "/API";

        StringBuilder sb = new StringBuilder();
        if (!host.startsWith("https://")) {
            sb.append("https://");
        }
        sb.append(host)
                .append(baseUrl);
        if (!relativePath.startsWith("/")) {
            sb.append("/");
        }
        sb.append(relativePath);

        return URI.create(sb.toString());

    }


    public String sendToServer(final Object requestObject, final String action) throws RemoteException {
        if (requestObject == null || action == null) {
            throw new RemoteException("requestObject and action parameters must not be null");
        }

        try {
            String requestString = this.objectMapper.writeValueAsString(requestObject);
            URI uri = getRequestURI(action);
            return this.sendToServer(requestString, uri);

        } catch (RemoteException e) {
            throw e;	// avoid useless wrapping
        } catch (Exception e) {
            // Catches Jackson serialization errors and URI construction failures.
            throw new RemoteException(e);
        }
    }


    private String sendToServer(final String request, final URI uri) throws RemoteException {
        // Fails before any POST is built when the device reports no connection.
        if (!NetworkUtils.isInternetConnectionAvailable(this.context)) {
            throw new RemoteException("Internet connection is not available");
        }

        if (DEBUG) {
            logger.debug("Sending request: " + request + ";  to uri:" + uri.toString());
        }

        return this.send(request, uri);
    }


    private String send(final String request, final URI uri) throws RemoteException {
        HttpPost post = new HttpPost(uri);
        post.addHeader(HEADER_CONTENT_TYPE_JSON);

        try {
            // The charset is given explicitly, so the body is encoded in UTF-8 just as the
            // response is decoded.
            post.setEntity(new StringEntity(request, "UTF-8"));

            HttpResponse resp = this.httpClient.execute(post);

            int status = resp.getStatusLine().getStatusCode();
            // Any status other than 200 becomes an IOException, so it is wrapped the same way as
            // transport errors.
            if (status != HttpStatus.SC_OK) {
                throw new IOException("HTTP status: " + status + " " + resp.getStatusLine());
            } else {
                String responseLine = EntityUtils.toString(resp.getEntity(), "UTF-8");

                if (DEBUG) {
                    logger.debug("Response from server: " + responseLine);
                }

                return responseLine;
            }
        } catch (IOException e) {
            throw new RemoteException(e);
        } catch (Exception e) {
            // Runtime failures from the client are wrapped with the target URI as the message.
            throw new RemoteException(uri.toString(), e);
        }
    }


}
