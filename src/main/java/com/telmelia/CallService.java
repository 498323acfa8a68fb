/*
 * Runs the call overlay. Static startCall and stopCall pack a command into an intent and start
 * this service, and onStart reads that intent. A remove request tears everything down, and a
 * connected call only cancels pending blinking. Any other call shows a draggable location box, may
 * run online location and mark queries, and may then start blinking according to prefs. Window
 * params are built once on the first start. boxShown and markShown track what is attached, so each
 * view is removed only once.
 */
package com.telmelia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Random;

public class CallService extends Service {
	/**
	 * One of these is shown at random in trial mode instead of running a mark query.
	 */
	static final String[] spamMarks = {"123人标记为 骚扰电话", "广州市金贵日用品厂", "广发信用卡，123人标记为 保险理财"};
	public static void stopCall(Context context) {
		Intent intent = new Intent(context, CallService.class);
		intent.putExtra("remove_view", true);
		context.startService(intent);
		// 0 means no call; CallReceiver then no longer sends the connected intent on off-hook.
		callState = 0;
	}
	
	public static void startCall(Context context, boolean isIncome, String number, String callLocation, boolean isConnect) {
		Intent intent = new Intent(context, CallService.class);
		intent.putExtra("is_connect", isConnect);
		intent.putExtra("is_income", isIncome);
		intent.putExtra("call_number", number);
		intent.putExtra("call_location", callLocation);
		// A non-empty location marks a trial run. A real incoming call instead records whether the
		// screen was on, which the lock-only blinking pref uses later.
		if (callLocation != null && callLocation.length() > 0)
			intent.putExtra("is_try", true);
		else if (isIncome)
			intent.putExtra("screen_on", ((PowerManager)(context.getSystemService(Context.POWER_SERVICE))).isScreenOn());
		context.startService(intent);
		if (!isIncome)
			callState = 1;
		else
			callState = 2;
	}

	static boolean isTrial;
	final static Random random = new Random();
	/**
	 * 0 after stopCall, 1 after an outgoing startCall, 2 after an incoming one.
	 */
	static int callState = 0;
	boolean screenOn;
	boolean isIncome;
	boolean isConnect;
	WindowManager windowManager;
	SharedPreferences prefs;
	WindowManager.LayoutParams boxParams;
	WindowManager.LayoutParams markParams;
	boolean boxShown;
	boolean markShown;
	TextView boxView;
	MarkExView markView;
	int screenWidth;
	int screenHeight;
	/**
	 * The longer side, so the default box top and the mark text size do not depend on orientation.
	 */
	int maxScreenSide;
	float markTextSize;
	int statusBarPadding;
	String callNumber = "";
	String pendingText = "";
	String callLocation = "";
	BlinkController blinker = new BlinkController();
	LockListen lockListener;
	StatusBarWidget floatHelper = new StatusBarWidget();
	BoxTouchListener dragListener = new BoxTouchListener(this);

	/**
	 * Receives the location query results and message 98. Message 98 is posted 10 s after an
	 * outgoing call starts when outgoing blinking is on, and cancelPending removes it.
	 */
	private Handler timeoutHandler = new LocationHandler(this);

