/*
 * Copy of AndroidAnnotations 3.3.2's HasViews with the generic findViewById that API 26 gave
 * View, so that the class AA generates for an @EView compiles against current Android.
 */
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {

    <T extends View> T findViewById(int id);
}
