/*
 * Covers the app's start: the splash chain to the video screen, a failed settings download, a
 * broken-off video download, the offline dialog, push registration and messages, and the storage
 * dialog. Most tests start the app through AppStart.launch, then wait for the next activity, toast
 * or dialog. Only the storage test runs loadCatalog, because it starts the main screen directly.
 */
package de.elvetec.deerberg_shopping_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.elvetec.deerberg_shopping_app.db.entities.Setting;
import de.elvetec.deerberg_shopping_app.remote.loaders.SettingsLoader;
import de.elvetec.deerberg_shopping_app.ui.activities.MainActivity_;
import de.elvetec.deerberg_shopping_app.ui.activities.VideoActivity_;
import de.elvetec.deerberg_shopping_app.utils.MediaUtils;
import de.elvetec.deerberg_shopping_app.utils.PreferencesUtils;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

public class StartupTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startupLoadsTheCatalogAndOpensTheVideoScreen() throws Exception {
        // The splash loads the settings and starts the video screen with its video URL. After that
        // run, the preferences no longer report a first run, and the splash is finishing.
        Activity splash = AppStart.launch();
        Activity video = AppStart.follow(splash);
        assertTrue(video instanceof VideoActivity_);
        assertEquals("http://shop.example/media/video/intro.mp4", video.getIntent().getStringExtra("videoUrl"));
        assertEquals("€", SettingsUtils.getAppCurrency());
        assertFalse(PreferencesUtils.isFirstRun(PreferenceManager.getDefaultSharedPreferences(app)));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFailedSettingsDownloadIsTriedAgainOnTheNextStart() throws Exception {
        set(SettingsLoader.class, "instance", new SettingsLoader(app) {
            @Override
            protected Setting[] convertData(ObjectMapper objectMapper, String response) throws Exception {
                throw new IOException("broken settings");
            }
        });
        AppStart.launch();
        AppStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(app.getString(R.string.internal_server_error));
            }
        });
        assertEquals("", PreferencesUtils.getSettingsVersion(PreferenceManager.getDefaultSharedPreferences(app)));
    }

    @Test
    public void aVideoWhoseDownloadBreaksOffIsNotCached() throws Exception {
        // A local server on a free port sends status 200 with length 0, which means a chunked
        // body. It writes 4096 bytes and then throws, which cuts the body off partway.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(new byte[4096]);
                exchange.getResponseBody().flush();
                throw new IOException("connection lost");
            }
        });
        server.start();
        String video = "http://localhost:" + server.getAddress().getPort() + "/intro.mp4";
        try {
            MediaUtils.downloadVideo(app, video, null);
            // fail is reached only if the download returns normally. The empty catch accepts the
            // expected IOException, and finally stops the server in either case.
            fail();
        } catch (IOException expected) {
        } finally {
            server.stop(0);
        }
        // After the broken download, the video must not count as saved.
        assertFalse(MediaUtils.isVideoSaved(app, video));
    }

    @Test
    public void offlineStartShowsTheDialogWhoseRepeatRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back before the dialog's repeat button is
        // clicked.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = AppStart.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.internet_not_available), shadowOf(dialog).getMessage().toString());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network restored, the positive button retries the start, and the splash goes on
        // to the video screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.follow(splash) instanceof VideoActivity_);
    }

    @Test
    public void pushRegistrationReachesTheServerAndMessagesAreShown() throws Exception {
        AppStart.launch();
        // Robolectric records started services without running them, so the registration intent is
        // handed to GCMIntentService by hand.
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(app.getString(R.string.gcm_service_class), registration.getComponent().getClassName());
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
        assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));

        // A RECEIVE intent with a "message" extra becomes a notification whose content text is
        // that message.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Sommerschlussverkauf");
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Sommerschlussverkauf", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void withoutExternalStorageTheStorageDialogEndsTheScreen() throws Exception {
        loadCatalog();
        // Storage is removed after the catalog has loaded, so the main screen opens and shows its
        // storage dialog fragment.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        FragmentActivity main = (FragmentActivity) AppStart.start(new Intent(app, MainActivity_.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("storage_dialog"));
        assertEquals("Die App braucht eine SD-Karte.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // settle lets the work posted by the click run before the activity is checked for
        // finishing.
        AppStart.settle();
        assertTrue(main.isFinishing());
    }
}
