/*
 * Maps animation progress from 0 to 1 onto an exponential easing curve whose type, IN, OUT or
 * INOUT, is fixed in the constructor; getInterpolation dispatches on that type and returns 0 for
 * any other value.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.view.animation.Interpolator;

public class ExpoInterpolator implements Interpolator {

	
	private int type;

	public class EasingType
	{
		public static final int IN = 0;				//Easing.Expo.In
		public static final int OUT = 1;			//Easing.Expo.Out
		public static final int INOUT = 2;			//Easing.Expo.InOut
	};

	public ExpoInterpolator(int type){
		this.type = type;
	}

	/*
	 * @see android.view.animation.Interpolator#getInterpolation(float)
	 */

	public float getInterpolation(float x) {
		if (type == EasingType.IN) 
			return in(x);
		else if (type == EasingType.OUT) 
			return out(x);
		else if (type == EasingType.INOUT)
			return inout(x);
		else
			return 0;
	}

	private float in(float x){
		// The formula alone gives about 0.001 at x=0, so 0 is returned outright; at x=1 it gives
		// exactly 1.
		return (float)(x == 0 ? 0.0 : Math.pow(2.0, 10.0f * (x - 1)));
	}

	private float out(float x){
		// At x=1 the formula gives 1 minus 2^-10, so 1 is returned directly to make the curve end
		// exactly at 1.
		return (float)(x < 1 ? 1.0 - Math.pow(2.0, -10 * x) : 1.0);
	}

	private float inout(float x) {
		if (x == 0) {
			return 0;
		}else if (x >= 1){
			return 1;
		}else {
			// Doubling x lets each half run its curve over 0 to 1. Example: 0.25 becomes 0.5,
			// giving 0.5 times 2^-5 = 0.015625; 0.5 becomes 1 and takes the second branch, giving
			// exactly 0.5; 0.75 gives 0.984375.
			x*=2;
			if (x < 1){
				return (float)(0.5 * Math.pow(2.0f, 10 * (x- 1)));
			}
			return (float)(0.5 * (- Math.pow(2.0f, -10 * (x-1)) + 2));
		}
	}

}
