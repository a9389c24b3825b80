package com.telvario.vehicle.usanew.animation;

import android.animation.Animator;

/**
 * Animator listener whose subclasses override only onAnimationEnd.
 */
public abstract class CrossFadeListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
