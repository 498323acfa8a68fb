/*
 * Row tag that keeps the icon ImageView for AppListAdapter and SelfAppHandler.
 */
package com.telmelia;

import android.widget.ImageView;

final class AppViewHolder {
	final SelfAppActivity activity;
	
	AppViewHolder(SelfAppActivity activity) {
		this.activity = activity;
	}
	
	ImageView imageView;
}
