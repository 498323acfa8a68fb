/*
 * Hides the download overlay on a background tap, but only while no download is running.
 */
package com.telmelia;

import android.view.View;

final class OverlayDismissListener implements View.OnClickListener {
	final DownloadOverlay overlay;
	
	OverlayDismissListener(DownloadOverlay overlay) {
		this.overlay = overlay;
	}
	
	@Override
	public final void onClick(View v) {
		if (!overlay.downloader.isRunning()) {
			overlay.hide();
		}
	}
}
