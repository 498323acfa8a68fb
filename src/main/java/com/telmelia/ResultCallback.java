package com.telmelia;

/**
 * Told by BlinkController whether the flash could be switched on.
 */
interface ResultCallback {
	void onResult(boolean success);
}
