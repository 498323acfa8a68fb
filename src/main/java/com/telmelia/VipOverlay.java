/*
 * Shows a paywall once a one-day free trial has ended. It has two parts: a dimmed bottom panel
 * with a pay button, and a full-screen membership page with contact buttons, a device code and a
 * 6-digit code field. Everything lives in one lazily built singleton: show attaches the panel at
 * once and builds the page, and showContent later adds the page with a fade-in. isFreeUsage checks
 * a stored first-check time and a membership flag in the default SharedPreferences, and
 * activateMembership sets that flag and removes the panel. buildDeviceCode turns the device id
 * into a 15-digit code, and computeVerifyCode maps such a code to the 6-digit code the field
 * accepts.
 */
package com.telmelia;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class VipOverlay {
	TextView descText;
	TextView qqText;
	TextView wechatText;
	TextView restrictionText;

	String deviceCode;
	String qqLabel;
	String wechatLabel;
	String qqNumber;
	String wechatId;
	/**
	 * updateTexts inserts price into both restrictionText and descText, so after changing price,
	 * call updateTexts to refresh text already on screen.
	 */
	int price;

	private VerifyClickListener copyListener;

	Activity activity;
	Handler handler;
	private ClipboardManager clipboard;
	LinearLayout membershipPanel;
	/**
	 * panelShown tracks whether membershipPanel is in the window manager, and shown does the same
	 * for rootLayout. Each flag guards the matching addView and removeView, so neither view is
	 * added or removed twice.
	 */
	boolean panelShown;
	LinearLayout contentLayout;
	RelativeLayout rootLayout;
	boolean shown;
	EditText codeInput;
	Marker callback;

	Animation fadeIn;
	private Animation fadeOut;

	private float density;
	/**
	 * Holds the larger screen side, so layout sizes computed from it are the same in either
	 * orientation.
	 */
	private int maxSide;
	private int screenWidth;
	private int screenHeight;

	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;
	private boolean translucentFlag;
	private int statusBarHeight;

	/**
	 * The one shared overlay that the static methods work on. release drops it, so the next show
	 * rebuilds everything for the activity it is given.
	 */
	private static VipOverlay instance;
	/**
	 * Static so isFreeUsage can use it before any overlay exists; in that case isFreeUsage loads
	 * it itself.
	 */
	static SharedPreferences prefs;

	private VipOverlay(Activity activity) {
		price = 10;
		qqLabel = "QQ";
		wechatLabel = "\u5fae\u4fe1";
		qqNumber = "123456789";
		wechatId = "example_wechat_id";

		// This single listener instance is attached to all four views that show gives the ids 9001
		// to 9004.
		copyListener = new VerifyClickListener(this, (byte) 0);

		handler = new QueryResultHandler(this);

		this.activity = activity;

		prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);

		// windowManager is always null in a fresh object, so these parameters are set up on every
		// construction. They are shared by membershipPanel and rootLayout.
		if (windowManager == null) {
			this.windowManager = (WindowManager) this.activity
					.getSystemService("window");
			this.layoutParams = new WindowManager.LayoutParams();
			this.layoutParams.width = -1;
			this.layoutParams.height = -1;
			this.layoutParams.format = -3;
			this.layoutParams.type = 2;
			this.layoutParams.flags = 32;
			if (Build.VERSION.SDK_INT >= 19) {
				this.layoutParams.flags = this.layoutParams.flags
						| 67108864;
			}
		}

		// translucentFlag makes show move the header text down by 80% of the status bar height, so
		// the text clears the status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			this.translucentFlag = true;
		}

		this.statusBarHeight = AppUtils.getStatusBarHeight(this.activity);

		density = this.activity.getResources().getDisplayMetrics().density;
		screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
		screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
		maxSide = screenHeight;
		if (screenWidth > screenHeight) {
			maxSide = screenWidth;
		}
	}

	/**
	 * Only drops the reference and removes no views from the window manager. The next show
	 * constructs a fresh instance with new views.
	 */
	public static void release() {
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * Returns at once while the trial or membership is active or the panel is already up.
	 * Otherwise it removes any open page, builds the panel on first use and attaches it, builds
	 * the page on first use, and finally constructs a ContactDownloadThread for the instance.
	 */
	public static void show(Activity activity) {
		if (instance == null) {
			// While the instance exists, the activity passed on later calls is ignored and the
			// first one is kept.
			instance = new VipOverlay(activity);
		}

		if (isFreeUsage(instance.activity) || instance.panelShown) {
			return;
		}

		// Removes rootLayout if showContent had added it, so the panel is not laid over an open
		// page.
		instance.hide();

		if (instance.membershipPanel == null) {
			instance.membershipPanel = new LinearLayout(instance.activity);
			instance.membershipPanel.setBackgroundColor(0x88000000);
			instance.membershipPanel.setOrientation(LinearLayout.VERTICAL);
			instance.membershipPanel.setGravity(Gravity.BOTTOM);
			instance.membershipPanel.setOnClickListener(null);

			TextView titleView = new TextView(instance.activity);
			titleView.setText("操作限制");
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextColor(0xFF000000);
			titleView.setTextSize(16);
			titleView.getPaint().setFakeBoldText(true);
			titleView.setBackgroundColor((0xFFF8F8F8));
			instance.membershipPanel.addView(titleView, -1,
					(int) (66 * instance.density));

			TextView titleLine = new TextView(instance.activity);
			titleLine.setBackgroundColor(0xFFDDDDDD);
			instance.membershipPanel.addView(titleLine, -1, 1);

			LinearLayout panelContainer = new LinearLayout(instance.activity);
			panelContainer.setOrientation(LinearLayout.VERTICAL);
			panelContainer.setBackgroundColor(0xFFFFFFFF);
			panelContainer.setPadding((int) (25 * instance.density),
					(int) (20 * instance.density),
					(int) (25 * instance.density),
					(int) (20 * instance.density));
			instance.membershipPanel.addView(panelContainer, -1, -2);

			instance.restrictionText = new TextView(instance.activity);
			// descText does not exist yet on the first build, so this call fills only
			// restrictionText. The second call below fills descText.
			instance.updateTexts();
			instance.restrictionText.setTextSize(14);
			instance.restrictionText.setTextColor(0xFF555555);
			instance.restrictionText.setLineSpacing(0, 1.5f);
			instance.restrictionText.setPadding((int) (0 * instance.density),
					(int) (5 * instance.density),
					(int) (0 * instance.density), (int) (30 * instance.density));

			panelContainer.addView(instance.restrictionText, -1, -2);

			GradientDrawable normalDrawable = new GradientDrawable();
			normalDrawable.setShape(GradientDrawable.RECTANGLE);
			normalDrawable.setColor(0xFFFFFFFF);
			normalDrawable.setCornerRadius((int) (23 * instance.density));
			normalDrawable.setStroke(2, 0xFFcccccc);

			GradientDrawable pressedDrawable = new GradientDrawable();
			pressedDrawable.setShape(GradientDrawable.RECTANGLE);
			pressedDrawable.setColor(0xFFEEEEEE);
			pressedDrawable.setCornerRadius((int) (23 * instance.density));
			pressedDrawable.setStroke(2, 0xFFcccccc);

			// States are matched in the order they were added, and the empty state set matches any
			// state. It must stay last, or the pressed look would never appear.
			StateListDrawable stateDrawable = new StateListDrawable();
			stateDrawable.addState(new int[] { android.R.attr.state_pressed },
					pressedDrawable);
			stateDrawable.addState(new int[] { android.R.attr.state_focused },
					pressedDrawable);
			stateDrawable.addState(new int[] {}, normalDrawable);

			TextView payButton = new TextView(instance.activity);
			payButton.setText("开通会员");
			payButton.setOnClickListener(new ActionClickListener(instance));
			payButton.setGravity(Gravity.CENTER);
			payButton.setTextColor(0xFF333333);
			payButton.setTextSize(14);
			payButton.setBackgroundDrawable(stateDrawable);
			panelContainer
					.addView(payButton, -1, (int) (46 * instance.density));
		}
		// The panel is attached on every show that gets past the guard. panelShown then blocks
		// further shows until activateMembership removes the panel.
		instance.windowManager.addView(instance.membershipPanel,
				instance.layoutParams);
		instance.panelShown = true;
		if (instance.contentLayout == null) {
			instance.contentLayout = new LinearLayout(instance.activity);
			instance.contentLayout.setBackgroundColor(0xFFFFFFFF);
			instance.contentLayout.setOrientation(LinearLayout.VERTICAL);
			// Sizes come from the larger screen side. At 1920 px the header is 499 px tall with
			// 164.7 px text, and unit is 40 px.
			int headerHeight = (int) (0.26f * instance.maxSide);
			int unit = (int) (0.021f * instance.maxSide);
			NoiseTextView headerText = new NoiseTextView(instance,
					instance.activity);
			instance.contentLayout.addView(headerText, -1, headerHeight);

			headerText.setGravity(Gravity.CENTER);
			headerText.setText("会员VIP");
			headerText.setIncludeFontPadding(false);
			headerText.setTextColor(0xEEFFFFFF);
			headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					headerHeight * 0.33f);
			if (instance.translucentFlag) {
				headerText.setPadding(0, (int) (instance.statusBarHeight * 0.8f), 0, 0);
			}
			
			TextView sep = new TextView(instance.activity);
			GradientDrawable sepGd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x22000000, 0x00000000 });
			sep.setBackgroundDrawable(sepGd);
			instance.contentLayout.addView(sep, -1, (int) (unit * 0.3f));
			
			TextView subText = new TextView(instance.activity);
			subText.setText("客服联系方式，点击可复制：");
			subText.setTextColor(0xFF555555);
			subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
			subText.setPadding(unit, unit / 2, unit, unit / 2);
			instance.contentLayout.addView(subText, -2, -2);

			LinearLayout contactRow = new LinearLayout(instance.activity);
			instance.contentLayout.addView(contactRow, -1, -2);
			contactRow.setPadding(unit, 0, unit, unit);

			instance.qqText = new TextView(instance.activity);
			// The ids 9001 to 9004 mark the QQ, WeChat, device-code and VIP views, which all share
			// copyListener.
			instance.qqText.setId(9001);
			instance.qqText.setOnClickListener(instance.copyListener);
			instance.qqText.setSingleLine();
			instance.qqText.setGravity(Gravity.CENTER);
			instance.qqText.setText(instance.qqLabel + "：" + instance.qqNumber);
			instance.qqText.setTextColor(0xFFffffff);
			instance.qqText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
			instance.qqText.setPadding(0, unit / 2, 0, unit / 2);
			GradientDrawable shapeQQ = new GradientDrawable();
			shapeQQ.setColor(0xFF00BBFF);
			shapeQQ.setCornerRadius(unit * 2);
			instance.qqText.setBackgroundDrawable(shapeQQ);

			// Both contact buttons get weight 1 with a unit-wide spacer between them, so they
			// split the row evenly.
			LinearLayout.LayoutParams cRowLp = new LinearLayout.LayoutParams(
					-1, -2, 1);
			contactRow.addView(instance.qqText, cRowLp);

			contactRow.addView(new TextView(instance.activity), unit, -2);

			instance.wechatText = new TextView(instance.activity);
			instance.wechatText.setId(9002);
			instance.wechatText.setOnClickListener(instance.copyListener);
			instance.wechatText.setSingleLine();
			instance.wechatText.setGravity(Gravity.CENTER);
			instance.wechatText.setText(instance.wechatLabel + "："
					+ instance.wechatId);
			instance.wechatText.setTextColor(0xFFffffff);
			instance.wechatText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
			instance.wechatText.setPadding(0, unit / 2, 0, unit / 2);
			GradientDrawable shapeWechat = new GradientDrawable();
			shapeWechat.setColor(0xFF00CC00);
			shapeWechat.setCornerRadius(unit * 2);
			instance.wechatText.setBackgroundDrawable(shapeWechat);
			
			LinearLayout.LayoutParams wRowLp = new LinearLayout.LayoutParams(
					-1, -2, 1);
			contactRow.addView(instance.wechatText, wRowLp);

			sep = new TextView(instance.activity);
			sep.setBackgroundColor(0xFFF0F0F0);
			instance.contentLayout.addView(sep, -1, unit);
			
			LinearLayout deviceCodeRow = new LinearLayout(instance.activity);
			deviceCodeRow.setGravity(Gravity.CENTER_VERTICAL);
			deviceCodeRow.setPadding(unit, unit, unit, unit);
			instance.contentLayout.addView(deviceCodeRow, -1, -2);
			
			TextView deviceCodeTitle = new TextView(instance.activity);
			deviceCodeTitle.setText("本机设别码，点击可复制：");
			deviceCodeTitle.setTextColor(0xFF555555);
			deviceCodeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
			deviceCodeTitle.setPadding(0, 0, unit, 0);
			deviceCodeRow.addView(deviceCodeTitle, -2, -2); 
			
			TextView deviceCodeValue = new TextView(instance.activity);
			deviceCodeValue.setId(9003);
			deviceCodeValue.setOnClickListener(instance.copyListener);
			deviceCodeValue.setSingleLine();
			deviceCodeValue.setGravity(Gravity.CENTER);
			deviceCodeValue.setTextColor(0xFFffffff);
			deviceCodeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
			deviceCodeValue.setPadding(unit, unit / 2, unit, unit / 2);
			GradientDrawable deviceCodeDrawable = new GradientDrawable();
			deviceCodeDrawable.setColor(0xFFFF8800);
			deviceCodeDrawable.setCornerRadius(unit * 2);
			deviceCodeValue.setBackgroundDrawable(deviceCodeDrawable);
			
			deviceCodeRow.addView(deviceCodeValue, -1, -2); 
			
			instance.codeInput = new EditText(instance.activity);
			instance.codeInput.setHint("输入会员验证码");
			instance.codeInput.setPadding(unit, (int)(unit * 0.6f), unit, (int)(unit * 0.6f));
			instance.codeInput.setGravity(Gravity.CENTER);
			instance.codeInput.setSingleLine();
			// Accepts six characters, digits only, which matches the length computeVerifyCode
			// produces.
			instance.codeInput.setFilters(new InputFilter[] {
					new InputFilter.LengthFilter(6) });
			instance.codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			instance.codeInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit * 1.1f);
			GradientDrawable inputBg = new GradientDrawable();
            inputBg.setColor(Color.TRANSPARENT);
            inputBg.setStroke(4, 0xFFFF8800);
            inputBg.setCornerRadius(unit * 0.5f);
            instance.codeInput.setBackgroundDrawable(inputBg);
            
            LinearLayout.LayoutParams codeInputLp = new LinearLayout.LayoutParams(-1, -2);
            codeInputLp.bottomMargin= unit;
            codeInputLp.leftMargin = unit;
            codeInputLp.rightMargin = unit;
			instance.contentLayout.addView(instance.codeInput, codeInputLp);
			
			sep = new TextView(instance.activity);
			sep.setBackgroundColor(0xFFF0F0F0);
			instance.contentLayout.addView(sep, -1, unit);
			
			
			instance.descText = new TextView(instance.activity);
			instance.descText.setLineSpacing(1, 1.6f);
			instance.descText.setTextColor(0xFF555555);
			instance.descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
			instance.descText.setPadding(unit, unit, unit, unit);
			instance.contentLayout.addView(instance.descText, -1, -2);
			instance.updateTexts();

			
			// An empty TextView with weight 1 takes up the leftover height and pushes the VIP
			// button to the bottom of the page.
			LinearLayout.LayoutParams lastLP = new LinearLayout.LayoutParams(-2,
					-2, 1);
			instance.contentLayout.addView(new TextView(instance.activity), lastLP);

			int vipTipSize = (int) (unit * 1.2f);

			TextView vipTipText = new TextView(instance.activity);
			vipTipText.setId(9004);
			vipTipText.setGravity(Gravity.CENTER);
			vipTipText.setOnClickListener(instance.copyListener);
			vipTipText.setText("会员永久免费使用");
			vipTipText.setTextColor(0xFFffffff);
			vipTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, vipTipSize);
			vipTipText.setPadding(unit, (int) (unit * 0.8f), unit, (int) (unit * 0.8f));
			GradientDrawable vipTipDrawable = new GradientDrawable();
			vipTipDrawable.setColor(0xFFFF3366);
			vipTipDrawable.setCornerRadius(vipTipSize * 2);
			vipTipText.setBackgroundDrawable(vipTipDrawable);
			
			LinearLayout.LayoutParams vipTipParamsLp = new LinearLayout.LayoutParams(-1, -2);
			vipTipParamsLp.leftMargin = (int) (unit * 1.1f);
			vipTipParamsLp.rightMargin = (int) (unit * 1.1f);
			vipTipParamsLp.bottomMargin = (int) (unit * 0.9f);
			instance.contentLayout.addView(vipTipText, vipTipParamsLp);
			
			// Computed only on the first build, after the views exist; the result is kept in
			// deviceCode.
			instance.deviceCode = buildDeviceCode(instance.activity);
			deviceCodeValue.setText(instance.deviceCode);

			instance.codeInput
					.setOnKeyListener(new BackKeyListener(instance));
			// contentLayout is wrapped in rootLayout. showContent and hide add and remove
			// rootLayout, while the fade animations run on contentLayout.
			instance.rootLayout = new RelativeLayout(instance.activity);
			instance.rootLayout.addView(instance.contentLayout, -1, -1);
			instance.fadeIn = new AlphaAnimation(0.0f, 1.0f);
			instance.fadeIn.setDuration(200L);
			instance.fadeOut = new AlphaAnimation(1.0f, 0.0f);
			instance.fadeOut.setDuration(200L);
			instance.fadeOut
					.setAnimationListener(new AnimationEndListener(instance));
		}
		// Constructed on every show that gets past the guard, including calls that reuse the
		// existing views.
		new ContactDownloadThread(instance);
	}

	// True when membership is active or within 24 hours of the first recorded launch.
	public static boolean isFreeUsage(Context context) {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A stored membership flag, set by activateMembership, ends the check before the trial
		// time is read or written.
		if (prefs.getBoolean("no_abc", false))
			return true;

		long freeTime = prefs.getLong("freeTime", 0L);
		// On the very first check the current time is saved as the trial start, and commit writes
		// it synchronously, so this call returns true.
		if (freeTime == 0L) {
			freeTime = System.currentTimeMillis();

			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("freeTime", freeTime);
			editor.commit();
		}
		long now = System.currentTimeMillis();
		// now >= freeTime rejects a clock set back before the stored start. With a start of 1000
		// ms, usage stays free until now reaches 86401000 ms.
		if ((now >= freeTime) && (now - freeTime < 86400000L))
			return true;

		return false;
	}

	// Derives a 15-digit code from the device id, with a package-based seed at positions 10-11.
	private static String buildDeviceCode(Context context) {
		String packageName = "com.da.telmelia";
		// Takes the last character of the package name: 'a' is 97, so 97 - 66 + 18 = 49. The clamp
		// to 10..99 keeps the seed at two digits, so the final code stays 15 characters long.
		int seed = packageName.substring(packageName.length() - 1).charAt(0) - 66 + 18;
		if (seed > 99)
			seed = 99;
		else {
			if (seed < 10) {
				seed = 10;
			}
		}

		String device = null;
		// getDeviceId can throw, for example when the phone-state permission is missing. Any
		// failure leaves device null, which then becomes an empty string.
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService("phone");
			device = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (device == null)
			device = "";

		// Normalises the id to exactly 15 characters. Longer ids are cut, and shorter ones are
		// left-padded with the seed's last digit, so an empty id becomes fifteen 9s.
		if (device.length() > 15) {
			device = device.substring(0, 15);
		} else {
			while (device.length() < 15) {
				device = seed % 10 + device;
			}
		}

		String lastThreeDigit = "";
		for (int i = 0; i < 15; ++i) {
			char ch = device.charAt(i);
			if ((ch >= '0') && (ch <= '9'))
				lastThreeDigit = lastThreeDigit + ch;
			else {
				// A non-digit is mapped to its char code modulo 10, so 'f' (102) becomes 2 and
				// every position holds exactly one digit.
				lastThreeDigit = lastThreeDigit + ch % 10;
			}

		}

		// Zeros become the seed's last digit, so with seed 49 no zeros remain anywhere in the
		// result.
		lastThreeDigit = lastThreeDigit.replace("0", seed % 10 + "");
		// substring(12) skips the two digits the seed replaces, so the length stays 15.
		return lastThreeDigit.substring(0, 10) + seed
				+ lastThreeDigit.substring(12);
	}

	// Expected 6-digit verification code for a 15-digit device code; empty if it cannot be parsed.
	static String computeVerifyCode(String cdkey) {
		String verifyCode = "";
		try {
			// Splits the code into five 3-digit groups. For 123456789012345 the result is (123 +
			// 456 - 789) * 12 - 345 = -2865, which is made positive and padded to "002865". A
			// result longer than six digits keeps only its first six.
			int one = Integer.parseInt(cdkey.substring(0, 3));
			int two = Integer.parseInt(cdkey.substring(3, 6));
			int three = Integer.parseInt(cdkey.substring(6, 9));
			int four = Integer.parseInt(cdkey.substring(9, 12));
			int five = Integer.parseInt(cdkey.substring(12, 15));
			int rst = one + two - three;
			rst *= four;
			rst -= five;
			if (rst < 0)
				rst = -rst;
			verifyCode = rst + "";
			if (verifyCode.length() > 6)
				verifyCode = verifyCode.substring(0, 6);
			else {
				while (verifyCode.length() < 6)
					verifyCode = "0" + verifyCode;
			}
		} catch (Exception e) {
		}
		// A null, short or non-numeric code throws before verifyCode is assigned, so the empty
		// string is returned.
		return verifyCode;
	}

	/**
	 * Starts the fade only while the page is attached and no animation is already running on
	 * contentLayout. This method neither removes rootLayout nor clears shown.
	 */
	final void fadeOut() {
		if ((shown) && (contentLayout.getAnimation() == null))
			contentLayout.startAnimation(fadeOut);
	}

	final void hide() {
		if (shown) {
			windowManager.removeView(rootLayout);
			shown = false;
		}
	}

	/**
	 * Needs a prior show to have built rootLayout and fadeIn. The shown flag makes repeated calls
	 * do nothing while the page is up.
	 */
	static void showContent(VipOverlay overlay) {
		if (!overlay.shown) {
			overlay.windowManager.addView(overlay.rootLayout, overlay.layoutParams);
			overlay.shown = true;
			overlay.contentLayout.startAnimation(overlay.fadeIn);
		}
	}

	/**
	 * Saves the flag that makes isFreeUsage return true from then on, so later show calls return
	 * at once. It then confirms with a toast, removes the panel if it is attached, and fades the
	 * page out.
	 */
	static void activateMembership(VipOverlay overlay) {
		if (overlay.callback != null) {
			Marker marker = overlay.callback;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("no_abc", true);
		editor.commit();
		AppUtils.showToast(overlay.activity, "成功开通会员");
		if (overlay.panelShown) {
			overlay.windowManager.removeView(overlay.membershipPanel);
			overlay.panelShown = false;
		}
		overlay.fadeOut();
	}

	/**
	 * Fetches the clipboard service once and caches it. Any exception, including one from a null
	 * service, gives false instead of propagating.
	 */
	public final boolean copyToClipboard(String text) {
		try {
			if (clipboard == null) {
				clipboard = (ClipboardManager)activity.getSystemService("clipboard");
			}
			ClipData cd = ClipData.newPlainText("", text);
			clipboard.setPrimaryClip(cd);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Fills each view only if it has been created, so calling this before the page exists updates
	 * just the panel text. Both texts include price.
	 */
	final void updateTexts() {
		if (restrictionText != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("当前软件为无广告试用版本，免费试用时间已过，如果觉得软件不错，请开通会员（");
			sb.append(price);
			sb.append("元），永久免费使用。支持下开发者，谢谢！！！");
			restrictionText.setText(sb.toString());
		}
		if (descText != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("会员开通方法说明：\n1、加客服为好友，支付宝或微信支付");
			sb.append(price);
			sb.append("元。\n");
			sb.append("2、将本机设别码发送给客服，可获得一个开通会员的验证码，输入即可点击永久免费使用。");
			descText.setText(sb.toString());
		}
	}
}
