/*
 * Handles clicks on the status bar. When no download runs, it shows 0% and either creates a
 * DownloadThread or clears the existing thread's cancel flag. When one runs, it flags and
 * interrupts the thread, drops it, hides the overlay and shows a toast.
 */
package com.telmelia;

import android.view.View;

final class DownloadToggleListener implements View.OnClickListener {
	final DownloadOverlay overlay;
	
	DownloadToggleListener(DownloadOverlay overlay) {
		this.overlay = overlay;
	}
	
	@Override
	public final void onClick(View v) {
		if (!overlay.downloader.isRunning()) {
			overlay.statusText.setText("已下载0%，点击取消");
			
			Downloader downloader = overlay.downloader;
			if (downloader.thread == null) {
				downloader.thread = new DownloadThread(downloader);
			} else {
				downloader.thread.cancelled = false;
			}
		} else {
			Downloader downloader = overlay.downloader;
			if (downloader.thread != null) {
				downloader.thread.cancelled = true;
				downloader.thread.interrupt();
				downloader.thread = null;
			}
			overlay.hide();
			AppUtils.showToast(overlay.context, "已取消");
		}
	}
}
