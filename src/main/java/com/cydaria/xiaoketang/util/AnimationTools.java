/*
 * Static factories for view animations: a bouncing drop-in, a slide-up, a shrink-while-moving set,
 * and linear translate and rotate animations. The two slide animations take their height from the
 * view's measurement. That height is checked against the screen height held by AppContext's device
 * info.
 */
package com.cydaria.xiaoketang.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.cydaria.xiaoketang.core.context.AppContext;

public class AnimationTools {

	public static Animation getFallingAnimation(Context cxt, View view) {
		int height = view.getMeasuredHeight();
		int windowHeight = AppContext.getInstance().getDeviceInfo()
				.getHeightPixels();
		// A view not yet measured reports 0; that case, and a height taller than the screen, fall
		// back to 45 pixels.
		if (height <= 0 || height > windowHeight) {
			height = 45;
		}
		// Starts one view height above its place and drops into it; e.g. a 120-pixel view moves
		// from -120 to 0 over one second with a bounce.
		Animation translateAnimation = new TranslateAnimation(0, 0, -height, 0);
		translateAnimation.setDuration(1000);
		translateAnimation.setInterpolator(AnimationUtils.loadInterpolator(cxt,
				android.R.anim.bounce_interpolator));
		return translateAnimation;
	}

	public static Animation getPullUpAnimation(Context cxt, View view) {
		// Measures with UNSPECIFIED specs so the view reports its natural height even before
		// layout.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int height = view.getMeasuredHeight();
		int windowHeight = AppContext.getInstance().getDeviceInfo()
				.getHeightPixels();
		if (height <= 0 || height > windowHeight) {
			height = 45;
		}
		// Y runs from getTop() + height up to getTop(); with top 0 and height 120, it goes from
		// 120 to 0 in 250 ms.
		Animation translateAnimation = new TranslateAnimation(0, 0, view.getTop()
				+ height, view.getTop());
		translateAnimation.setDuration(250);
		return translateAnimation;
	}
	
	/**
	 * Parameters are ordered fromX, fromY, toX, toY, unlike getTranslateAnimation's fromX, toX,
	 * fromY, toY. The view shrinks to nothing around its centre while it moves, and fillAfter
	 * keeps it at scale 0 when the 500 ms set ends.
	 */
	public static AnimationSet createTranslateAndScale(int fromX,int fromY, int toX, int toY){
	    // true makes both child animations share the set's interpolator.
	    AnimationSet set = new AnimationSet(true);
	    
        ScaleAnimation animation = new ScaleAnimation(1f, 0f, 1f, 0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(animation);
        
        TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
        set.addAnimation(translateAnimation);
        
        set.setFillAfter(true);
        
        set.setDuration(500);
        return set;
	}
	
	public static Animation getTranslateAnimation(Context cxt, int fromX,
			int toX, int fromY, int toY) {
		Animation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setInterpolator(AnimationUtils.loadInterpolator(cxt,
				android.R.anim.linear_interpolator));
		animation.setDuration(250);
		animation.setFillAfter(true);
		// Filling before and after holds the start offset before the animation runs and the end
		// offset after it finishes.
		animation.setFillBefore(true);
		return animation;
	}

	public static Animation rotateAnimation(Context cxt, float fromDegrees,
			float toDegrees, float pivotXValue, float pivotYValue) {
		// Pivot values are fractions of the view's own size, so 0.5f, 0.5f spins the view around
		// its centre.
		return rotateAnimation(cxt, fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, pivotXValue,
				Animation.RELATIVE_TO_SELF, pivotYValue);
	}

	public static Animation rotateAnimation(Context cxt, float fromDegrees,
			float toDegrees, int pivotXType, float pivotXValue, int pivotYType,
			float pivotYValue) {
		Animation animation = new RotateAnimation(fromDegrees, toDegrees,
				pivotXType, pivotXValue, pivotYType, pivotYValue);
		animation.setInterpolator(AnimationUtils.loadInterpolator(cxt,
				android.R.anim.linear_interpolator));
		animation.setDuration(250);
		animation.setFillAfter(true);
		animation.setFillBefore(true);
		return animation;
	}

}
