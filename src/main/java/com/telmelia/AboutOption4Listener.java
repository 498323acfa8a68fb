/*
 * Makes the panel of the activity's aboutPanel visible; SlidePanel.show must have built that panel
 * before the first tap.
 */
package com.telmelia;

import android.view.View;

/**
 * Shows the about panel.
 */
final class AboutOption4Listener implements View.OnClickListener {
	final AboutActivity activity;

	AboutOption4Listener(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.aboutPanel.panel.setVisibility(View.VISIBLE);
	}
}
