/*
 * Hides the settings popup when the dimmed area above the form is tapped.
 */
package com.telmelia;

import android.view.View;

final class PopupHideListener implements View.OnClickListener {
	final QueryInputPopup popup;
	
	PopupHideListener(QueryInputPopup popup) {
		this.popup = popup;
	}
	
	@Override
	public final void onClick(View v) {
		popup.hide();
	}
}
