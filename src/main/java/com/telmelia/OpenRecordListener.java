/*
 * Opens RecordActivity for a result with request code 0, adding the extra queryIn set to true so
 * the record list knows it was opened from the query screen.
 */
package com.telmelia;

import android.content.Intent;
import android.view.View;

final class OpenRecordListener implements View.OnClickListener {
	final QueryActivity activity;

	OpenRecordListener(QueryActivity queryActivity) {
		this.activity = queryActivity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(this.activity.getApplicationContext(), RecordActivity.class);
		intent.putExtra("queryIn", true);
		this.activity.startActivityForResult(intent, 0);
	}
}
