/*
 * Empties the record activity's in-memory list and refreshes its adapter so no rows remain, then
 * deletes the file named com.da.telmelia under QueryActivity.storageDir if it exists.
 */
package com.telmelia;

import android.view.View;

import java.io.File;

final class ClearRecordsClickListener implements View.OnClickListener {
	final RecordActivity activity;

	ClearRecordsClickListener(RecordActivity recordActivity) {
		this.activity = recordActivity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.records.clear();
		this.activity.listAdapter.notifyDataSetChanged();
		File file = new File(QueryActivity.storageDir + "com.da.telmelia");
		if (file.exists()) {
			file.delete();
		}
	}
}
