/*
 * Plays an intro video full screen and then leaves for the main screen or the product overview.
 * After view inflation, init resolves the video from the "videoUrl" extra or from settings, adds
 * one button per configured action type at positions given as fractions of the display, schedules
 * the button container to slide in after a configured delay, and loads an optional watermark.
 * Every exit (video completion, playback error, unresolvable uri, screen tap or button) ends in
 * finishThisPage, which cancels the pending slide and stops playback before finishing. Settings
 * errors are shown as a long toast and logged instead of being thrown.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.utils.ComponentSettingsUtils;
import de.elvetec.deerberg_shopping_app.utils.Launcher;
import de.elvetec.deerberg_shopping_app.utils.MediaUtils;
import de.elvetec.deerberg_shopping_app.utils.SystemFeatureUtils;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.apache.log4j.Logger;

/**
 * Activity for representation of a video.
 */
@EActivity(R.layout.activity_video)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class VideoActivity extends BaseOrientedActivity
{
    @ViewById(value = R.id.video)
    VideoView videoView;

    @ViewById(value = R.id.watermark)
    ImageView watermarkView;

    @ViewById(value = R.id.video_buttons)
    RelativeLayout buttonContainer;

    private final Logger    logger           = Logger.getLogger(VideoActivity.class);

    @Extra(value = "videoUrl")
    String url;

    // Replaced by startSlideHandler; finishThisPage clears callbacks on whichever instance is
    // current at that moment.
    private Handler         handler          = new Handler();
    // Read from settings in seconds and converted to milliseconds in startSlideHandler;
    // slideDuration is read by slideButtons only when it runs.
    int                     startSlide       = 0;
    int                     slideDuration    = 0;

    /**
     * Get the left position for the Nth button on the video screen
     * 
     * @param btnIndex
     *          Index of the button. 0 - first button, another - they are in increment order
     * @return The left position of the button
     */
    private int getButtonsLeft(int btnIndex)
    {
        // Falls back to 0, so a missing or unparsable entry places the button at the left edge.
        int result = 0;
        double left = 0;
        int width = SystemFeatureUtils.getDisplayWidth();

        try
        {
            List<String> xPositions = SettingsUtils.getStringListByAlias("VideoScreen.components.buttons.xPositions");
            // An index beyond the configured list leaves left at 0 instead of failing.
            if (xPositions.size() > btnIndex)
            {
                left = Double.parseDouble(xPositions.get(btnIndex));
            }
            // The setting is a fraction of the display width, truncated to whole pixels: width
            // 1280 and "0.25" give 320.
            result = (int) (width * left);
        }
        catch (MisconfigurationException e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(), e);
        }
        catch (NumberFormatException e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Get the top position for the Nth button on the video screen
     * 
     * @param btnIndex
     *          Index of the button. 0 - first button, another - they are in increment order
     * @return The top position of the button
     */
    private int getButtonsTop(int btnIndex)
    {
        int result = 0;
        double top = 0;
        int height = SystemFeatureUtils.getDisplayHeight();

        try
        {
            List<String> yPositions = SettingsUtils.getStringListByAlias("VideoScreen.components.buttons.yPositions");
            if (yPositions.size() > btnIndex)
            {
                top = Double.parseDouble(yPositions.get(btnIndex));
            }
            // Same scheme vertically: height 800 and "0.5" give 400; a missing entry gives 0, the
            // top edge.
            result = (int) (height * top);
        }
        catch (MisconfigurationException e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(), e);
        }
        catch (NumberFormatException e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(), e);
        }

        return result;
    }

    /**
     * After view inflation latest info is initialized.
     */
    @AfterViews
    void init()
    {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Steps after a failing one are skipped: a misconfigured button list leaves the video
        // playing with no slide-in and no watermark. showVideo handles its own settings errors, so
        // playback starts first regardless.
        try
        {
            showVideo();
            initButtons();
            startSlideHandler();
            showWatermark();
        }
        catch (MisconfigurationException e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Calculate the start slide handlers options from the settings and start the handler
     */
    private void startSlideHandler() throws MisconfigurationException
    {
        startSlide = SettingsUtils.getNumberByAlias("VideoScreen.slideInOptions.starttime");
        slideDuration = SettingsUtils.getNumberByAlias("VideoScreen.slideInOptions.slidetime");
        // Seconds to milliseconds: a starttime of 3 delays the slide-in by 3000 ms.
        startSlide *= 1000;
        slideDuration *= 1000;
        handler = new Handler();
        handler.postDelayed(slideButtons, startSlide);
    }

    /**
     * Initialize buttons on the screen.
     */
    private void initButtons() throws MisconfigurationException
    {
        // One shared listener serves every button; it tells them apart by the action type tag on
        // the clicked view.
        View.OnClickListener startButtonClickListener = new StartButtonClickListener();

        int btnCount = SettingsUtils.getElementsCount("VideoScreen.components.buttons.actionTypes");
        for (int i = 0; i < btnCount; i++)
        {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Not attached on inflate, so the view gets RelativeLayout params from
            // buttonContainer; the cast below relies on that parent type.
            View button = layoutInflater.inflate(R.layout.ac_video_button, buttonContainer, false);
            buttonContainer.addView(button);
            ComponentSettingsUtils.setViewSettings(button, "VideoScreen.components.buttons", i);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button.getLayoutParams();
            // The margins are written into the params object the button already holds, so they
            // apply at the next layout pass without calling setLayoutParams.
            lp.leftMargin = getButtonsLeft(i);
            lp.topMargin = getButtonsTop(i);

            button.setOnClickListener(startButtonClickListener);
        }
    }

    /**
     * Plays the video located from the url passed into activity. If url is null, uses local data set url.
     */
    void showVideo()
    {
        // Without the extra, the url is the images base url followed by the VideoScreen.video
        // setting.
        if (url == null)
        {
            try
            {
                String baseUrlSetting = SettingsUtils.getImagesBaseUrl();
                String videoUrlSetting = SettingsUtils.getStringByAlias("VideoScreen.video");
                url = baseUrlSetting + videoUrlSetting;
            }
            catch (MisconfigurationException e)
            {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                logger.error(e.getMessage(), e);
            }

        }
        Uri uri = MediaUtils.getVideoUri(this, url);
        // An unresolvable uri skips playback and leaves this screen at once.
        if (uri == null)
        {
            showNextPage();
        }
        else
        {
            videoView.setVideoURI(uri);

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    showNextPage();

                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog and the completion listener is not also called.
                    return true;
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {

                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    showNextPage();
                }

            });
            videoView.start();
        }
    }

    // AndroidAnnotations runs this on the UI thread, posting it if called from elsewhere.
    @UiThread
    void showWatermark()
    {
        String watermarkUrl;
        try
        {
            String baseUrlSetting = SettingsUtils.getStringByAlias("Base.url.images");
            String watermarkSetting = SettingsUtils.getStringByAlias("VideoScreen.watermark");
            // With no watermark configured, the view keeps the visibility set in the layout.
            if (watermarkSetting != null)
            {
                watermarkUrl = baseUrlSetting + watermarkSetting;
                watermarkView.setVisibility(View.VISIBLE);
                MediaUtils.setImage(watermarkView, watermarkUrl,
                        false);
            }
        }
        catch (MisconfigurationException e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Start the main activity of the application and finish this one.
     */
    private void showNextPage()
    {
        // The next screen is started before this one finishes.
        Launcher.showMainScreen(this);

        finishThisPage();
    }

    /**
     * Handler of the click on the shop button.
     * 
     * @param v
     *          Shop button.
     */
    public void onShopClick(View v)
    {
        showNextPage();
    }

    /**
     * Finishes current activity, removes pending slide callbacks and stops the video playback
     */
    private void finishThisPage()
    {
        // A null token removes every pending callback, so a slide-in that has not fired yet cannot
        // run on a finished activity.
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
        finish();
    }

    /**
     * If user clicks (touches) the screen, it should interpreted as user wants to continue.
     */
    @Click(value = R.id.videoRoot)
    protected void contentViewClick()
    {
        showNextPage();
    }

    // The container starts one parent width to the right and moves to its laid-out position over
    // slideDuration ms, with no vertical movement.
    Runnable slideButtons = new Runnable()
                          {
                              @Override
                              public void run()
                              {
                                  Animation animation = new TranslateAnimation(
                                          Animation.RELATIVE_TO_PARENT,
                                          1f,
                                          Animation.RELATIVE_TO_SELF,
                                          0f,
                                          Animation.RELATIVE_TO_SELF,
                                          0f,
                                          Animation.RELATIVE_TO_SELF,
                                          0f);

                                  animation.setDuration(slideDuration);

                                  // Made visible before the animation starts, so the first drawn
                                  // frame is already at the off-screen offset.
                                  buttonContainer.setVisibility(View.VISIBLE);
                                  buttonContainer.startAnimation(animation);

                              }
                          };

    /**
     * Handles clicks on the video screen buttons depending on their configured action type
     */

    private class StartButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            String actionType = (String) v.getTag(R.id.property_action_type);
            // Constant-first equals tolerates a missing tag; any type other than the two handled
            // here does nothing.
            if ("mainScreen".equals(actionType))
            {
                showNextPage();
            }
            else if ("shopAttribute".equals(actionType))
            {
                // Calls finishThisPage directly rather than showNextPage, so the main screen is
                // not launched on this path.
                Launcher.showProductOverviewScreen(VideoActivity.this, true);
                finishThisPage();
            }
        }
    }
}
