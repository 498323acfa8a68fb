package com.telmelia;

/**
 * Told by LockListen when the screen goes off.
 */
interface ScreenListener {
	void onScreenChanged();
}
