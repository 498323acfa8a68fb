/*
 * Forwards a click on the popup's confirm button to its callback, passing the index given to the
 * last show().
 */
package com.telmelia;

import android.view.View;

final class PopupActionListener implements View.OnClickListener {
	final ResultPopup popup;

	PopupActionListener(ResultPopup resultPopup) {
		popup = resultPopup;
	}

	@Override
	public final void onClick(View v) {
		this.popup.listener.onSelected(this.popup.selectedIndex);
	}
}
