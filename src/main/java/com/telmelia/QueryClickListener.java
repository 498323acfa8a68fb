/*
 * Starts the online mark lookup for the typed number after cancelling any online area lookup. It
 * runs only when no result is shown or the last one was unknown, needs at least seven characters,
 * and refuses while markTask has a task.
 */
package com.telmelia;

import android.view.View;

final class QueryClickListener implements View.OnClickListener {
	final QueryActivity activity;

	QueryClickListener(QueryActivity queryActivity) {
		this.activity = queryActivity;
	}

	@Override
	public final void onClick(View v) {
		boolean canQuery = (!this.activity.showingResult) || (this.activity.areaResult.contains("未知"));
		if (canQuery) {
			this.activity.showingResult = true;

			if (this.activity.inputNumber.length() < 7) {
				this.activity.noteView.setText("请正确输入号码");
			} else {
				this.activity.resultView.setText("");
				this.activity.onlineTask.cancel();
				boolean busy = this.activity.markTask.task != null;

				if (!busy) {
					String onlineNumber = this.activity.inputNumber;

					String cleanNumber = NumberLocator.normalizeMobile(this.activity.inputNumber);
					if (cleanNumber != null) {
						onlineNumber = cleanNumber;
						// A normalized mobile number is right-padded with zeros to 11 characters;
						// for example 1380000 becomes 13800000000.
						while (onlineNumber.length() < 11) {
							onlineNumber = onlineNumber + "0";
						}
					}

					this.activity.noteView.setText("在线查询标记信息中...");
					this.activity.markTask.start(onlineNumber);
				} else {
					this.activity.noteView.setText("稍等，在线查询中...");
				}
			}
		}
	}
}
