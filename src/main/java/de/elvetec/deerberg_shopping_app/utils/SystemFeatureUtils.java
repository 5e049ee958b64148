/*
 * Answers questions about the device screen for the running app: its size class, orientation,
 * density, dip-to-pixel conversion and display size. Every method reads from the application
 * object returned by ShoppingApplication.getApplication(), either from its resources or from the
 * default display of its window manager service, so that application must exist before any call.
 */
package de.elvetec.deerberg_shopping_app.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import de.elvetec.deerberg_shopping_app.ShoppingApplication;

public class SystemFeatureUtils {

    /**
     * Private so the class is never instantiated; all members are static.
     */
    private SystemFeatureUtils() {
    }

    public static boolean isTablet() {
        // Only the size bits of screenLayout are compared, so a large or xlarge layout counts as a
        // tablet.
        return (getApplication().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscape() {
        return getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getDPI() {
        Display display = getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.densityDpi;
    }

    public static int convertDipToPix(int dip) {
        DisplayMetrics displayMetrics = getApplication().getResources().getDisplayMetrics();
        // applyDimension multiplies dip by the display density and the cast truncates, e.g. 3 dip
        // at density 1.5 gives 4.5, returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, displayMetrics);
    }

    public static int getDisplayWidth() {
        Display display = getDefaultDisplay();
        return display.getWidth();
    }

    public static int getDisplayHeight() {
        Display display = getDefaultDisplay();
        return display.getHeight();
    }

    public static void getResolution(int x, int y) {

        Display display = getDefaultDisplay();

        display.getWidth();
        display.getHeight();


    }

    private static Display getDefaultDisplay() {
        WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    private static ShoppingApplication getApplication() {
        return ShoppingApplication.getApplication();
    }


}
