/*
 * Starts the online area lookup from the query screen after cancelling the mark lookup. Nothing
 * new starts while onlineTask has a worker. A query is sent only when the current area is unknown,
 * running the local lookup first if none has been done, and the request carries the first seven
 * characters of the normalized mobile number.
 */
package com.telmelia;

import android.view.View;

final class OnlineQueryClickListener implements View.OnClickListener {
	final QueryActivity activity;

	OnlineQueryClickListener(QueryActivity queryActivity) {
		this.activity = queryActivity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.showingResult = true;
		// Cancels markTask so only one of the two lookups reports.
		this.activity.markTask.cancel();

		boolean busy = this.activity.onlineTask.worker != null;
		if (!busy) {
			boolean shouldQuery = false;
			if (this.activity.areaResult.contains("未知")) {
				shouldQuery = true;
			} else if ((this.activity.inputNumber.length() > 0) && (this.activity.areaResult.length() == 0)) {
				this.activity.queryLocal();
				shouldQuery = this.activity.areaResult.contains("未知");
			}

			if (shouldQuery) {
				String cleanNumber = NumberLocator.normalizeMobile(this.activity.inputNumber);
				boolean valid = cleanNumber != null;
				if (valid) {
					this.activity.noteView.setText("在线查询中...");
					this.activity.onlineTask.startQuery(cleanNumber.substring(0, 7));
				} else {
					this.activity.noteView.setText("请输入正确的手机号码");
				}
			}
		} else {
			this.activity.noteView.setText("稍等，在线查询中...");
		}
	}
}
