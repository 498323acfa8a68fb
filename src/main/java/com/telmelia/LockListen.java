/*
 * Watches screen-on, screen-off and unlock broadcasts between register and unregister. On the
 * first screen-off it unregisters and notifies the listener once. The registered flag makes
 * repeated register or unregister calls no-ops.
 */
package com.telmelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

final class LockListen {
	private Context context;
	ScreenListener listener;
	private MyLockBroadcastReceiver receiver = new MyLockBroadcastReceiver(this);
	private IntentFilter filter = new IntentFilter();
	private boolean registered;
	public LockListen(Context context, ScreenListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
	}
	
	final void register() {
		if (!registered) {
			// Resetting the last action keeps the previous session's final broadcast from
			// suppressing the first one of this session.
			receiver.lastAction = "";
			context.registerReceiver(receiver, filter);
			registered = true;
		}
	}
	
	final void unregister() {
		if (registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}

	public static class MyLockBroadcastReceiver extends BroadcastReceiver {
		final LockListen owner;
		String lastAction = "";
		public MyLockBroadcastReceiver(LockListen listen) {
			super();
			owner = listen;
		}
		
		// 屏幕关闭时停止监听并通知回调
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Repeats of the same action are ignored, e.g. a second screen-off in a row.
				if (lastAction.equals(intent.getAction()))
					return;
				lastAction = intent.getAction();
				if (lastAction.equals(Intent.ACTION_USER_PRESENT) || lastAction.equals(Intent.ACTION_SCREEN_ON))
					return;
				// Unregistering before the callback lets the listener register again. Any
				// exception, including one from the callback, is swallowed.
				owner.unregister();
				owner.listener.onScreenChanged();
			} catch (Exception e) {}
		}
	}
}
