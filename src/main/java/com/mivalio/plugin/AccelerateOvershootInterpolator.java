package com.mivalio.plugin;

import android.view.animation.Interpolator;

/**
 * Starts slowly, speeds up and ends past the target before settling on it: an accelerating
 * curve ({@code t^(2·acceleration)}) fed into an overshooting one with the given tension.
 */
public class AccelerateOvershootInterpolator implements Interpolator {

    private final float acceleration;
    private final float tension;

    public AccelerateOvershootInterpolator(float acceleration, float tension) {
        this.acceleration = acceleration;
        this.tension = tension;
    }

    @Override
    public float getInterpolation(float input) {
        float t = (float) Math.pow(input, 2 * acceleration) - 1.0f;
        return t * t * ((tension + 1) * t + tension) + 1.0f;
    }
}
