/*
 * Holds the CallService and passes every screen change to its cancelPending, with no check of its
 * own.
 */
package com.telmelia;

/**
 * The screen went off while blinking: blinking stops, the overlays stay.
 */
final class LockCallback implements ScreenListener {
	final CallService service;

	LockCallback(CallService service) {
		this.service = service;
	}

	@Override
	public final void onScreenChanged() {
		service.cancelPending();
	}
}
