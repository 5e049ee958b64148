/*
 * Locks tablets to sensor-driven landscape and all other devices to sensor-driven portrait in
 * onCreate. The tablet and landscape flags are exposed to subclasses.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import de.elvetec.deerberg_shopping_app.utils.SystemFeatureUtils;

/**
 * Provides oriented view.
 * Note: restricts tablets to landscape and other devices to portrait.
 */
public class BaseOrientedActivity extends BaseSettingsActivity {

    protected boolean isLandscape;
    protected boolean isTablet;

    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        isTablet = SystemFeatureUtils.isTablet();
        // This is captured once in onCreate and is not updated here afterwards.
        isLandscape = SystemFeatureUtils.isLandscape();
        setOrientationSensor(isTablet);
    }

    protected void setOrientationSensor(boolean landscape) {
        if(landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
}
