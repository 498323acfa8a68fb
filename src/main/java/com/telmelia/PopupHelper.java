/*
 * attach builds the overlay once and must run before showPicker. showPicker and dismiss only
 * change text and visibility, and the chosen colour reaches the click listener through each
 * swatch's tag.
 */
package com.telmelia;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Colour picker of MoreActivity: a title and one row of colour swatches over a dimmed screen.
 * Each swatch carries its colour as tag for the listener; type says which colour is picked
 * (0 light, 1 lock).
 */
final class PopupHelper {
	static final int[] colors = { 0xFF00BBFF, 0xFFFF3333, 0xFF00CC66, 0xFFFF8800, 0xFF9966FF, 0xFFFF3399 };
	LinearLayout panel;
	TextView titleView;
	/**
	 * Filled in colour order by attach and empty until then.
	 */
	TextView[] swatches = new TextView[colors.length];
	int type;

	final void attach(Activity activity, View.OnClickListener listener) {
		float density = activity.getResources().getDisplayMetrics().density;
		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		// Bottom gravity keeps the title and the swatch row at the foot of the dimmed screen.
		panel.setGravity(Gravity.BOTTOM);
		panel.setBackgroundColor(0x88000000);
		// Makes the dimmed area clickable so taps do not reach the screen beneath; a tap there
		// does not close the picker.
		panel.setOnClickListener(null);

		titleView = new TextView(activity);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(16.0f);
		titleView.setBackgroundColor(0xfff8f8f8);
		panel.addView(titleView, -1, (int) (66.0f * density));

		LinearLayout row = new LinearLayout(activity);
		row.setBackgroundColor(Color.WHITE);
		int padding = (int) (10.0f * density);
		// At density 2 this gives 20 px of side padding and 40 px above and below.
		row.setPadding(padding, padding * 2, padding, padding * 2);
		panel.addView(row, -1, -2);
		for (int i = 0; i < colors.length; i++) {
			TextView swatch = new TextView(activity);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(colors[i]);
			bg.setCornerRadius(6.0f * density);
			swatch.setBackgroundDrawable(bg);
			swatch.setGravity(Gravity.CENTER);
			swatch.setTextColor(Color.WHITE);
			swatch.setTag(colors[i]);
			swatch.setOnClickListener(listener);
			// Width 0 with weight 1 gives all swatches the same width, and half-padding margins
			// leave a gap of one padding between neighbours.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (44.0f * density), 1.0f);
			lp.leftMargin = lp.rightMargin = padding / 2;
			row.addView(swatch, lp);
			swatches[i] = swatch;
		}

		ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
		contentView.addView(panel, new ViewGroup.LayoutParams(-1, -1));
		panel.setVisibility(View.GONE);
	}

	/**
	 * The swatch of the current colour is marked.
	 */
	final void showPicker(int color, int type, String title) {
		this.type = type;
		titleView.setText(title + "颜色");
		for (int i = 0; i < colors.length; i++)
			swatches[i].setText(colors[i] == color ? "√" : "");
		panel.setVisibility(View.VISIBLE);
	}

	final void dismiss() {
		panel.setVisibility(View.GONE);
	}
}
