/*
 * Receives the result of turning the light on: success sets the shared LightActivity.isLightOn
 * flag, and failure shows a toast.
 */
package com.telmelia;

final class LightSwitchListener implements ResultCallback {
	final LightActivity activity;

	LightSwitchListener(LightActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(boolean success) {
		if (success) {
			LightActivity.isLightOn = true;
		} else {
			AppUtils.showToast(activity.getApplicationContext(), "无法开启");
		}
	}
}
