/*
 * Finishes the SelfAppActivity that owns this listener when the view it is attached to is clicked.
 */
package com.telmelia;

import android.view.View;

final class AppCloseClickListener implements View.OnClickListener {
	final SelfAppActivity activity;
	
	AppCloseClickListener(SelfAppActivity activity) {
		this.activity = activity;
	}
	
	 @Override
	 public final void onClick(View target) {
		 this.activity.finish();
	 }
}
