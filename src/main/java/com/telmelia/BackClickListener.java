/*
 * Click handler that finishes the MoreActivity it was given, which returns to the screen beneath.
 */
package com.telmelia;

import android.view.View;

/**
 * Closes the tools screen.
 */
final class BackClickListener implements View.OnClickListener {
	final MoreActivity activity;

	BackClickListener(MoreActivity moreActivity) {
		activity = moreActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
