/*
 * Moves the box by the finger's raw screen offset from where the drag began, through
 * CallService.moveBox.
 */
package com.telmelia;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the location box up and down; the height it is dropped at is kept in "boxTop".
 */
final class BoxTouchListener implements View.OnTouchListener {
	final CallService service;
	float downY;
	int downTop;

	BoxTouchListener(CallService service) {
		this.service = service;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getRawY();
			downTop = service.boxParams.y;
			break;
		case MotionEvent.ACTION_MOVE:
			// A touch down at raw y 500 with box top 120, followed by the finger at 560, gives
			// moveBox(180).
			service.moveBox(downTop + (int) (event.getRawY() - downY));
			break;
		case MotionEvent.ACTION_UP:
			service.prefs.edit().putInt("boxTop", service.boxParams.y).commit();
			break;
		}
		// Returning true keeps the move and up events coming to this view.
		return true;
	}
}
