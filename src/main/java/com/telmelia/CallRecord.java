/*
 * One call log row; name stays null until it is borrowed from another record or looked up.
 */
package com.telmelia;

final class CallRecord {
	final RecordActivity activity;
	CallRecord(RecordActivity activity) {
		this.activity = activity;
	}
	
	String name;
	String number;
	long timestamp;
	int callType;
	String timeText;
	String description;	
}
