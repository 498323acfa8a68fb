/*
 * Clears the download cache: it cancels the running icon download, empties the icon queue and
 * deletes every plain file in installDir, leaving subdirectories alone; any error silently ends
 * the loop.
 */
package com.telmelia;

import android.view.View;

import java.io.File;

final class ClearCacheClickListener implements View.OnClickListener {
	final SelfAppActivity activity;
	
	ClearCacheClickListener(SelfAppActivity activity) {
		this.activity = activity;
	}
	
	 @Override
	 public final void onClick(View view) {
         try {
        	AppUtils.showToast(this.activity.getApplicationContext(), "已清理缓存");
        	// Once cancelled, the thread posts no result for an icon whose file is about to be
        	// deleted.
        	if(this.activity.imageThread != null) this.activity.imageThread.cancelled = true;
        	this.activity.pendingImages.clear();
        	File dir = new File(this.activity.installDir);
        	File[] files = dir.listFiles();
        	for(int i = 0; i < files.length; i++) {
        		File img = files[i];
        		if(img.isFile()) img.delete();
        	}
        } catch (Exception ex) {}
	 }
}
