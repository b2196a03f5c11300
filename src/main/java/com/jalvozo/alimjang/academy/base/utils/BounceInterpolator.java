/*
 * Maps animation progress to a damped cosine, 1 − e^(−t/amplitude)·cos(frequency·t). At t = 0 it
 * gives 0, then it overshoots and settles toward 1 as t grows.
 */
package com.jalvozo.alimjang.academy.base.utils;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {

    double mAmplitude;
    double mFrequency;

    public BounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
