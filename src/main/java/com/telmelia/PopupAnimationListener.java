/*
 * Listens to the popup's show animation. The backdrop stays clear while the panel animates in, and
 * when the animation ends it turns translucent black and runs the flash animation.
 */
package com.telmelia;

import android.view.animation.Animation;

final class PopupAnimationListener implements Animation.AnimationListener {
	final ResultPopup popup;

	PopupAnimationListener(ResultPopup resultPopup) {
		popup = resultPopup;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// showDone, reset by each show(), lets this tint and flash happen once per opening.
		if (!this.popup.showDone) {
			this.popup.showDone = true;
			this.popup.backdropView.setBackgroundColor(0x88000000);
			this.popup.backdropView.startAnimation(this.popup.flashAnim);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		this.popup.backdropView.setBackgroundColor(0);
	}
}
