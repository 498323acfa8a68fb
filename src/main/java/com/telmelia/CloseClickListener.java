/*
 * Closes the record activity by calling finish() when the bound view is clicked.
 */
package com.telmelia;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final RecordActivity activity;

	CloseClickListener(RecordActivity recordActivity) {
		this.activity = recordActivity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}
}
