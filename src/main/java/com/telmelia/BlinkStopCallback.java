/*
 * Passed to BlinkController.start: a true result does nothing, and a false one calls cancelPending
 * on the service.
 */
package com.telmelia;

/**
 * A flash that cannot be opened ends the blinking set-up of the call, overlays are kept.
 */
final class BlinkStopCallback implements ResultCallback {
	final CallService service;

	BlinkStopCallback(CallService service) {
		this.service = service;
	}

	@Override
	public final void onResult(boolean success) {
		if (!success)
			service.cancelPending();
	}
}
