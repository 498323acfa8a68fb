/*
 * Click handler that gives the activity and its app_name string to AppUtils.shareApk on every tap;
 * the sharing itself happens there.
 */
package com.telmelia;

import android.view.View;

/**
 * Shares the app's own apk.
 */
final class AboutOption2Listener implements View.OnClickListener {
	final AboutActivity activity;

	AboutOption2Listener(AboutActivity aboutActivity) {
		activity = aboutActivity;
	}

	@Override
	public final void onClick(View v) {
		AppUtils.shareApk(activity, activity.getString(R.string.app_name));
	}
}
