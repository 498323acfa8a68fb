/*
 * Ownership of the camera passes through start and stop. The worker thread touches the camera only
 * through switchTorch, which uses the same lock as stop, so the worker and stop never switch the
 * torch at the same moment.
 */
package com.telmelia;

import android.hardware.Camera;

/**
 * Drives the camera flash: start switches the torch on, then a thread of its own keeps the rule
 * (on for open ms, off for close ms, count times, then off for pause ms, and again). All four
 * timings zero give a steady light. stop switches it off and frees the camera.
 */
final class BlinkController implements Runnable {
	Camera camera;
	Thread thread;
	int openTime;
	int closeTime;
	int count;
	int pauseTime;

	final void start(int open, int close, int count, int pause, ResultCallback callback) {
		// Releases any camera and worker left from an earlier start before a new camera is opened.
		stop();
		try {
			camera = Camera.open();
			camera.startPreview();
			setTorch(true);
		} catch (Exception e) {
			// Frees a camera that opened but failed to light before reporting failure.
			stop();
			callback.onResult(false);
			return;
		}
		callback.onResult(true);
		// With all four timings zero no worker is started, and the torch stays on until stop.
		if (open > 0 || close > 0 || count > 0 || pause > 0) {
			openTime = open;
			closeTime = close;
			this.count = count;
			pauseTime = pause;
			thread = new Thread(this);
			thread.start();
		}
	}

	final synchronized void stop() {
		// Interrupting wakes the worker from its sleep, and nulling thread makes any switch the
		// worker still attempts return false.
		if (thread != null)
			thread.interrupt();
		thread = null;
		if (camera != null) {
			try {
				// Failures while switching off are ignored so that release still runs.
				setTorch(false);
				camera.stopPreview();
			} catch (Exception e) {
			}
			camera.release();
			camera = null;
		}
	}

	private void setTorch(boolean on) {
		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(params);
	}

	/**
	 * Switches the torch only while this thread is still the current one, so a stopped or
	 * restarted controller is never switched back on.
	 */
	private synchronized boolean switchTorch(Thread owner, boolean on) {
		if (thread != owner)
			return false;
		try {
			setTorch(on);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public final void run() {
		Thread self = Thread.currentThread();
		try {
			for (int i = 1; ; i++) {
				Thread.sleep(openTime);
				if (!switchTorch(self, false))
					return;
				// Every count-th cycle uses the pause: count 3 gives close, close, pause, close,
				// close, pause.
				Thread.sleep(i % count == 0 ? pauseTime : closeTime);
				if (!switchTorch(self, true))
					return;
			}
		} catch (InterruptedException e) {
		}
	}
}
