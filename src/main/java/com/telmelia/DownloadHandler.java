/*
 * Turns worker messages into UI changes on the Looper of the thread that built the overlay. what 0
 * carries a percentage in arg1; at 100 the overlay closes and the callback fires. what 1 hides the
 * overlay and reports failure.
 */
package com.telmelia;

import android.os.Handler;
import android.os.Message;

final class DownloadHandler extends Handler {
	final DownloadOverlay overlay;
	
	DownloadHandler(DownloadOverlay overlay) {
		this.overlay = overlay;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0) {
			int p = msg.arg1;
			overlay.statusText.setText("已下载：" + p + "%，点击取消");
			
			if (p == 100) {
				overlay.hide();
				AppUtils.showToast(overlay.context, "下载完成");
				overlay.callback.onComplete();
			}
		} else if (msg.what == 1) {
			overlay.hide();
			AppUtils.showToast(overlay.context, "下载失败");
		}
	}
}
