/*
 * Builds a form pinned to the bottom of the activity content, with a dimmed area filling the space
 * above. The form holds a title, four numeric fields and a confirm button. create() must run once
 * before show() or hide(); it stores the callback and builds everything hidden. show() fills the
 * fields and slides the form in, and DimFadeListener tints the top area when that animation ends,
 * using the shown flag. Confirm goes through ConfirmClickListener, which validates the fields and
 * calls ValuesCallback, while a tap on the dimmed area calls hide().
 */
package com.telmelia;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 闪显示输入框 */
public final class QueryInputPopup {
	/**
	 * dimOverlay is the weighted top area; it is transparent while the form slides in, tinted
	 * afterwards by DimFadeListener, and a click on it hides the popup.
	 */
	TextView dimOverlay;
	EditText brightTimeInput, darkTimeInput, flashCountInput, pauseTimeInput;
	LinearLayout container;
	
	private Animation showAnimation;
	private Animation hideAnimation;
	/**
	 * Played on dimOverlay by DimFadeListener right after it is tinted.
	 */
	Animation dimShowAnimation;
	
	ValuesCallback callback;
	
	/**
	 * Stays false from show() until the slide-in animation ends; DimFadeListener then sets it so
	 * the tint is applied once per showing.
	 */
	boolean shown;
	
