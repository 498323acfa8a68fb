/*
 * Closes the query activity by calling finish() when the bound view is clicked.
 */
package com.telmelia;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	final QueryActivity activity;

	FinishClickListener(QueryActivity queryActivity) {
		this.activity = queryActivity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.finish();
	}
}
