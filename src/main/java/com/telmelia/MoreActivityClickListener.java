/*
 * Dispatches the settings rows of MoreActivity by view id, changing the activity's fields and
 * calling its refresh and save methods. Items 1 and 4 create shortcuts of type 0 and 1, items 2
 * and 5 open the colour picker with request ids 0 and 1, item 3 toggles the lock-screen admin
 * state, item 6 flips lockLightMode, and items 7 and 8 cycle the two shapes.
 */
package com.telmelia;

import android.view.View;

final class MoreActivityClickListener implements View.OnClickListener {
	final MoreActivity activity;

	MoreActivityClickListener(MoreActivity moreActivity) {
		activity = moreActivity;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_item1:
			MoreActivity.createShortcut(activity, 0);
			break;
		case R.id.set_item2:
			activity.popupHelper.showPicker(activity.lightColor, 0, "手电筒");
			break;
		case R.id.set_item3:
			// Deactivating clears the flag and removes the admin at once; activating only calls
			// requestAdmin and leaves lockEnabled unchanged here.
			if (activity.lockEnabled) {
				activity.lockEnabled = false;
				activity.refreshLockEnabled();
				LockScreen.removeAdmin(activity.getApplicationContext());
				AppUtils.showToast(activity.getApplicationContext(), "已取消激活");
			} else {
				LockScreen.requestAdmin(activity);
			}
			break;
		case R.id.set_item4:
			// The type 1 shortcut needs lockEnabled; otherwise a toast asks the user to activate
			// first.
			if (activity.lockEnabled) {
				MoreActivity.createShortcut(activity, 1);
			} else {
				AppUtils.showToast(activity.getApplicationContext(), "请先激活");
			}
			break;
		case R.id.set_item5:
			activity.popupHelper.showPicker(activity.lockColor, 1, "锁屏");
			break;
		case R.id.set_item6:
			activity.lockLightMode = !activity.lockLightMode;
			activity.saveSettings();
			activity.refreshLockLightMode();
			break;
		case R.id.set_item7:
			// Cycles through shapeNames and wraps to 0. With two names the shape goes 0, 1, 0.
			activity.lightShape++;
			if (activity.lightShape >= MoreActivity.shapeNames.length) {
				activity.lightShape = 0;
			}
			activity.refreshLightShape();
			activity.saveSettings();
			break;
		case R.id.set_item8:
			// Same wrap-around cycle as the light shape, applied to lockShape.
			activity.lockShape++;
			if (activity.lockShape >= MoreActivity.shapeNames.length) {
				activity.lockShape = 0;
			}
			activity.refreshLockShape();
			activity.saveSettings();
			break;
		}
	}
}
