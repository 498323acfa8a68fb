/*
 * Calls the owner's updateTime on every message, and updateTime posts the next message, so the
 * clock keeps ticking.
 */
package com.telmelia;

import android.os.Handler;
import android.os.Message;

final class ClockHandler extends Handler {
	final StatusBarWidget owner;
	ClockHandler(StatusBarWidget w){
		owner = w;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		owner.updateTime();
	}
}
