/*
 * Turns the data of what-1 messages into one line for CallService.showMark; all other messages are
 * ignored.
 */
package com.telmelia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Shows the online mark of the caller as CallService.spamMarks are written ("company，N人标记为
 * label") and adds it to the call log. Nothing is shown without company or mark.
 */
final class MarkHandler extends Handler {
	final CallService service;

	MarkHandler(CallService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what != 1)
			return;
		Bundle data = msg.getData();
		String info = data.getString("info");
		// "label,count"; both parts may be empty
		String[] mark = data.getString("mark").split(",", -1);
		String text = "";
		// For example "spam,12" gives "12人标记为 spam"; a missing label or a missing count drops this
		// part.
		if (mark[0].length() > 0 && mark[1].length() > 0)
			text = mark[1] + "人标记为 " + mark[0];
		if (info != null && info.length() > 0)
			text = text.length() > 0 ? info + "，" + text : info;
		if (text.length() > 0) {
			service.showMark(text);
			RecordActivity.appendRecord(null, text, service.isIncome);
		}
	}
}
