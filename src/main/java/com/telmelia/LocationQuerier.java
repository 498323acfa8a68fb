package com.telmelia;

import android.os.Handler;

/**
 * Holds at most one lookup thread; worker is null when idle.
 */
final class LocationQuerier {
	Handler handler;
	LocationLookupThread worker;

	public LocationQuerier(Handler resultHandler) {
		handler = resultHandler;
	}

	/**
	 * Only flags the thread. A request in flight still completes but sends no message.
	 */
	final void cancel() {
		if (worker != null) {
			worker.cancelled = true;
			worker = null;
		}
	}

	final synchronized void startQuery(String number) {
		// A call while a lookup is running is ignored. Synchronized with the thread's clearing of
		// worker, so a lookup that ends at once cannot be cleared before it is stored.
		if (worker == null) {
			worker = new LocationLookupThread(this, number);
		}
	}
}
