/*
 * Handles the choice from the record action dialog opened with request id 0. Choice 0 opens the
 * dialer with the record at pendingIndex, and choice 1 opens QueryActivity with that number in
 * queryNumber. Any other choice or request id only marks the dialog as closed.
 */
package com.telmelia;

import android.content.Intent;
import android.net.Uri;

final class RecordActionCallback implements ValuePickListener {
	final RecordActivity activity;

	RecordActionCallback(RecordActivity recordActivity) {
		this.activity = recordActivity;
	}

	@Override
	public final void onValueChanged(int requestId, int resultCode) {
		this.activity.dialogHelper.setShowing(false);
		if (requestId == 0) {
			if (resultCode == 0) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri
						.parse("tel:" + this.activity.records.get(this.activity.pendingIndex).number));
				this.activity.startActivity(callIntent);
			} else if (resultCode == 1) {
				Intent queryIntent = new Intent(this.activity.getApplicationContext(), QueryActivity.class);
				queryIntent.putExtra("queryNumber",
						this.activity.records.get(this.activity.pendingIndex).number);
				this.activity.startActivity(queryIntent);
			}
		}
	}
}
