/*
 * Shows a splash screen while it loads categories, settings and media from the server, then opens
 * the video screen. onResume picks the splash display: the bundled image on first run, otherwise a
 * video, image or slideshow chosen by settings. It then starts a chain that loads categories, then
 * the settings version, then the full settings only when the stored version differs, then the
 * media checks. finishedTasks counts three completions (the splash display, the image download
 * pass and the video-screen video check), and showNextPage opens the next screen once that count
 * reaches three. When offline, each network step shows a retry alert whose id onTryInternet maps
 * back to that same step.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gcm.CommonUtilities;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.ServerUtilities;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.ShoppingApplication;
import de.elvetec.deerberg_shopping_app.db.entities.Category;
import de.elvetec.deerberg_shopping_app.db.entities.Setting;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.remote.beans.RemoteSystem;
import de.elvetec.deerberg_shopping_app.remote.loaders.BaseLoader;
import de.elvetec.deerberg_shopping_app.remote.loaders.CategoryLoader;
import de.elvetec.deerberg_shopping_app.remote.loaders.SettingsLoader;
import de.elvetec.deerberg_shopping_app.remote.loaders.SystemLoader;
import de.elvetec.deerberg_shopping_app.remote.request.Params;
import de.elvetec.deerberg_shopping_app.utils.Launcher;
import de.elvetec.deerberg_shopping_app.utils.MediaUtils;
import de.elvetec.deerberg_shopping_app.utils.NetworkUtils;
import de.elvetec.deerberg_shopping_app.utils.PreferencesUtils;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.log4j.Logger;

@EActivity(R.layout.activity_splash)
@NoTitle
public class SplashActivity extends BaseInternetRequiredActivity {
	private final Logger logger = Logger.getLogger(SplashActivity.class);
	/**
	 * Turns the slideshow delay setting, given in seconds, into the milliseconds that
	 * Handler.postDelayed expects.
	 */
	private static final int SECOND_IN_MILLIS = 1000;

	// GCM sender id
	private static final String SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";

	@ViewById(R.id.video)
	VideoView videoView;
	@ViewById(R.id.image)
	ImageView imageView;
	@ViewById(R.id.image_default)
	ImageView imageDefaultView;
	@ViewById(R.id.progressBar)
	ProgressBar progressBar;
	@ViewById(R.id.progress_layout)
	View progressLayout;
	@ViewById(R.id.button_skip)
	TextView buttonSkip;

	/**
	 * Kept in a field so onDestroy can cancel a server registration that is still running;
	 * onPostExecute sets it back to null.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;

	/**
	 * URL of the video-screen video, set by checkVideoScreenVideo and handed to
	 * Launcher.showVideoScreen by showNextPage.
	 */
	private String url;

	/**
	 * Completion counter read by showNextPage; showImage and showDefaultImage raise it directly,
	 * and every other completion goes through showNextPage.
	 */
	private int finishedTasks = 0;

	VideoDownloadTask videoDownloadTask;
	/**
	 * Created with the activity on the main thread, so slideshow steps posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Passed to showNoInternetAlert; onTryInternet switches on these ids to rerun the step that
	 * found no connection.
	 */
	private static final int DIALOG_ID_DEVICE_REGISTRATION = 0;
	private static final int DIALOG_ID_CATEGORY = 1;
	private static final int DIALOG_ID_SETTINGS_VERSION = 2;
	private static final int DIALOG_ID_SETTINGS = 3;
	private static final int DIALOG_ID_VIDEO_1 = 4;
	private static final int DIALOG_ID_VIDEO_2 = 5;
	private static final int DIALOG_ID_MEDIA = 6;

	/**
	 * The server's settings version, stored once its settings have loaded.
	 */
	private String newSettingsVersion;

	/**
	 * Category loading is the first link of the chain. Success moves on to the settings-version
	 * check; failure only shows a toast, so the chain stops until the next onResume.
	 */
	private final BaseLoader.OnLoadListener<Category[]> onCategoryListener = new BaseLoader.OnLoadListener<Category[]>() {
		@Override
		public void onLoadStart(final Params request) {
		}

		@Override
		public void onLoadingFailed(final Params request, final String message) {
			showAlert(getString(R.string.internal_server_error));
		}

		@Override
		public void onLoadingComplete(final Params request, final Category[] data) {
			startLoadSettingsVersion();
		}

		@Override
		public void onLoadingCancelled(final Params request) {
		}
	};

	private final BaseLoader.OnLoadListener<RemoteSystem[]> onVersionListener = new BaseLoader.OnLoadListener<RemoteSystem[]>() {

		@Override
		public void onLoadStart(final Params request) {
		}

		@Override
		public void onLoadingFailed(final Params request, final String message) {
			showAlert(getString(R.string.internal_server_error));
		}

		@Override
		public void onLoadingComplete(final Params request, final RemoteSystem[] data) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
			final String currVersion = PreferencesUtils.getSettingsVersion(preferences);

			// Only the first element of the response is read, and the comparison below ignores
			// case.
			final String serverVersion = data[0].value;

			if (currVersion.equalsIgnoreCase(serverVersion)) {
				checkMedia();
			} else {
				// The new version is stored only when the settings load completes, so a failed load
				// is tried again on the next start.
				newSettingsVersion = serverVersion;
				startLoadSettings();
			}
		}

		@Override
		public void onLoadingCancelled(final Params request) {
		}
	};

	private final BaseLoader.OnLoadListener<Setting[]> onSettingsListener = new BaseLoader.OnLoadListener<Setting[]>() {

		@Override
		public void onLoadStart(final Params request) {
		}

		@Override
		public void onLoadingFailed(final Params request, final String message) {
			showAlert(getString(R.string.internal_server_error));
		}

		@Override
		public void onLoadingComplete(final Params request, final Setting[] data) {
			// Stores the version that onVersionListener kept in newSettingsVersion, then continues
			// with the same media check as the up-to-date path.
			PreferencesUtils.saveSettingsVersion(PreferenceManager.getDefaultSharedPreferences(SplashActivity.this), newSettingsVersion);
			checkMedia();
		}

		@Override
		public void onLoadingCancelled(final Params request) {
		}
	};

	/**
	 * Runs on the UI thread, so the background methods and the download task can call it directly.
	 */
	@UiThread
	protected void showAlert(final String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs on a background thread and downloads each image that is not yet saved, one after
	 * another. A misconfiguration on one URL is reported and the loop moves on. Reaching the end
	 * always counts one completion through showNextPage.
	 */
	@Background
	void checkImagesDownloaded(final List<String> urls) {
		for (String url : urls) {
			try {
				if (!MediaUtils.isImgSaved(this, url)) {
					MediaUtils.downloadImg(this, url);
				}
			} catch (MisconfigurationException e) {
				showAlert("Can't load application resources please check configuration. " + e.getMessage());
				logger.error(e.getMessage(), e);
			}
		}
		showNextPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ShoppingApplication.getApplication().isExternalStorageAvailable()) {
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

			if (PreferencesUtils.isFirstRun(preferences)) {
				showDefaultImage();
			} else {
				// Stays 0 when the setting cannot be read, so the switch falls back to the
				// slideshow.
				int mode = 0;

				try {
					mode = SettingsUtils.getNumberByAlias("SplashScreen.animation.type");
				} catch (MisconfigurationException e) {
					Toast.makeText(this, "Can't get splash screen mode. " + e.getMessage(), Toast.LENGTH_LONG).show();
					logger.error(e.getMessage(), e);
				}

				switch (mode) {
					case 1:
						showVideo();
						break;
					case 2:
						showImage();
						break;
					case 0:
					default:
						showSlideShow();
						break;
				}
			}
			// The network chain starts after the display is chosen, on first run as well as later
			// runs.
			startInternetSession();
		}
	}

	/**
	 * Starts category loading and GCM registration side by side. An UnsupportedOperationException
	 * from registration is only logged, so the category chain still goes on.
	 */
	protected void startInternetSession() {
		if (NetworkUtils.isInternetConnectionAvailable(this)) {
			CategoryLoader.getInstance(SplashActivity.this).getAllCategories(onCategoryListener);
			try {
				deviceRegistration();
			} catch (final UnsupportedOperationException e) {
				logger.error(e.getMessage(), e);
			}
		} else {
			showNoInternetAlert(DIALOG_ID_CATEGORY, null);
		}
	}

	private void startLoadSettingsVersion() {
		if (NetworkUtils.isInternetConnectionAvailable(this)) {
			SystemLoader.getInstance(SplashActivity.this).getSettingsVersion(onVersionListener);
		} else {
			showNoInternetAlert(DIALOG_ID_SETTINGS_VERSION, null);
		}
	}

	private void startLoadSettings() {
		if (NetworkUtils.isInternetConnectionAvailable(this)) {
			SettingsLoader.getInstance(SplashActivity.this).getAll(onSettingsListener);
		} else {
			showNoInternetAlert(DIALOG_ID_SETTINGS, null);
		}
	}

	/**
	 * Registration is skipped when the request URL or sender id is empty. Otherwise there are
	 * three cases: not registered with GCM, which registers; registered with GCM but not with the
	 * server, which registers with the server in the background and unregisters from GCM on
	 * failure; and registered with both, which does nothing.
	 */
	public void deviceRegistration() throws UnsupportedOperationException {
		if (NetworkUtils.isInternetConnectionAvailable(this)) {
			if (CommonUtilities.getRequestURL() != null && CommonUtilities.getRequestURL().length() > 0 && SENDER_ID != null && SENDER_ID.length() > 0) {
				// Make sure the device has the proper dependencies.
				GCMRegistrar.checkDevice(this.getApplicationContext());

				// Make sure the manifest was properly set.
				GCMRegistrar.checkManifest(this.getApplicationContext());

				final String regId = GCMRegistrar.getRegistrationId(this.getApplicationContext());

				if (regId.equals("")) {
					// Automatically registers application
					// on startup.
					GCMRegistrar.register(this.getApplicationContext(), SENDER_ID);
				} else {
					// Device is already registered on GCM,
					// check server.
					if (GCMRegistrar.isRegisteredOnServer(this.getApplicationContext())) {
						// Skips registration.
					} else {
						// Try to register again, but not on the UI
						// thread.
						// It's also necessary to cancel the task
						// in onDestroy().
						mRegisterTask = new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(final Void... params) {
								// Register on our server.
								boolean registered = ServerUtilities.register(SplashActivity.this.getApplicationContext(), regId);

								// Registering with the app server failed,
								// so unregister the device from GCM.
								if (!registered) {
									GCMRegistrar.unregister(SplashActivity.this.getApplicationContext());
								}

								return null;
							}

							@Override
							protected void onPostExecute(final Void result) {
								mRegisterTask = null;
							}

						};

						mRegisterTask.execute(null, null, null);
					}

				}
			}
		} else {
			showNoInternetAlert(DIALOG_ID_DEVICE_REGISTRATION, null);
		}
	}

	/**
	 * The pending registration task is cancelled before GCMRegistrar and the superclass tear down.
	 */
	@Override
	protected void onDestroy() {
		// Cancel AsyncTask
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		GCMRegistrar.onDestroy(this.getApplicationContext());
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen cancels a running video-screen download in the same way as the skip
		// button.
		skipVideoDownload();
	}

	@Click(R.id.button_skip)
	protected void buttonSkipClick() {
		skipVideoDownload();
	}

	/**
	 * videoDownloadListener is non-null only while a VideoDownloadTask is in doInBackground, so a
	 * cancel at any other time does nothing.
	 */
	private void skipVideoDownload() {
		if (videoDownloadListener != null) {
			videoDownloadListener.cancel();
		}
	}

	/**
	 * Runs on a background thread. checkSplashVideo passes showNext as false, so this download
	 * never counts toward finishedTasks.
	 */
	@Background
	protected void splashVideoDownloadTask(final String url, final boolean showNext) {
		try {
			final boolean result = MediaUtils.downloadVideo(this, url, null);

			if (result && showNext) {
				showNextPage();
			}
		} catch (MisconfigurationException e) {
			showAlert("Can't load video for splashscreen. " + e.getMessage());
			logger.error(e.getMessage(), e);
		} catch (IOException e) {
			showAlert("Can't load video for splashscreen. " + e.getMessage());
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Enables the skip button for the download and starts the task from the calling thread, which
	 * is the UI thread when reached through checkMedia.
	 */
	protected void startVideoDownloadTask(final String url, final boolean showNext) {
		buttonSkip.setEnabled(true);
		videoDownloadTask = new VideoDownloadTask(showNext);
		videoDownloadTask.execute(new String[] { url });
	}

	@UiThread
	protected void checkMedia() {
		if (NetworkUtils.isInternetConnectionAvailable(this)) {
			try {
				final List<String> urls = SettingsUtils.getAllImagesUrls();
				checkImagesDownloaded(urls);
			} catch (MisconfigurationException e) {
				showAlert("onCheckMedia error: " + e.getMessage());
				logger.error(e.getMessage(), e);
			}
			// The video checks run even when reading the image URL list failed.
			checkVideoDownloaded();
		} else {
			showNoInternetAlert(DIALOG_ID_MEDIA, null);
		}
	}

	/**
	 * The splash video is checked first, then the video-screen video; only the second one adds to
	 * the completion count.
	 */
	private void checkVideoDownloaded() {
		if (NetworkUtils.isInternetConnectionAvailable(this)) {
			checkSplashVideo();
			checkVideoScreenVideo();
		} else {
			showNoInternetAlert(DIALOG_ID_VIDEO_1, null);
		}
	}

	/**
	 * Sets url, then either downloads the video with progress and counts a completion when the
	 * download ends, or counts one at once if the file is already saved.
	 */
	private void checkVideoScreenVideo() {
		if (NetworkUtils.isInternetConnectionAvailable(this)) {
			try {
				final String baseUrl = SettingsUtils.getImagesBaseUrl();
				url = baseUrl + SettingsUtils.getStringByAlias("VideoScreen.video");
				if (!MediaUtils.isVideoSaved(this, url)) {
					startVideoDownloadTask(url, true);
				} else {
					showNextPage();
				}
			} catch (MisconfigurationException e) {
				showAlert("onCheckVideoScreenVideo error: " + e.getMessage());
				logger.error(e.getMessage(), e);
			}
		} else {
			showNoInternetAlert(DIALOG_ID_VIDEO_2, null);
		}
	}

	/**
	 * Fetches the video used by the splash screen on a later start, when video mode is set; it
	 * does not affect the current launch.
	 */
	private void checkSplashVideo() {
		try {
			final String baseUrl = SettingsUtils.getImagesBaseUrl();
			final String splashVideo = baseUrl + SettingsUtils.getStringByAlias("SplashScreen.animation.video");
			if (!MediaUtils.isVideoSaved(this, splashVideo)) {
				splashVideoDownloadTask(splashVideo, false);
			}
		} catch (MisconfigurationException e) {
			showAlert("onCheckSplashVideo error: " + e.getMessage());
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Both completion and playback error reset the player and count a completion, so a broken
	 * video does not hold the splash screen.
	 */
	protected void showVideo() {
		try {
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			videoView.setVisibility(View.VISIBLE);
			final String url = SettingsUtils.getImagesBaseUrl() + SettingsUtils.getStringByAlias("SplashScreen.animation.video");
			videoView.setVideoURI(MediaUtils.getVideoUri(this, url));

			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					showNextPage();
					return true;
				}
			});

			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.reset();
					showNextPage();
				}
			});

			videoView.start();
		} catch (MisconfigurationException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			logger.error(e.getMessage(), e);
		}
	}

	@UiThread
	protected void showImage() {
		try {
			imageView.setVisibility(View.VISIBLE);
			final String url = SettingsUtils.getImagesBaseUrl() + SettingsUtils.getStringByAlias("SplashScreen.animation.pic");
			MediaUtils.setImage(imageView, url, false);
			// A static image counts as finished once it is set, without going through
			// showNextPage.
			finishedTasks++;
		} catch (MisconfigurationException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			logger.error(e.getMessage(), e);
		}
	}

	@UiThread
	protected void showDefaultImage() {
		imageDefaultView.setVisibility(View.VISIBLE);
		imageDefaultView.setImageResource(R.drawable.splash_image);
		finishedTasks++;
	}

	private void showSlideShow() {
		try {
			final String base = SettingsUtils.getImagesBaseUrl();
			final List<String> urls = SettingsUtils.getStringListByAlias("SplashScreen.animation.slideshow.images");
			// A setting of 3, for example, becomes 3 * 1000 = 3000 ms between slides.
			final int delay = SettingsUtils.getNumberByAlias("SplashScreen.animation.slideshow.delay") * SECOND_IN_MILLIS;
			// A missing base URL, a missing list or a zero delay counts the display as finished at
			// once.
			if (base == null || urls == null || delay == 0) {
				showNextPage();
				return;
			}
			imageView.setVisibility(View.VISIBLE);
			nextSlide(base, urls, 0, delay);
		} catch (MisconfigurationException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Shows slide num and posts the next index after delay. With 4 URLs and a 3000 ms delay, the
	 * slides appear at 0, 3, 6 and 9 s, and showNextPage runs at 12 s. An empty list counts a
	 * completion immediately.
	 */
	private void nextSlide(final String base, final List<String> urls, final int num, final int delay) {
		if (num >= urls.size()) {
			showNextPage();
		} else {
			MediaUtils.setImage(imageView, base + urls.get(num), false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					nextSlide(base, urls, num + 1, delay);
				}
			}, delay);
		}
	}

	@Override
	protected void registerFinishReceiver() {
		//Nothing
	}

	@UiThread
	protected void showNextPage() {
		// Pre-increment: with the count at 2, this call makes it 3 and opens the video screen;
		// calls that leave it below 3 only count.
		if (++finishedTasks >= 3) {
			// Clearing the first-run flag makes later starts read the animation mode from settings
			// instead of showing the bundled image.
			PreferencesUtils.saveFirstRun(PreferenceManager.getDefaultSharedPreferences(this), false);
			Launcher.showVideoScreen(this, url);
			finish();
		}
	}

	@Click(R.id.content_view)
	protected void contentViewClick() {
		if (MediaUtils.isVideoSaved(this, url)) {
		}
	}

	@Override
	protected void onTryInternet(int id, Object data) {
		switch (id) {
			case DIALOG_ID_DEVICE_REGISTRATION:
				deviceRegistration();
				break;
			case DIALOG_ID_CATEGORY:
				startInternetSession();
				break;
			case DIALOG_ID_SETTINGS_VERSION:
				startLoadSettingsVersion();
				break;
			case DIALOG_ID_SETTINGS:
				startLoadSettings();
				break;
			case DIALOG_ID_VIDEO_1:
				checkVideoDownloaded();
				break;
			case DIALOG_ID_VIDEO_2:
				checkVideoScreenVideo();
				break;
			case DIALOG_ID_MEDIA:
				checkMedia();
				break;
		}
	}

	/**
	 * Downloads the video-screen video, shows progress in progressLayout, and counts a completion
	 * when showNext is set and the download reports success.
	 */
	private class VideoDownloadTask extends AsyncTask<String, Integer, Boolean> {

		boolean showNext;

		private VideoDownloadTask(boolean showNext) {
			this.showNext = showNext;
		}

		@Override
		protected Boolean doInBackground(final String... params) {
			// Starts as true, so after a caught exception onPostExecute still counts the
			// completion instead of holding the splash screen.
			boolean result = true;
			try {
				// Created on the worker thread and stored in the activity field so
				// skipVideoDownload can reach it. cancel only sets the flag that isCancelled
				// reports to the download.
				videoDownloadListener = new ProgressListener() {
					boolean cancelled = false;

					@Override
					public void onProgress(final int progress) {
						publishProgress(progress);
					}

					@Override
					public void cancel() {
						cancelled = true;
					}

					@Override
					public boolean isCancelled() {
						return cancelled;
					}
				};
				result = MediaUtils.downloadVideo(SplashActivity.this, params[0], videoDownloadListener);
			} catch (MisconfigurationException e) {
				showAlert("Can't load video for splashscreen. " + e.getMessage());
				logger.error(e.getMessage(), e);
			} catch (IOException e) {
				logger.error("IO error of reading/writing remote/local file.", e);
				showAlert("Can't load video for splashscreen. " + e.getMessage());
				logger.error(e.getMessage(), e);
			} finally {
				// Cleared whether the download succeeds or throws, so later skip clicks or onStop
				// calls find no listener.
				videoDownloadListener = null;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(final Integer... progress) {
			// The progress layout becomes visible at the first progress report and is hidden again
			// in onPostExecute.
			progressLayout.setVisibility(View.VISIBLE);
			progressBar.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			progressLayout.setVisibility(View.GONE);
			if (showNext) {
				if (result) {
					showNextPage();
				}
			}
		}

	}

	/**
	 * Shared between the download's worker thread, which sets and clears it, and the UI thread,
	 * which cancels through it.
	 */
	ProgressListener videoDownloadListener;

	/**
	 * Lets the video download report its percentage and check whether the user asked to stop.
	 */
	public interface ProgressListener {
		void onProgress(final int progress);

		void cancel();

		boolean isCancelled();
	}
}
