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
		// Action 0 is key down and 4 is the back key. fadeOut runs once per press, and other keys
		// pass through.
		if ((event.getAction() == 0) && (keyCode == 4)) {
			this.owner.fadeOut();
			consumed = true;
		}
		return consumed;
	}
}
