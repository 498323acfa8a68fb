/*
 * Applies a comma-separated reply to the VIP overlay and handles only what 1. The first two fields
 * are each a two-character label followed by a number or id, and the third is an integer price.
 * Malformed text is silently dropped.
 */
package com.telmelia;

import android.os.Handler;
import android.os.Message;

final class QueryResultHandler extends Handler {
	final VipOverlay overlay;
	
	QueryResultHandler(VipOverlay overlay) {
		this.overlay = overlay;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {
			try {
				String[] fields = ((String) msg.obj).split(",");
				
				// Example: "AB12345" gives the label "AB" and the number "12345".
				String qq = fields[0].substring(0, 2);
				String qqNumber = fields[0].substring(2);
				
				String wx = fields[1].substring(0, 2);
				String wxNumber = fields[1].substring(2);

				String priceStr = fields[2];

				// Every substring and the price parse run before any overlay field is assigned, so
				// a malformed reply throws without changing the overlay.
				overlay.price = Integer.parseInt(priceStr);
				overlay.updateTexts();
				
				overlay.qqLabel = qq;
				overlay.qqNumber = qqNumber;
				
				overlay.wechatLabel = wx;
				overlay.wechatId = wxNumber;
				
				overlay.qqText.setText(overlay.qqLabel + "：" + overlay.qqNumber);
				overlay.wechatText.setText(overlay.wechatLabel + "：" + overlay.wechatId);
			} catch (Exception e) {
				;
			}
		}
	}
}
