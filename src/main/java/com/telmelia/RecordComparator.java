/*
 * Orders call records by timestamp, newest first, because a larger timestamp compares as smaller.
 * Example: timestamps 200 and 100 give -1, so 200 sorts first.
 */
package com.telmelia;

import java.util.Comparator;

public final class RecordComparator implements Comparator<CallRecord> {
	final RecordActivity activity;

	public RecordComparator(RecordActivity recordActivity) {
		this.activity = recordActivity;
	}

	@Override
	public final int compare(CallRecord left, CallRecord right) {
		int result;
		if (left.timestamp > right.timestamp) {
			result = -1;
		} else if (left.timestamp < right.timestamp) {
			result = 1;
		} else {
			result = 0;
		}
		return result;
	}
}
