/*
 * A modal confirm panel built in code over the activity's content view: a tinted backdrop on top,
 * then a title, a divider, and a white block with the message and one rounded button. build() must
 * run once before show() or hide(), since it creates every view and animation and attaches the
 * panel hidden. show() fills the texts and records the index that the button later hands to the
 * callback, and a tap on the backdrop hides the panel.
 */
package com.telmelia;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ResultPopup {
	/**
	 * Index given to the last show(); the confirm button passes it to listener.
	 */
	int selectedIndex;
	/**
	 * Set true by show() and not cleared in this class, so later backdrop taps call hide(), which
	 * checks isShown() itself.
	 */
	boolean visible;
	TextView messageView;
	TextView titleView;
	TextView confirmButton;
	TextView backdropView;
	LinearLayout container;
	private Animation hideAnim;
	private Animation showAnim;
	ChoiceCallback listener;
	Animation flashAnim;
	/**
	 * Reset by each show() so that the end of the show animation runs the backdrop tint and flash
	 * only once.
	 */
	boolean showDone;

	final void hide() {
		// Visibility goes to GONE before the hide animation starts, and the backdrop tint is
		// cleared so the next show starts transparent.
		if (container.isShown()) {
			container.setVisibility(View.GONE);
			backdropView.setBackgroundColor(0);
			container.startAnimation(hideAnim);
		}
	}

	final void show(int index, String title, String content, String buttonText) {
		// A call while the panel is visible is ignored, keeping the index and texts already shown.
		if (container.getVisibility() != View.VISIBLE) {
			selectedIndex = index;
			visible = true;

			titleView.setText(title);
			messageView.setText(content);
			confirmButton.setText(buttonText);

			container.setVisibility(View.VISIBLE);
			container.startAnimation(showAnim);

			showDone = false;
		}
	}

	final void build(Activity activity, ChoiceCallback callback) {
		flashAnim = AnimationUtils.loadAnimation(activity, R.anim.choose_show2);
		hideAnim = AnimationUtils.loadAnimation(activity, R.anim.choose_hide);
		showAnim = AnimationUtils.loadAnimation(activity, R.anim.choose_show);

		// Only the show animation has a listener; it tints the backdrop once the panel's entry
		// ends.
		showAnim.setAnimationListener(new PopupAnimationListener(this));

		listener = callback;

		// density converts dp sizes to pixels; at density 2.0 the 66 dp title is 132 px tall.
		float density = activity.getResources().getDisplayMetrics().density;

		container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		// Setting a null click listener still makes the view clickable, so taps on it are consumed
		// instead of reaching the views underneath.
		container.setOnClickListener(null);

		// -1 is MATCH_PARENT and -2 is WRAP_CONTENT; with weight 1 the backdrop takes whatever
		// height the other rows leave.
		LinearLayout.LayoutParams backdropParams = new LinearLayout.LayoutParams(-1, -1, 1.0f);

		backdropView = new TextView(activity);
		backdropView.setOnClickListener(new PopupCloseListener(this));
		container.addView(backdropView, backdropParams);

		titleView = new TextView(activity);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(16.0f);
		titleView.getPaint().setFakeBoldText(true);
		titleView.setBackgroundColor(0xfff8f8f8);
		titleView.setOnClickListener(null);
		container.addView(titleView, -1, (int) (66.0f * density));

		TextView divider = new TextView(activity);
		divider.setBackgroundColor(0xffdddddd);
		container.addView(divider, -1, 1);

		LinearLayout contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.WHITE);
		contentLayout.setPadding((int) (25.0f * density), (int) (20.0f * density), (int) (25.0f * density),
				(int) (20.0f * density));
		container.addView(contentLayout, -1, -2);

		messageView = new TextView(activity);
		messageView.setTextSize(14.0f);
		messageView.setTextColor(0xff555555);
		messageView.setLineSpacing(0.0f, 1.5f);
		messageView.setPadding((int) (0.0f * density), (int) (5.0f * density), (int) (0.0f * density),
				(int) (30.0f * density));
		contentLayout.addView(messageView, -1, -2);

		GradientDrawable normalBackground = new GradientDrawable();
		normalBackground.setShape(GradientDrawable.RECTANGLE);
		normalBackground.setColor(Color.WHITE);
		// The 23 dp radius is half of the 46 dp button height, which fully rounds both ends.
		normalBackground.setCornerRadius((int) (23.0f * density));
		normalBackground.setStroke(2, 0xffcccccc);

		GradientDrawable pressedBackground = new GradientDrawable();
		pressedBackground.setShape(GradientDrawable.RECTANGLE);
		pressedBackground.setColor(0xffeeeeee);
		pressedBackground.setCornerRadius((int) (23.0f * density));
		pressedBackground.setStroke(2, 0xffcccccc);

		StateListDrawable stateDrawable = new StateListDrawable();
		// States are matched in order, so the empty state set must come last as the fallback;
		// pressed and focused share the darker fill.
		stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedBackground);
		stateDrawable.addState(new int[] { android.R.attr.state_focused }, pressedBackground);
		stateDrawable.addState(new int[0], normalBackground);

		confirmButton = new TextView(activity);
		confirmButton.setOnClickListener(new PopupActionListener(this));
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextColor(0xff333333);
		confirmButton.setTextSize(14.0f);
		confirmButton.setBackgroundDrawable(stateDrawable);
		contentLayout.addView(confirmButton, -1, (int) (46.0f * density));

		// Adding the panel to android.R.id.content layers it at full size over the activity's own
		// layout.
		ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
		contentView.addView(container, new ViewGroup.LayoutParams(-1, -1));
		// The panel starts hidden, so show()'s visibility check lets the first call through.
		container.setVisibility(View.GONE);
	}
}
