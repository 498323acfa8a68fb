/*
 * Listens to the popup's slide-in animation and, when it ends, tints the top area dark and fades
 * it in. The shown flag, which QueryInputPopup.show resets, limits this to once per showing.
 */
package com.telmelia;

import android.annotation.SuppressLint;
import android.view.animation.Animation;

final class DimFadeListener implements Animation.AnimationListener {
	final QueryInputPopup popup;
	
	DimFadeListener(QueryInputPopup popup) {
		this.popup = popup;
	}

	@Override
	public final void onAnimationStart(Animation arg0) {
		;
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public final void onAnimationEnd(Animation arg0) {
		if (!popup.shown) {
			popup.shown = true;
			// An alpha of 0x99 (153 of 255) is about 60% opaque black.
			popup.dimOverlay.setBackgroundColor(0x99000000);
			popup.dimOverlay.startAnimation(popup.dimShowAnimation);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation arg0) {
		;
	}
}