	final void hide() {
		// The guard makes repeated hide calls no-ops.
		if (container.isShown()) {
			container.setVisibility(View.GONE);
			
			// Clears the tint so the top area is transparent while the form slides out.
			dimOverlay.setBackgroundColor(0);
			container.startAnimation(hideAnimation);
			
			InputMethodManager imm = (InputMethodManager) container.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes the soft keyboard a field may have opened; HIDE_NOT_ALWAYS leaves it open if
			// it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(container.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Overwrites any previously typed text with the given current values, then starts the slide-in
	 * with the top area untinted.
	 */
	final void show(int brightTime, int darkTime, int flashCount, int pauseTime) {
		brightTimeInput.setText("" + brightTime);
		darkTimeInput.setText("" + darkTime);
		flashCountInput.setText("" + flashCount);
		pauseTimeInput.setText("" + pauseTime);
		
		container.setVisibility(View.VISIBLE);
		container.startAnimation(showAnimation);
		
		dimOverlay.setBackgroundColor(0);
		
		// Reset so that the next end of showAnimation applies the tint again.
		shown = false;
	}
	
	/**
	 * Loads the three animations, stores the callback and adds the whole hidden view tree to the
	 * activity's content frame.
	 */
	final void create(Activity a, String title, ValuesCallback callback) {
		dimShowAnimation = AnimationUtils.loadAnimation(a, R.anim.choose_show2);
		hideAnimation = AnimationUtils.loadAnimation(a, R.anim.choose_hide);
		showAnimation = AnimationUtils.loadAnimation(a, R.anim.choose_show);
		// Only the slide-in animation has a listener; the hide animation runs without one.
		showAnimation.setAnimationListener(new DimFadeListener(this));
		
		this.callback = callback;
		
		final float scale = a.getResources().getDisplayMetrics().density;
		
		container = new LinearLayout(a);
		container.setOrientation(LinearLayout.VERTICAL);
		// A null listener still makes the full-screen container clickable, so taps in gaps never
		// reach views underneath.
		container.setOnClickListener(null);
		container.setTag(-1);
		
		// With weight 1 as the only weighted child, dimOverlay gets the height left over after the
		// fixed-height parts below, which pushes the form to the bottom.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		
		dimOverlay = new TextView(a);
		dimOverlay.setOnClickListener(new PopupHideListener(this));
		dimOverlay.setBackgroundColor(0xaa000000);
		
		container.addView(dimOverlay, lp);
		
		TextView tx = new TextView(a);
		tx.setText(title);
		tx.setTag(-2);
		tx.setGravity(Gravity.CENTER);
		tx.setTextColor(0xff000000);
		tx.setTextSize(16);
		tx.getPaint().setFakeBoldText(true);
		tx.setBackgroundColor(0xfff8f8f8);
		tx.setOnClickListener(null);
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (66 * scale));
		container.addView(tx, lp2);
		
		TextView line = new TextView(a);
		line.setBackgroundColor(0xffdddddd);
		
		// The divider is 1 pixel tall, not 1 dp.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		container.addView(line, lp1);
		
		// Paddings are fractions of 30 dp; at density 2 this gives 60 px, with 6 px (/10), 7 px
		// (/8), 12 px (/5) and 30 px (/2).
		int padding = (int) (30 * scale);
		
		LinearLayout secondContainer;
		secondContainer = new LinearLayout(a);
		secondContainer.setOnClickListener(null);
		secondContainer.setBackgroundColor(0xffffffff);
		secondContainer.setOrientation(LinearLayout.VERTICAL);
		secondContainer.setPadding(padding, padding / 2, padding, padding / 2);
		
		LinearLayout.LayoutParams lp_2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		container.addView(secondContainer, lp_2);
		
		TextView label1;
		label1 = new TextView(a);
		label1.setText("单次亮的时间（不小于100）");
		label1.setTextSize(14);
		label1.setTextColor(0xff888888);
		label1.setPadding(padding / 10, 0, 0, padding / 8);
		
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		secondContainer.addView(label1, -1, -2);
		
		brightTimeInput = new EditText(a);
		// The hints show StartActivity.shanDefaultTimes, with indices 0 to 3 in field order.
		brightTimeInput.setHint("默认：" + StartActivity.shanDefaultTimes[0]);
		brightTimeInput.setSingleLine();
		brightTimeInput.setTextSize(15);
		// NEXT moves focus to the following field; only the last field uses DONE.
		brightTimeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		secondContainer.addView(brightTimeInput, -1, (int) (46 * scale));
		
		TextView label2;
		label2 = new TextView(a);
		label2.setText("单次暗的时间（不小于100）");
		label2.setTextSize(14);
		label2.setTextColor(0xff888888);
		label2.setPadding(padding / 10, padding / 5, 0, padding / 8);
		
		secondContainer.addView(label2, -1, -2);
		
		darkTimeInput = new EditText(a);
		darkTimeInput.setHint("默认：" + StartActivity.shanDefaultTimes[1]);
		darkTimeInput.setSingleLine();
		darkTimeInput.setTextSize(15);
		darkTimeInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		secondContainer.addView(darkTimeInput, -1, (int) (46 * scale));
		
		TextView label3;
		label3 = new TextView(a);
		label3.setText("单次闪的次数（2、3最佳）");
		label3.setTextSize(14);
		label3.setTextColor(0xff888888);
		label3.setPadding(padding / 10, padding / 5, 0, padding / 8);
		
		secondContainer.addView(label3, -1, -2);
		
		flashCountInput = new EditText(a);
		flashCountInput.setHint("默认：" + StartActivity.shanDefaultTimes[2]);
		flashCountInput.setSingleLine();
		flashCountInput.setTextSize(15);
		flashCountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		secondContainer.addView(flashCountInput, -1, (int) (46 * scale));
		
		TextView label4;
		label4 = new TextView(a);
		label4.setText("单次闪的停歇时间（不小于1000）");
		label4.setTextSize(14);
		label4.setTextColor(0xff888888);
		label4.setPadding(padding / 10, padding / 5, 0, padding / 8);
		
		secondContainer.addView(label4, -1, -2);
		
		pauseTimeInput = new EditText(a);
		pauseTimeInput.setHint("默认：" + StartActivity.shanDefaultTimes[3]);
		pauseTimeInput.setSingleLine();
		pauseTimeInput.setTextSize(15);
		pauseTimeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

		secondContainer.addView(pauseTimeInput, -1, (int) (46 * scale));
		
		// Combined with ConfirmClickListener's minimums, these length caps bound accepted values
		// to 100–999 for the bright and dark times, 1–9 flashes and 1000–9999 for the pause.
		brightTimeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		darkTimeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
		flashCountInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
		pauseTimeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		
		brightTimeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		darkTimeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		flashCountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		pauseTimeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		// Adds a 15 dp gap above the button.
		View spacer = new TextView(a);
		secondContainer.addView(spacer, -1, (int) (15 * scale));
		
		GradientDrawable bg1 = new GradientDrawable();
		bg1.setShape(GradientDrawable.RECTANGLE);
		bg1.setColor(0xffffffff);
		// The 23 dp radius is half the 46 dp button height, which makes the ends fully rounded.
		bg1.setCornerRadius((int) (23 * scale));
		bg1.setStroke(2, 0xffcccccc);
		
		GradientDrawable bg2 = new GradientDrawable();
		bg2.setShape(GradientDrawable.RECTANGLE);
		bg2.setColor(0xffeeeeee);
		bg2.setCornerRadius((int) (23 * scale));
		bg2.setStroke(2, 0xffcccccc);
		
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, bg2);
		sld.addState(new int[] { android.R.attr.state_focused }, bg2);
		// The catch-all empty state set goes last so that the pressed and focused states can match
		// first.
		sld.addState(new int[] {  }, bg1);
		
		TextView confirmButton = new TextView(a);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		confirmButton.setText("确定");
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextColor(0xff000000);
		confirmButton.setTextSize(16);
		confirmButton.setBackgroundDrawable(sld);
		
		secondContainer.addView(confirmButton, -1, (int) (46 * scale));
		
		// The container is added over the existing layout at full size.
		ViewGroup parent = (ViewGroup) a.findViewById(android.R.id.content);
		ViewGroup.LayoutParams lp__ = new ViewGroup.LayoutParams(-1, -1);
		
		parent.addView(container, lp__);
		
		container.setVisibility(View.GONE);
	}
}
