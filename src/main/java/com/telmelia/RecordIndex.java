/*
 * Pairs a record activity with a list position.
 */
package com.telmelia;

final class RecordIndex {
	final RecordActivity activity;
	int position;

	public RecordIndex(RecordActivity recordActivity, int position) {
		this.activity = recordActivity;
		this.position = position;
	}
}
