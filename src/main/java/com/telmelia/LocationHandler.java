/*
 * Works on CallService fields: each lookup result sets callLocation and restyles boxView, unless
 * the box is no longer shown.
 */
package com.telmelia;

import android.os.Handler;
import android.os.Message;

/**
 * Message 98 ends outgoing blinking. Results of the online location lookup (what 1, 0, -1 as
 * LocationLookupThread sets them) replace "在线查询中" in the box; a found place is saved under
 * its seven-digit prefix and added to the call log.
 */
final class LocationHandler extends Handler {
	final CallService service;

	LocationHandler(CallService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Handled before the box check so that blinking ends even when no box is shown.
		if (msg.what == 98) {
			service.cancelPending();
			return;
		}
		if (!service.boxShown)
			return;
		// Any what other than 1 leaves this default text.
		String location = "未知归属地";
		if (msg.what == 1) {
			String number = msg.getData().getString("number");
			String place = msg.getData().getString("result");
			QueryActivity.saveNumberIfAbsent(number.substring(0, 7), place);
			location = NumberLocator.getInstance(service).lookup(number, true, service.prefs.getBoolean("showYidong", false));
			// An empty local lookup falls back to the place carried in the message.
			if (location.length() == 0)
				location = place;
			RecordActivity.appendRecord(null, location, service.isIncome);
		}
		service.callLocation = location;
		SetActivity.applyNoteStyle(service.boxView, location, service.getApplicationContext());
	}
}
