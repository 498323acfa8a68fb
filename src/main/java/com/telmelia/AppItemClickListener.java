/*
 * Handles taps on the app list: an app whose installed version is below the listed version is
 * selected and the dialog is opened; otherwise a toast says the app is already installed.
 */
package com.telmelia;

import android.view.View;
import android.widget.AdapterView;

final class AppItemClickListener implements AdapterView.OnItemClickListener {
	final SelfAppActivity activity;
	
	AppItemClickListener(SelfAppActivity activity) {
		this.activity = activity;
	}
	
	@Override
	 public final void onItemClick(AdapterView parent, View view, int index,  long id) {
        AppInfo info = this.activity.appList.get(index);
        if(this.activity.getInstalledVersion(info.packageName) < info.version) {
           	// selectedIndex is read later by DownloadClickListener to pick the AppInfo whose APK
           	// it downloads.
           	this.activity.selectedIndex = index;
           	this.activity.setDialogMode(0);
       } else {
           	AppUtils.showToast(this.activity.getApplicationContext(), "应用已安装");
       }
	}
}
