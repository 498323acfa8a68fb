/*
 * Calls VipOverlay.hide once when an animation finishes; animationEnded blocks repeated end
 * callbacks, and onAnimationStart clears it so the next run can hide again.
 */
package com.telmelia;

import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {
	boolean animationEnded;
	final VipOverlay owner;
	
	AnimationEndListener(VipOverlay owner) {this.owner = owner;}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		if(!this.animationEnded) {
			this.animationEnded = true;
			owner.hide();
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {
		this.animationEnded = false;
	}
}