	private Handler uiHandler = new MarkHandler(this);
	LocationQuerier numberQuery = new LocationQuerier(timeoutHandler);
	QueryTaskRunner markQuery = new QueryTaskRunner(uiHandler);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		maxScreenSide = screenHeight;
		if (screenWidth > screenHeight)
			maxScreenSide = screenWidth;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		statusBarPadding = AppUtils.getStatusBarHeight(this);
		lockListener = new LockListen(this, new LockCallback(this));
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissAll();
		hideViews();
	}

	
	private void showBox(String location) {
		// Clears the previous call's box, query, blinking and mark before the new box is added.
		dismissAll();
		if (boxView == null) {
			boxView = new TextView(this);
			boxView.setOnTouchListener(dragListener);
		}
		callLocation = location;
		SetActivity.applyNoteStyle(boxView, location, this.getApplicationContext());
		// With nothing stored, the box sits at half the longer screen side.
		int boxTop = prefs.getInt("boxTop", maxScreenSide / 2);
		boxParams.y = boxTop;
		try {
			if (prefs.getBoolean("topShow", false)) {
				boxParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			} else {
				boxParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
				// On API 19+ TYPE_TOAST replaces TYPE_SYSTEM_ALERT.
				if (Build.VERSION.SDK_INT >= 19)
					boxParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			}
			// If addView throws, boxShown stays false, so dismissAll later skips removeView for
			// the box.
			windowManager.addView(boxView, boxParams);
			boxShown = true;
		} catch (Exception e) {}
	}

	private void hideViews() {
		// The flag is cleared first, so a repeated call never removes the mark view twice.
		if (markShown) {
			markShown = false;
			windowManager.removeView(markView);
		}
		// The bitmap is recycled even when the view was never attached.
		if (markView != null)
			markView.recycleBitmap();
		floatHelper.hide(windowManager);
		// Every teardown path ends here, so hideViews also stops the mark query and the status-bar
		// widget.
		markQuery.cancel();
	}

	public final void dismissAll() {
		if (boxShown) {
			windowManager.removeView(boxView);
			boxShown = false;
		}
		numberQuery.cancel();
		cancelPending();
		hideViews();
	}
	
	final void cancelPending() {
		blinker.stop();
		lockListener.unregister();
		// Removes the pending message 98 as well as stopping the blinker and the screen listener.
		timeoutHandler.removeMessages(98);
	}
	
	/**
	 * updateViewLayout needs the box to be attached, so this must be called only while boxShown is
	 * true.
	 */
	final void moveBox(int y) {
		boxParams.y = y;
		windowManager.updateViewLayout(boxView, boxParams);
	}
	
	final void showMark(String mark) {
		hideViews();
		if (markView == null) {
			markView = new MarkExView(this);
			markView.setTextColor(0xffffff00);
			markView.setGravity(Gravity.CENTER_HORIZONTAL);
			// 2.3% of the longer side, e.g. 1920 px gives 44.16 px text; the padding below is then
			// 0.2 × 44.16, so 8 px plus the status bar height.
			markTextSize = (maxScreenSide * 0.023f);
			markView.setTextSize(TypedValue.COMPLEX_UNIT_PX, markTextSize);
			markView.setLineSpacing(0, 1.2f);
		}
		// Text containing "标记" gets the red-orange mode; any other text gets blue.
		if (mark.contains("标记")) {
			markView.setShowMode(0xffff3300);
		} else {
			markView.setShowMode(0xff0099ff);
		}
		int padding = (int)(markTextSize * 0.2f);
		markView.setPadding(0, padding + statusBarPadding, 0, 0);
		mark = mark.replace("\n", "");
		markView.setText(mark);
		try {
			if (prefs.getBoolean("topShow", false)) {
				markParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			} else {
				markParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			}
			windowManager.addView(markView, markParams);
			markShown = true;
			// The status-bar widget is shown only when the mark sits on the TYPE_SYSTEM_ERROR
			// layer.
			if (markParams.type == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR)
				floatHelper.show(this, windowManager);
		} catch (Exception e) {}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// When this check fails, every overlay is removed and the command is ignored.
		if (!VipOverlay.isFreeUsage(this)) {
			dismissAll();
			return;
		}
		if ((windowManager == null) || (boxParams == null)) {
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			boxParams = new WindowManager.LayoutParams();
			boxParams.format = PixelFormat.RGBA_8888;
			boxParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			boxParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			boxParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			boxParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

			markParams = new WindowManager.LayoutParams();
			markParams.format = PixelFormat.RGBA_8888;
			markParams.y = 0;
			// The mark covers the whole screen but is not touchable, so touches pass through to
			// the call screen beneath it.
			markParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			markParams.gravity = Gravity.LEFT | Gravity.TOP;
			markParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			markParams.width = WindowManager.LayoutParams.MATCH_PARENT;

		}
		// A null intent only gets the params built.
		if (intent == null)
			return;
		if (intent.getBooleanExtra("remove_view", false)) {
			dismissAll();
			return;
		}
		isConnect = intent.getBooleanExtra("is_connect", false);
		// A connected call keeps the box and mark on screen and stops only blinking, the screen
		// listener and message 98.
		if (isConnect) {
			cancelPending();
			return;
		}
		screenOn = intent.getBooleanExtra("screen_on", false);
		isTrial = intent.getBooleanExtra("is_try", false);
		// A trial counts as screen on, so the lock-only pref suppresses blinking in a trial.
		if (isTrial)
			screenOn = true;
		callNumber = intent.getStringExtra("call_number");
		isIncome = intent.getBooleanExtra("is_income", false);
		callLocation = intent.getStringExtra("call_location");

		// 显示归属地
		if (prefs.getBoolean("showOpen", true)) {
			if (!isTrial) {
				boolean showYidong = prefs.getBoolean("showYidong", false);
				NumberLocator locator = NumberLocator.getInstance(this);
				String normalCallLocation = locator.lookup(callNumber, true, showYidong);
				// A null, empty or unknown lookup result is normalised to the single unknown text,
				// which the online-query check below compares against.
				if (normalCallLocation == null || normalCallLocation.length() == 0 || normalCallLocation.contains("未知"))
					normalCallLocation = "未知归属地";
				// A record is appended only when no location came with the intent; a passed
				// location replaces the lookup result on the box.
				if (callLocation == null || callLocation.length() <= 0)
					RecordActivity.appendRecord(null, normalCallLocation, isIncome);
				else
					normalCallLocation = callLocation;
				showBox(normalCallLocation);
				if (normalCallLocation.equals("未知归属地")) {
					// 尝试在线查询归属地
					String numberToQuery = callNumber;
					String cachedNumber = NumberLocator.normalizeMobile(numberToQuery);
					boolean needQuery = false;
					if (cachedNumber != null) {
						numberToQuery = cachedNumber;
						needQuery = true;
					}
					// The online query runs only when normalizeMobile returns an 11-digit number.
					// That number replaces callNumber, and the box shows the querying text until a
					// result arrives.
					if (needQuery && numberToQuery.length() == 11) {
						callNumber = numberToQuery;
						numberQuery.startQuery(numberToQuery);
						boxView.setText("在线查询中");
					}
				}
			} else
				showBox(null);
			
			// Nested inside the showOpen check, so marks are never fetched while location display
			// is off.
			if (prefs.getBoolean("getMark", true)) {
				if (isTrial) {
					int i = random.nextInt(spamMarks.length);
					showMark(spamMarks[i]);
				} else {
					String numberToQuery = callNumber;
					String cachedNumber = NumberLocator.normalizeMobile(callNumber);
					if (cachedNumber != null && cachedNumber.length() == 11)
						numberToQuery = cachedNumber;
					markQuery.start(numberToQuery);
				}
			}
		}
		boolean shanIncome = prefs.getBoolean("shanIncome", false);
		boolean shanOutgo = prefs.getBoolean("shanOutgo", false);
		// Outgoing calls return unless outgoing blinking is on; then message 98 is re-armed for 10
		// s. Incoming calls with blinking on arm nothing.
		if (isIncome) {
			if (!shanIncome)
				return;
		} else if (!shanOutgo)
				return;
		else {
			timeoutHandler.removeMessages(98);
			timeoutHandler.sendEmptyMessageDelayed(98, 10000);
		}
		
		// 仅夜间闪烁
		boolean mayBlink = true;
		if (prefs.getBoolean("onlyNightShan", false)) {
			// Blinking is allowed only from 18:00 to 05:59, e.g. 17:59 is blocked and 18:00 is
			// allowed.
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if ((hour >= 6) && (hour < 18))
				mayBlink = false;
		}

		// 仅锁屏时闪烁
		if (mayBlink && prefs.getBoolean("onlyLockShan", false) && screenOn)
			mayBlink = false;

		// 按闪烁模式取参数并开始闪烁
		if (mayBlink) {
			// Registered only when blinking starts, so a screen-off notifies LockCallback;
			// cancelPending unregisters it.
			lockListener.register();
			int shanMode = prefs.getInt("shanMode", 1);
			int openTime = StartActivity.shanDefaultTimes[0];
			int closeTime = StartActivity.shanDefaultTimes[1];
			// Any mode other than 3 uses the default times, with the count set to mode + 1, e.g.
			// mode 1 gives 2. Mode 3 reads all four values from prefs.
			int caoTime = shanMode + 1;
			int stopTime = StartActivity.shanDefaultTimes[3];
			if (shanMode == 3) {
				openTime = prefs.getInt("shanOpenTime", StartActivity.shanDefaultTimes[0]);
				closeTime = prefs.getInt("shanCloseTime", StartActivity.shanDefaultTimes[1]);
				caoTime = prefs.getInt("shanCaoTime", StartActivity.shanDefaultTimes[2]);
				stopTime = prefs.getInt("shanStopTime", StartActivity.shanDefaultTimes[3]);
			}
			blinker.start(openTime, closeTime, caoTime, stopTime, new BlinkStopCallback(this));
		}
	}
}
