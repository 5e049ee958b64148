/*
 * Drives a DropDownSlider for 500 ms with linear timing. In hide mode the fraction grows from 0 to
 * 1; otherwise it shrinks from the slider's last fraction back to 0. Call refreshHideShowMode
 * before each start so the mode matches the slider's position.
 */
package de.elvetec.deerberg_shopping_app.ui;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class HideShowAnimation extends Animation {

    private static int DURATION = 500;

    private final DropDownSlider slider;

    private boolean hide;

    private float startedTime;

    public HideShowAnimation(DropDownSlider slider) throws IllegalArgumentException {
        if(slider == null){
            throw new NullPointerException("Slider can't be null");
        }
        this.slider = slider;
        this.hide = true;
        setInterpolator(new LinearInterpolator());
        setDuration(DURATION);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        if(hide) {
            slider.slide(interpolatedTime);
        } else {
            float correctedTime = 1 - interpolatedTime;

            // The first frame, where interpolatedTime is 0, captures the current fraction; with
            // 0.6 captured, halfway gives 0.5 × 0.6 = 0.3.
            if(correctedTime == 1) {
                startedTime = slider.getLastPart();
            }
            correctedTime *= startedTime;

            slider.slide(correctedTime);
        }
    }

    public void refreshHideShowMode() {
        this.hide = slider.isFullyExtended();
        this.startedTime = 0;
    }
}
