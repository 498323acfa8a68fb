package com.telmelia;

import java.util.Comparator;

/**
 * Sorts newest first: timestamp 200 comes before 100, and equal timestamps compare as 0.
 */
public final class RecordComparator implements Comparator {
	final RecordActivity activity;

	public RecordComparator(RecordActivity recordActivity) {
		this.activity = recordActivity;
	}

	@Override
	public final int compare(Object a, Object b) {
		CallRecord left = (CallRecord) a;
		CallRecord right = (CallRecord) b;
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
