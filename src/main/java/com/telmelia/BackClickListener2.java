/*
 * Click handler that finishes the AboutActivity it was given, which returns to the screen beneath.
 */
package com.telmelia;

import android.view.View;

/**
 * Closes the about screen.
 */
final class BackClickListener2 implements View.OnClickListener {
	final AboutActivity activity;

	BackClickListener2(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
