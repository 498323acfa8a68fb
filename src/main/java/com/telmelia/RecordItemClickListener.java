package com.telmelia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class RecordItemClickListener implements AdapterView.OnItemClickListener {
	final RecordActivity activity;

	RecordItemClickListener(RecordActivity recordActivity) {
		this.activity = recordActivity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Opened from the query screen, the tapped number goes back with RESULT_OK and the
		// list closes. Otherwise the row is kept in pendingIndex for the action dialog with
		// request id 0.
		if (this.activity.fromQuery) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("queryNumber", this.activity.records.get(position).number);
			this.activity.setResult(Activity.RESULT_OK, resultIntent);
			this.activity.finish();
		} else {
			this.activity.pendingIndex = position;
			this.activity.dialogHelper.show(0, "选择操作", RecordActivity.actionNames, -1);
		}
	}
}
