/*
 * Finishes SelfHelpActivity when the view this listener is attached to is clicked.
 */
package com.telmelia;

import android.view.View;

final class HelpCloseClickListener implements View.OnClickListener {
	final SelfHelpActivity activity;
	
	HelpCloseClickListener(SelfHelpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	 public final void onClick(View target) {
		 this.activity.finish();
	 }
}
