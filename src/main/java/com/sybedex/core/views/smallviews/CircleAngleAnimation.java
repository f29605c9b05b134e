package com.sybedex.core.views.smallviews;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Uses an animation to update the arc/oval on a circle object to simulate
 * a time passing clock. 
 *
 */
public class CircleAngleAnimation  extends Animation{
	
	/**
	 * Circle is only driven through getAngle, setAngle and requestLayout here; the animation holds
	 * no other state of it.
	 */
	private Circle circle;
    
    private float oldAngle;
    private float newAngle;
    
    public CircleAngleAnimation(Circle circle, int newAngle){
        this.oldAngle = circle.getAngle();
        this.newAngle = newAngle; 
        this.circle = circle;
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Angle grows linearly from 0 to newAngle, e.g. newAngle 360 at interpolatedTime 0.25
        // gives 90; oldAngle is not used in this step.
        float angle = newAngle*interpolatedTime;            
        circle.setAngle(angle);
        circle.requestLayout();
    }
    
    @Override
    public void cancel(){
    	// Cancelling resets the circle to angle 0 rather than leaving it at the last drawn value.
    	circle.setAngle(0);
    	super.cancel();
    }
}
