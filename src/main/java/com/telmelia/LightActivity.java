/*
 * Toggles a shared blinker from a launcher shortcut and then finishes at once; a create-shortcut
 * launch only creates shortcut type 0. The blinker and isLightOn are static, so the next launch
 * sees the state the previous one left.
 */
package com.telmelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LightActivity extends Activity {
	static BlinkController blinker;
	static boolean isLightOn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the first launch only, so later launches stop the same instance they started.
		if (blinker == null)
			blinker = new BlinkController();
		boolean isFinished = false;
		if ((getIntent() != null) && (getIntent().getAction() != null)) {
			if (getIntent().getAction().equals(Intent.ACTION_CREATE_SHORTCUT)) {
				isFinished = true;
				MoreActivity.createShortcut(this, 0);
			}
		}
		if (!isFinished) {
			if (!isLightOn) {
				AppUtils.showToast(getApplicationContext(), "开启中");
				blinker.start(0, 0, 0, 0, new LightSwitchListener(this));
			} else {
				isLightOn = false;
				blinker.stop();
				AppUtils.showToast(getApplicationContext(), "已关闭");
			}
		}
		finish();
	}
}
