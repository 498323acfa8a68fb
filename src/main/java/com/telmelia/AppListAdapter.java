/*
 * Feeds SelfAppActivity.appList into icon-only rows, each built as a RelativeLayout holding one
 * full-size ImageView and reused through AppViewHolder. Icons come from the activity's caches. A
 * missing icon's position is queued in pendingImages, and one FileDownloadThread is started if no
 * image download is running; SelfAppHandler then works through the rest of the queue.
 */
package com.telmelia;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

final class AppListAdapter extends BaseAdapter {
	final SelfAppActivity activity;
	
	AppListAdapter(SelfAppActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final int getCount() {
		return this.activity.appList.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.activity.appList.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder;
		if (convertView == null) {
			RelativeLayout rl = new RelativeLayout(this.activity.getApplicationContext());
			convertView = rl;
			rl.setBackgroundColor(0x11FFFFFF);

	        ImageView imgView = new ImageView(this.activity.getApplicationContext());
			rl.addView(imgView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

			holder = new AppViewHolder(this.activity);
			holder.imageView = imgView;
			convertView.setTag(holder);
			
		} else
			holder = (AppViewHolder) convertView.getTag();
		
	    AppInfo info = this.activity.appList.get(position);
	    
        // The icon version is part of the file name, e.g. package "a.b" at icon version 3 gives
        // "a.b_3.img", so a new icon version never matches a file cached for an older one.
        final String cacheKey = info.packageName + "_" + info.iconVersion + ".img";
		Bitmap bitmap = this.activity.loadCachedBitmap(cacheKey);
	    if(bitmap == null) {
	    	if(this.activity.ensureImageCached(cacheKey))
	    		bitmap = this.activity.loadCachedBitmap(cacheKey);
	    }
        if(bitmap == null) {
			this.activity.pendingImages.add(position);
			if(this.activity.imageThread == null)
				this.activity.imageThread = new FileDownloadThread(this.activity, position, info.iconUrl, cacheKey, true);
        }
		
		// A null bitmap clears the reused row's previous icon until the download arrives.
		holder.imageView.setImageBitmap(bitmap);
		this.activity.applyBitmap(bitmap, holder);

		return convertView;
	}
}
