/*
 * A tap on the backdrop hides the popup, but only when visible is set.
 */
package com.telmelia;

import android.view.View;

final class PopupCloseListener implements View.OnClickListener {
	final ResultPopup popup;

	PopupCloseListener(ResultPopup resultPopup) {
		popup = resultPopup;
	}

	@Override
	public final void onClick(View v) {
		if (this.popup.visible) {
			this.popup.hide();
		}
	}
}
