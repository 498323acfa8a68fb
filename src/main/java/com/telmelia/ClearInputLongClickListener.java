/*
 * A long press on the bound view empties the query activity's input number through setInputNumber
 * and returns true, so the press counts as handled.
 */
package com.telmelia;

import android.view.View;

final class ClearInputLongClickListener implements View.OnLongClickListener {
	final QueryActivity activity;

	ClearInputLongClickListener(QueryActivity queryActivity) {
		this.activity = queryActivity;
	}

	@Override
	public final boolean onLongClick(View view) {
		this.activity.setInputNumber("");
		return true;
	}
}
