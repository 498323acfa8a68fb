package com.telmelia;

import android.os.Handler;

final class QueryTaskRunner {
	Handler handler;

	public QueryTaskRunner(Handler handler2) {
		handler = handler2;
	}

	QueryThread task;

	/**
	 * The running thread still finishes its request, but once the flag is set it sends nothing.
	 */
	final void cancel() {
		if (task != null) {
			task.cancelled = true;
			task = null;
		}
	}

	/**
	 * 开始查询号码，已有查询在进行时不做处理。
	 */
	final synchronized void start(String number) {
		// At most one query runs at a time. Constructing QueryThread also starts it; synchronized
		// with the thread's clearing of task, so a query that ends at once is not left stored.
		if (task == null) {
			task = new QueryThread(this, number);
		}
	}
}
