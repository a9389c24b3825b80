/*
 * Animates a view's layout width from the width it had when this object was built toward the width
 * passed to setWidth, over 500 ms. Each frame rewrites the layout params and requests layout.
 */
package com.telvario.vehicle.usanew.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class RequestLocationViewAnimation extends Animation {
	
	private int mTargetWidth;
	private int mStartWidth;
	private View mView;
	
	public RequestLocationViewAnimation( View view) {
		mView = view;
		// The start width is captured once, here, so a view that has not been laid out yet starts
		// from 0.
		mStartWidth = mView.getWidth();
		setDuration(500);
	}
	
	public void setWidth( int width) {
		mTargetWidth = width;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The width moves linearly: with a start of 100, a target of 300 and interpolatedTime 0.5,
		// the result is 100 + (200 * 0.5) = 200.
		mView.getLayoutParams().width = mStartWidth + (int) ((mTargetWidth - mStartWidth) * interpolatedTime);
		mView.requestLayout();
	}
}
