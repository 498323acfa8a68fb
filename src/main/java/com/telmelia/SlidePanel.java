/*
 * show builds the panel and adds it over the content in the GONE state, so it must run once before
 * hide or AboutOption4Listener use panel.
 */
package com.telmelia;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The about panel of AboutActivity: a dimmed screen with a text block at the bottom, laid over
 * android.R.id.content. show builds it hidden; AboutOption4Listener makes it visible.
 */
final class SlidePanel {
	LinearLayout panel;
	private Animation hideAnim;

	final void show(Activity activity) {
		hideAnim = AnimationUtils.loadAnimation(activity, R.anim.choose_hide);
		float density = activity.getResources().getDisplayMetrics().density;
		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.BOTTOM);
		panel.setBackgroundColor(0x88000000);
		// Makes the dim area clickable, so taps stop here instead of reaching the screen beneath.
		panel.setOnClickListener(null);

		TextView text = new TextView(activity);
		text.setText(activity.getString(R.string.app_name) + "\n\n来电时显示号码归属地与标记信息，来电、去电时闪光提醒；另有号码查询、通话记录、手电筒和一键锁屏。");
		text.setTextColor(0xff555555);
		text.setTextSize(14.0f);
		// Lines use 1.5 times the normal spacing, and the padding is 25 dp on every side, which is
		// 50 px at density 2.
		text.setLineSpacing(0.0f, 1.5f);
		text.setBackgroundColor(0xffffffff);
		int padding = (int) (25.0f * density);
		text.setPadding(padding, padding, padding, padding);
		panel.addView(text, -1, -2);

		ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
		contentView.addView(panel, new ViewGroup.LayoutParams(-1, -1));
		panel.setVisibility(View.GONE);
	}

	final void hide() {
		// Does nothing when the panel is already hidden, so the hide animation plays only once.
		if (panel.isShown()) {
			panel.setVisibility(View.GONE);
			panel.startAnimation(hideAnim);
		}
	}
}
