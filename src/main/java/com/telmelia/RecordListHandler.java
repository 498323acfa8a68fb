/*
 * Refreshes one visible row of the record list, using msg.what as the record's index. The row is
 * the list child at that index minus the first visible position. Its holder gets the name, and
 * also the number when the record has no description.
 */
package com.telmelia;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class RecordListHandler extends Handler {
	final RecordActivity activity;

	RecordListHandler(RecordActivity recordActivity) {
		this.activity = recordActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// A row below the visible ones, or an index outside the list, makes a call here throw; the
		// empty catch then skips the update.
		try {
			int firstVisible = this.activity.listView.getFirstVisiblePosition();
			int index = msg.what;
			int visibleIndex = index - firstVisible;
			if (visibleIndex >= 0) {
				CallRecord record = this.activity.records.get(index);
				View itemView = this.activity.listView.getChildAt(visibleIndex);
				final RecordViewHolder holder = (RecordViewHolder) itemView.getTag();

				holder.nameView.setText(record.name);
				if ((record.description == null) || (record.description.length() == 0)) {
					holder.descView.setText(record.number);
				}
			}
		} catch (Exception exception) {
		}
	}
}
