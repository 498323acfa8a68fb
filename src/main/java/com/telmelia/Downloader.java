/*
 * Shared between the screen and DownloadThread: the thread posts to handler and clears thread
 * itself when it finishes.
 */
package com.telmelia;

import android.os.Handler;

/**
 * Holds the font download of DownloadOverlay; thread is null when idle.
 */
final class Downloader {
	final Handler handler;
	DownloadThread thread;

	Downloader(Handler handler) {
		this.handler = handler;
	}

	final boolean isRunning() {
		return thread != null;
	}
}
