/*
 * Locks the screen from a launcher shortcut. With device admin active it locks at once; otherwise
 * it asks for admin. A create-shortcut launch only creates shortcut type 1, and the activity
 * finishes immediately in every case.
 */
package com.telmelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LockActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isFinished = false;
		if ((getIntent() != null) && (getIntent().getAction() != null)) {
			if (getIntent().getAction().equals(Intent.ACTION_CREATE_SHORTCUT)) {
				isFinished = true;
				MoreActivity.createShortcut(this, 1);
			}
		}
		if (!isFinished) {
			if (LockScreen.isAdminActive(getApplicationContext()))
				LockScreen.lockScreen(getApplicationContext());
			else
				LockScreen.requestAdmin(this);
		}
		finish();
	}
}
