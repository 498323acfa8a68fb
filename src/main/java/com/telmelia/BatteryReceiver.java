/*
 * Listens for battery broadcasts for a StatusBarWidget and writes the charge percentage into its
 * batteryView, labelled as charging or on battery.
 */
package com.telmelia;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.BatteryManager;

final class BatteryReceiver extends BroadcastReceiver {
	final StatusBarWidget owner;
	BatteryReceiver(StatusBarWidget w){
		owner = w;
	}
	
	@Override
	public final void onReceive(android.content.Context context, Intent intent) {
		if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
			//当前电量
			int current = intent.getIntExtra("level", 0);
			//总电量
			int total = intent.getIntExtra("scale", 100);
			//电源 1-交流电 2-USB
			int status = intent.getIntExtra("plugged", 0);
			// Scales level against scale, for example level 45 of scale 100 gives 45. Integer
			// division truncates, so 199 of 200 shows 99.
			int percent = current * 100 / total;
			if (status == BatteryManager.BATTERY_PLUGGED_AC || status == BatteryManager.BATTERY_PLUGGED_USB) {
				owner.batteryView.setText("充电: " + percent + "%");
			} else {
				owner.batteryView.setText("电量: " + percent + "%");
			}
		}
	}
}
