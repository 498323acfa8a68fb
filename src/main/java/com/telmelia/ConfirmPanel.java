/*
 * attach builds the panel once and it is reused afterwards: show refills the rows for each request
 * and dismiss hides it. The showing flag guards against overlapping requests and late row taps.
 * The request id goes back to the ValuePickListener, so one panel can serve several settings.
 */
package com.telmelia;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Single-choice list in the look of ResultPopup: a backdrop that closes it, a title bar and one
 * row a choice, the current one marked. A row tap reports its index through ValuePickListener
 * with the request id given to show; the listener closes the panel.
 */
public final class ConfirmPanel {
	LinearLayout panel;
	LinearLayout rows;
	TextView titleView;
	ValuePickListener listener;
	int requestId;
	boolean showing;
	private Animation showAnim;
	private Animation hideAnim;
	private float density;
	private int mainColor;
	private PanelClickListener clickListener;

	/**
	 * Run once, after the activity's layout is set: the panel is laid over android.R.id.content,
	 * hidden.
	 */
	final void attach(Activity activity, ValuePickListener listener) {
		this.listener = listener;
		showAnim = AnimationUtils.loadAnimation(activity, R.anim.choose_show);
		hideAnim = AnimationUtils.loadAnimation(activity, R.anim.choose_hide);
		density = activity.getResources().getDisplayMetrics().density;
		mainColor = activity.getResources().getColor(R.color.main);
		clickListener = new PanelClickListener(this);

		panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		// A null listener still makes the panel clickable, so taps do not reach the screen
		// beneath.
		panel.setOnClickListener(null);

		TextView backdrop = new TextView(activity);
		backdrop.setBackgroundColor(0x88000000);
		backdrop.setOnClickListener(clickListener);
		// Weight 1 lets the backdrop take all the height the title, divider and rows leave, which
		// keeps them at the bottom.
		panel.addView(backdrop, new LinearLayout.LayoutParams(-1, -1, 1.0f));

		titleView = new TextView(activity);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(16.0f);
		titleView.getPaint().setFakeBoldText(true);
		titleView.setBackgroundColor(0xfff8f8f8);
		// Taps on the title are consumed here and close nothing.
		titleView.setOnClickListener(null);
		// Heights are dp values scaled by density: 66 gives 132 px at density 2.
		panel.addView(titleView, -1, (int) (66.0f * density));

		TextView divider = new TextView(activity);
		divider.setBackgroundColor(0xffdddddd);
		// One pixel high, not scaled by density.
		panel.addView(divider, -1, 1);

		rows = new LinearLayout(activity);
		rows.setOrientation(LinearLayout.VERTICAL);
		rows.setBackgroundColor(Color.WHITE);
		panel.addView(rows, -1, -2);

		ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
		contentView.addView(panel, new ViewGroup.LayoutParams(-1, -1));
		panel.setVisibility(View.GONE);
	}

	/**
	 * Ignored while showing. selected is the row marked as the current choice, -1 for none.
	 */
	final void show(int requestId, String title, String[] items, int selected) {
		if (showing)
			return;
		showing = true;
		this.requestId = requestId;
		titleView.setText(title);
		// Rows from an earlier request are removed before the new ones are added.
		rows.removeAllViews();
		for (int i = 0; i < items.length; i++) {
			TextView row = new TextView(panel.getContext());
			row.setGravity(Gravity.CENTER);
			row.setTextSize(15.0f);
			// A selected value outside 0..items.length-1 marks no row.
			row.setText(i == selected ? items[i] + "  √" : items[i]);
			row.setTextColor(i == selected ? mainColor : 0xff333333);
			// The boxed index tells PanelClickListener that the tap came from a row and not from
			// the backdrop.
			row.setTag(i);
			row.setOnClickListener(clickListener);
			rows.addView(row, -1, (int) (52.0f * density));
		}
		panel.setVisibility(View.VISIBLE);
		panel.startAnimation(showAnim);
	}

	final void dismiss(boolean animate) {
		// The flag is cleared even when the panel is already hidden, so a later show is accepted.
		showing = false;
		if (panel.isShown()) {
			panel.setVisibility(View.GONE);
			if (animate)
				panel.startAnimation(hideAnim);
		}
	}

	final void setShowing(boolean showing) {
		this.showing = showing;
	}
}
