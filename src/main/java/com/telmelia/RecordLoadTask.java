/*
 * Loads and sorts the call records off the UI thread. It shows an importing message in emptyView
 * meanwhile, then the no-recent-calls text and a refresh of listAdapter once done.
 */
package com.telmelia;

import android.os.AsyncTask;

import java.util.Collections;

final class RecordLoadTask extends AsyncTask<Object, Object, Object> {
	final RecordActivity activity;
	
	RecordLoadTask(RecordActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		this.activity.loadRecords();
		// Sorting before onPostExecute means the adapter's refresh already sees the final order.
		Collections.sort(this.activity.records, this.activity.recordComparator);
		return null;
	}
        
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		
    	activity.emptyView.setText("导入中...");
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
    	
    	activity.emptyView.setLineSpacing(0, 1.2f);
    	activity.emptyView.setText("无最近通话记录");		
		
		activity.listAdapter.notifyDataSetChanged();
	}
}
