package com.telmelia;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {
	final VipOverlay owner;

	BackKeyListener(VipOverlay vipOverlay) {
		this.owner = vipOverlay;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean consumed = false;
		// fadeOut runs once per press of back, and other keys pass through.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			this.owner.fadeOut();
			consumed = true;
		}
		return consumed;
	}
}
