/*
 * Declares the single callback through which a picked row value is passed back to the caller.
 */
package com.telmelia;

/**
 * Receives the row picked in a ConfirmPanel, with the request id that was given to show.
 */
public interface ValuePickListener {
	void onValueChanged(int requestId, int value);
}
