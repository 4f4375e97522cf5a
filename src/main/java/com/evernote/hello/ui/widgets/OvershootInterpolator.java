package com.evernote.hello.ui.widgets;

import android.view.animation.Interpolator;

final class OvershootInterpolator implements Interpolator {
    private float overshoot = 1.3f;

    /**
     * Instantiate me.
     */
    public OvershootInterpolator() {
        // nothing to do
    }

    /**
     * set the overshoot distance
     * 
     * @param distance
     *            the distance the overshoot is scaled down by
     */
    public final void setDistance(int distance) {
        // A distance of 2 gives 0.65. Zero or a negative distance keeps the full 1.3.
        overshoot = (distance > 0) ? (1.3f / distance) : 1.3f;
    }

    /**
     * turn off the overshoot aspect of the interpolator
     */
    public final void disableOvershoot() {
        overshoot = 0.0f;
    }

    @Override
    public final float getInterpolation(float t) {
        t -= 1.0f;
        // f(0) is 0 and f(1) is 1. With overshoot 0 this becomes (t-1)^3 + 1, a cubic ease-out
        // that never passes 1.
        return t * t * ((overshoot + 1) * t + overshoot) + 1.0f;
    }
}
