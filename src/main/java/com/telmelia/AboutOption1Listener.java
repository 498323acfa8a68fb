/*
 * Click handler for an about-screen option: each tap starts SelfHelpActivity with an explicit
 * intent built on the application context.
 */
package com.telmelia;

import android.content.Intent;
import android.view.View;

/**
 * Opens the help list.
 */
final class AboutOption1Listener implements View.OnClickListener {
	final AboutActivity activity;

	AboutOption1Listener(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.startActivity(new Intent(activity.getApplicationContext(), SelfHelpActivity.class));
	}
}
