/*
 * Receives the four settings once the popup's confirm button has accepted them.
 */
package com.telmelia;

public interface ValuesCallback {
	/** 输入值发出确认了 */
	void onValuesConfirmed(int brightTime, int darkTime, int flashCount, int pauseTime);
}
