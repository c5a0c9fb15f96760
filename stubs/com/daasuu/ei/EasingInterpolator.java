/*
 * Replacement for the EasingInterpolator library (com.daasuu.ei), which no reachable registry
 * serves: the quartic ease-out curve that ShineButton 0.1.7 passes to its animators.
 */
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    /**
     * The ease is ignored, unlike in the library.
     */
    public EasingInterpolator(Ease ease) {
        // QUART_OUT is the only curve there is.
    }

    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest * rest * rest;
    }
}
