/*
 * Base for the app's activities. onCreate turns on a translucent status bar on API 19+ and reads
 * the main colour. Subclasses call setupTopBar after setContentView to compute the bar height and,
 * under a translucent status bar, pad the bar below it.
 */
package com.telmelia;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BaseActivity extends Activity {
	int topBarHeight;
	int statusBarPadding;
	LinearLayout topLayout;
	ImageView topBar;
	boolean translucentStatus;
	int mainColor;
	
	final void setupTopBar() {
		float density = getResources().getDisplayMetrics().density;
		statusBarPadding = AppUtils.getStatusBarHeight(this.getApplicationContext());
		// A 52 dp bar plus the status bar, e.g. density 3 and a 72 px status bar give 156 + 72 =
		// 228 px.
		topBarHeight = (int)(52 * density) + statusBarPadding;
		topLayout = (LinearLayout)findViewById(R.id.top_layout);
		// Padding is added only when the status bar is drawn over the content, and only if the
		// layout has a top layout.
		if (translucentStatus && (topLayout != null)) {
			topBar = (ImageView)topLayout.findViewById(R.id.top_bar);
			topBar.setPadding(0, statusBarPadding, 0, 0);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			translucentStatus = true;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		mainColor = getResources().getColor(R.color.main);
	}
}
