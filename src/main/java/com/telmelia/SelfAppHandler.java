/*
 * Applies the app screen's background results on the UI thread, switching on message.what. Code 0
 * parses the fetched list text into appList. Code 1 places a downloaded icon in its visible row
 * and starts the next queued icon download. Code 2 handles APK download success, progress and
 * failure.
 */
package com.telmelia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class SelfAppHandler extends Handler {
	final SelfAppActivity activity;
	
	SelfAppHandler(SelfAppActivity activity) {
		this.activity = activity;
	}
	
	 @Override
     public final void handleMessage(Message message) {
		 if(message.what == 0) {//init list
			 try {
				 String content = (String)message.obj;
				 int index;
				 // Records end with "+" and their fields are split on "-", e.g. "a.b-5-2-x-y+"
				 // gives version 5 and icon version 2. Text after the last "+" is ignored, and a
				 // bad record stops parsing but keeps the records already added.
				 while((index = content.indexOf("+")) > 0) {
					 String item = content.substring(0, index);
					 content = content.substring(index + 1);
					 String[] parts = item.split("-");
					 AppInfo info = new AppInfo(this.activity);
					 info.packageName = parts[0];
					 info.version = Integer.parseInt(parts[1]);
					 info.iconVersion = Integer.parseInt(parts[2]);
					 info.iconUrl = parts[3];
					 info.apkUrl = parts[4];
					 this.activity.appList.add(info);
				 }
			 } catch(Exception ex) {}
			 
			 this.activity.appAdapter.notifyDataSetChanged();
			 // A null or unparsable body leaves the list empty, which shows the network failure
			 // text.
			 if(this.activity.appList.size() == 0)
				 this.activity.emptyView.setText("列表获取失败，请检查网络");
		 } else if(message.what == 1) {//set image
			 if(message.arg1 == 1) {
		         try {
					int visibleIndex = this.activity.listView.getFirstVisiblePosition();
					int itemIndex = message.arg2;
					// Rows are found by their offset from the first visible position. An item
					// above the screen is skipped, and one below it ends in the catch.
					if(itemIndex - visibleIndex >= 0) {
						AppViewHolder imgHolder = (AppViewHolder) this.activity.listView.getChildAt(itemIndex - visibleIndex).getTag();
						AppInfo info = this.activity.appList.get(itemIndex);
						final String cacheKey = info.packageName + "_" + info.iconVersion + ".img";
						this.activity.ensureImageCached(cacheKey);
						Bitmap bitmap = this.activity.loadCachedBitmap(cacheKey);
	                	this.activity.applyBitmap(bitmap, imgHolder);
	                	imgHolder.imageView.setImageBitmap(bitmap);
					}
		         } catch(Exception ex) {}
			 }
			 //download next image
			 this.activity.pendingImages.remove((Integer)message.arg2);
			 if(this.activity.pendingImages.size() > 0 && this.activity.imageThread == null) {
				 int itemIndex = this.activity.pendingImages.get(0);
				 AppInfo info = this.activity.appList.get(itemIndex);
				 final String cacheKey = info.packageName + "_" + info.iconVersion + ".img";
				 this.activity.imageThread = new FileDownloadThread(this.activity, itemIndex, info.iconUrl, cacheKey, true);
			 }
		 } else if(message.what == 2) {//apk
			 if(message.arg1 == 1) {//apk install
				this.activity.progressView.setVisibility(View.GONE);
		        String apkFile = this.activity.installDir + (String)message.obj;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Hands the file to the system package installer by viewing its file URI with the
                // APK MIME type.
                i.setDataAndType(Uri.parse("file://" + apkFile), "application/vnd.android.package-archive" );
				this.activity.startActivity(i);
			 } else if(message.arg1 == 2) {
				// arg2 holds the percent, e.g. 25, which is shown by redrawing dialog mode 1.
				this.activity.progress = message.arg2;
				this.activity.setDialogMode(1);
			 } else {//error
				this.activity.progressView.setVisibility(View.GONE);
	            AppUtils.showToast(this.activity.getApplicationContext(), "安装包下载失败");
			 }
		 }
	 }
}
