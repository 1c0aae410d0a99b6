/*
 * Builds Android view animations that keep their final state once they finish (fill-after).
 * createScaleAnimation reads only the fields stored by setParams, so call setParams first; until
 * then every field is zero, which gives a scale to zero size with zero duration. The other two
 * methods take their values as arguments and always run for 400 ms.
 */
package com.dravovo.yunvd.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {
    private float startX;
    private float startY;
    private float endX;
    private float endY;
	private long duration;
	/**
	 * Scales about the view's centre (pivot 0.5 of its own width and height) and speeds up as it
	 * runs.
	 */
	public Animation createScaleAnimation() {
		Animation scaleAnimation=new ScaleAnimation(startX, endX, startY, endY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AccelerateInterpolator accelerateInterpolator=new AccelerateInterpolator();
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setInterpolator(accelerateInterpolator);
		scaleAnimation.setDuration(duration);
		return scaleAnimation;
	}
	/**
	 * Offsets are absolute pixel deltas from the view's laid-out position; the animation lasts 400
	 * ms and slows toward the end.
	 */
	public Animation createTranslateAnimation(float startX,float endX,float startY,float endY){
		Animation animation=new TranslateAnimation(startX, endX, startY, endY);
		animation.setDuration(400);
		animation.setFillAfter(true);
		DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
		animation.setInterpolator(decelerateInterpolator);
		return animation;
	}
	/**
	 * Uses the same centre pivot and accelerating curve as createScaleAnimation, but ignores the
	 * stored fields and setParams duration.
	 */
	public Animation createFixedScaleAnimation(float startX,float endX,float startY,float endY){
		Animation scaleAnimation=new ScaleAnimation(startX, endX, startY, endY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AccelerateInterpolator accelerateInterpolator=new AccelerateInterpolator();
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setInterpolator(accelerateInterpolator);
		scaleAnimation.setDuration(400);
		return scaleAnimation;
	}
	/**
	 * The arguments come in the order startX, endX, startY, endY, which differs from the order of
	 * assignment below, yet each one still lands in its matching field.
	 */
	public void setParams(float startX,float endX,float startY,float endY,long duration){
		this.startX=startX; 
		this.startY=startY;
	    this.endX=endX;
	    this.endY=endY;
	    this.duration=duration;
	}
}
