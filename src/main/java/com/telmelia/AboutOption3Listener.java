/*
 * Click handler for an about-screen option: each tap starts SelfAppActivity with an explicit
 * intent built on the application context.
 */
package com.telmelia;

import android.content.Intent;
import android.view.View;

/**
 * Opens the list of more apps.
 */
final class AboutOption3Listener implements View.OnClickListener {
	final AboutActivity activity;

	AboutOption3Listener(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}

	@Override
	public final void onClick(View v) {
		activity.startActivity(new Intent(activity.getApplicationContext(), SelfAppActivity.class));
	}
}
