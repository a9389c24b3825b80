package com.telvario.vehicle.usanew.animation;

import android.view.animation.Animation;

/**
 * Animation listener whose subclasses override only onAnimationEnd.
 */
public abstract class RequestLocationAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
