/*
 * Reads the four numbers typed into the flash settings popup when its confirm button is clicked.
 * If they meet the minimums, it passes them to the popup's callback and hides the popup; otherwise
 * it shows a toast and leaves the popup open.
 */
package com.telmelia;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	final QueryInputPopup popup;
	
	ConfirmClickListener(QueryInputPopup popup) {
		this.popup = popup;
	}
	
	@Override
	public final void onClick(View v) {
		try {
			// Integer.parseInt throws on empty or non-digit text, and the catch below turns that
			// into the second toast.
			int brightTime = Integer.parseInt(popup.brightTimeInput.getText().toString());
			int darkTime = Integer.parseInt(popup.darkTimeInput.getText().toString());
			int flashCount = Integer.parseInt(popup.flashCountInput.getText().toString());
			int pauseTime = Integer.parseInt(popup.pauseTimeInput.getText().toString());
			
			// Examples: a bright time of 50 is rejected, a flash count of 0 is rejected, a pause
			// of 999 is rejected and a pause of 1000 is accepted.
			if (brightTime < 100 || darkTime < 100 || flashCount <= 0 || pauseTime < 1000) {
				AppUtils.showToast(popup.container.getContext(), "数值不符合，请看提示输入");
			} else {
				popup.callback.onValuesConfirmed(brightTime, darkTime, flashCount, pauseTime);
				popup.hide();
			}
		} catch (Exception e) {
			AppUtils.showToast(popup.container.getContext(), "不能为空");
		}
	}
}
