/*
 * Handles taps on the PopupHelper swatches: it reads the colour from the tag, stores it according
 * to popupHelper.type, then saves and closes.
 */
package com.telmelia;

import android.view.View;

/**
 * A swatch picked in the colour picker becomes the light or the lock colour.
 */
final class MoreActivityClickListener2 implements View.OnClickListener {
	final MoreActivity activity;

	MoreActivityClickListener2(MoreActivity moreActivity) {
		activity = moreActivity;
	}

	@Override
	public final void onClick(View v) {
		int color = (Integer) v.getTag();
		// Any type other than 0 is treated as the lock colour.
		if (activity.popupHelper.type == 0) {
			activity.lightColor = color;
			activity.refreshLightColor();
		} else {
			activity.lockColor = color;
			activity.refreshLockColor();
		}
		activity.saveSettings();
		activity.popupHelper.dismiss();
	}
}
