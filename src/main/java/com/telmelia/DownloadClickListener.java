/*
 * Toggles the APK download for the selected app. When downloadState is 0 it resets progress, shows
 * dialog mode 1 and starts a FileDownloadThread that saves to "package_version.apk". Otherwise it
 * hides the progress view and cancels the running download.
 */
package com.telmelia;

import android.view.View;

final class DownloadClickListener implements View.OnClickListener {
	final SelfAppActivity activity;
	
	DownloadClickListener(SelfAppActivity activity) {
		this.activity = activity;
	}
	
	 @Override
	 public final void onClick(View view) {
       if(this.activity.downloadState == 0) {
          	this.activity.progress = 0;
          	this.activity.setDialogMode(1);
          	AppInfo info = this.activity.appList.get(this.activity.selectedIndex);
          	if(this.activity.apkThread == null)
          		this.activity.apkThread = new FileDownloadThread(this.activity, this.activity.selectedIndex, 
          				info.apkUrl, info.packageName + "_" + info.version + ".apk", false);
       }
       else {
          	this.activity.progressView.setVisibility(View.GONE);
          	if(this.activity.apkThread != null) {
          		this.activity.apkThread.cancelled = true;
          		// Dropping the reference lets a later click start a new thread, while the
          		// cancelled one finishes without posting.
          		this.activity.apkThread = null;
          	}
       }
	 }
}
