/*
 * Robolectric tests that drive the call path end to end. A phone-state or outgoing-call broadcast
 * is run on the main looper, and every service intent it starts is fed into one CallService
 * controller. The test then inspects three things: the overlay views held by the shadow window
 * manager, the call log file in QueryActivity.storageDir, and the camera held by the service's
 * blinker. VipOverlay, CallService, LightActivity and LockScreen keep state in static fields, so
 * setUp clears that state and deletes stored files before each test. tearDown restores the default
 * time zone and stops any blinker still running. The last tests cover the torch, lock and shortcut
 * activities on their own.
 */
package com.telmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CallPathTest {
	/**
	 * Captured once so tearDown can undo the default-zone change that hourNow makes.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();
	private Application app;
	private SharedPreferences prefs;
	/**
	 * Created lazily by deliver from the first started service intent and reused for every later
	 * intent, so all commands in a test reach the same instance.
	 */
	private ServiceController<CallService> service;
	/**
	 * Call log file, rebuilt in setUp after the storage directory has been emptied.
	 */
	private File log;

	/**
	 * Shadow that makes Camera.open throw; it is enabled only for aCameraInUseEndsOnlyTheBlinking,
	 * to simulate a camera that cannot be opened.
	 */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("camera in use");
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Every test starts with getMark off; only the preview test turns it back on.
		prefs.edit().putBoolean("getMark", false).commit();
		// Clears the static overlay, call state, torch and lock objects so one test's leftovers
		// cannot change what the next one sees.
		VipOverlay.release();
		VipOverlay.prefs = null;
		CallService.callState = 0;
		LightActivity.blinker = null;
		LightActivity.isLightOn = false;
		LockScreen.policyManager = null;
		LockScreen.adminComponent = null;
		LockScreen.keyguardLock = null;
		LockScreen.prefs = null;
		// listFiles returns null when the directory does not exist yet, which the loop condition
		// checks before indexing.
		File[] saved = new File(QueryActivity.storageDir).listFiles();
		for (int i = 0; saved != null && i < saved.length; i++)
			saved[i].delete();
		log = new File(QueryActivity.storageDir + "com.da.telmelia");
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(ZONE);
		if (service != null)
			service.destroy();
		if (LightActivity.blinker != null)
			LightActivity.blinker.stop();
	}

	/**
	 * The call state is set on the shadow TelephonyManager before the broadcast, so code reading
	 * getCallState sees the new state. Idle and off-hook pass a null number.
	 */
	private void phone(int state, String number) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		deliver();
	}

	private void dial(String number) {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		deliver();
	}

	/**
	 * Runs pending main-looper work first, because the broadcast receivers run there and start the
	 * service. It then drains every service intent started meanwhile, in order, into the single
	 * controller. The first intent creates the service.
	 */
	private void deliver() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (service == null)
				service = Robolectric.buildService(CallService.class, i).create();
			service.withIntent(i).startCommand(0, 1);
		}
	}

	private List<View> views() {
		return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/**
	 * Returns null when the service's box view is not attached to the window manager, so
	 * assertNull(box()) means no overlay is showing. The service must already have been created by
	 * deliver.
	 */
	private TextView box() {
		TextView box = service.get().boxView;
		return views().contains(box) ? box : null;
	}

	/**
	 * findViewsWithText matches substrings and ignores case, so the second loop keeps only a view
	 * whose text equals the argument exactly.
	 */
	private View find(String text) {
		ArrayList<View> out = new ArrayList<View>();
		for (View v : views())
			v.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : out)
			if (((TextView) v).getText().toString().equals(text))
				return v;
		return null;
	}

	/**
	 * A null camera here is how the tests tell that blinking is not running.
	 */
	private Camera camera() {
		return service.get().blinker.camera;
	}

	private String log() throws Exception {
		// Decoded as UTF-8 because the entries contain Chinese place names.
		return new String(Files.readAllBytes(log.toPath()), "UTF-8");
	}

	@Test
	public void ringingIsLoggedAndShowsThePlaceInTheSavedStyle() throws Exception {
		// Seeds prefix 1380013, so 13800131234 resolves locally. With showYidong on, the carrier
		// label follows the place after a space.
		QueryActivity.saveNumberIfAbsent("1380013", "北京");
		prefs.edit().putInt("noteBgIndex", 7).putBoolean("showYidong", true).commit();
		phone(TelephonyManager.CALL_STATE_RINGING, "13800131234");
		assertEquals("北京 移动", box().getText().toString());
		assertEquals(SetActivity.textColors[7], box().getCurrentTextColor());
		// A log line is direction flag, timestamp digits, number, then the place followed by a
		// dash. Flag 1 marks a ringing call, and the dash appears only when a place was found.
		assertTrue(log(), log().matches("1,\\d+,13800131234,北京 移动-"));
	}

	@Test
	public void ringingNumbersAreFilteredUnknownOnesSaidAndShowOpenOffHidesTheBox() throws Exception {
		phone(TelephonyManager.CALL_STATE_RINGING, "12345");
		assertEquals("未知归属地", box().getText().toString());
		phone(TelephonyManager.CALL_STATE_IDLE, null);
		QueryActivity.saveNumberIfAbsent("1390013", "上海");
		// Spaces and dashes are removed but the +86 is kept in the log as +8613900131234, while
		// the lookup still finds the saved prefix 1390013.
		phone(TelephonyManager.CALL_STATE_RINGING, "+86 139-0013-1234");
		assertEquals("上海", box().getText().toString());
		phone(TelephonyManager.CALL_STATE_IDLE, null);
		// A two-digit number gets no box, and the log assertion below shows it is not logged
		// either.
		phone(TelephonyManager.CALL_STATE_RINGING, "12");
		assertNull(box());
		// With showOpen off, a ringing call is still logged but no box is shown.
		prefs.edit().putBoolean("showOpen", false).commit();
		phone(TelephonyManager.CALL_STATE_RINGING, "01012345678");
		assertNull(box());
		assertTrue(log(), log().matches("1,\\d+,12345,\n1,\\d+,\\+8613900131234,上海-\n1,\\d+,01012345678,"));
	}

	@Test
	public void outgoingIsLoggedAndItsBlinkingStopsAfterTenSeconds() throws Exception {
		prefs.edit().putBoolean("shanOutgo", true).commit();
		// The 010 area code resolves to a place with no seeding. The log entry carries direction
		// flag 0 for the outgoing call.
		dial("010-12345678");
		assertEquals("北京", box().getText().toString());
		assertTrue(log(), log().matches("0,\\d+,01012345678,北京-"));
		phone(TelephonyManager.CALL_STATE_OFFHOOK, null);
		// The paused looper clock moves only through idleFor, so the camera is still held at 9
		// seconds and released at the 10th. The box stays up after the blinking ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertNotNull(camera());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(camera());
		assertNotNull(box());
	}

	@Test
	public void blinkingSwitchesTheTorchByTheCustomRule() throws Exception {
		// Mode 3 uses the custom timings: 60 ms on, 50 ms off, 3 flashes, then a 1000 ms pause.
		prefs.edit().putBoolean("shanIncome", true).putInt("shanMode", 3).putInt("shanOpenTime", 60)
				.putInt("shanCloseTime", 50).putInt("shanCaoTime", 3).putInt("shanStopTime", 1000).commit();
		phone(TelephonyManager.CALL_STATE_RINGING, "12345");
		Camera.Parameters torch = camera().getParameters();
		String offs = "";
		// off starts at -1 so a dark period that began before sampling is never measured. After
		// the torch is first seen on, off is 0 while lit and holds the start time of the current
		// dark gap. The 8-second bound is real time, because the blinker runs on its own thread.
		long off = -1, end = System.currentTimeMillis() + 8000;
		while (offs.length() < 3 && System.currentTimeMillis() < end) {
			long now = System.currentTimeMillis();
			if (!Camera.Parameters.FLASH_MODE_TORCH.equals(torch.getFlashMode()))
				off = off == 0 ? now : off;
			else {
				if (off > 0)
					offs += now - off < 500 ? "S" : now - off >= 700 ? "L" : "?";
				off = 0;
			}
			Thread.sleep(1);
		}
		// Three flashes per group give gaps S,S,L,S,S,L and so on. Any three consecutive gaps are
		// therefore SSL, SLS or LSS, each a substring of SSLSS.
		assertTrue(offs, offs.length() == 3 && "SSLSS".contains(offs));
		// Kept before going idle, because camera() no longer returns it afterwards. This lets the
		// test check that the flash was switched off and the camera released.
		Camera camera = camera();
		phone(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, torch.getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void blinkModesUseTheDefaultTimingsWithModePlusOneFlashes() {
		prefs.edit().putBoolean("shanIncome", true).commit();
		// Default timings are indexed as open, close and pause at 0, 1 and 3. The count is mode+1,
		// so mode 2 blinks 3 times per group.
		int[] d = StartActivity.shanDefaultTimes;
		for (int mode = 0; mode < 3; mode++) {
			prefs.edit().putInt("shanMode", mode).commit();
			phone(TelephonyManager.CALL_STATE_RINGING, "12345");
			BlinkController b = service.get().blinker;
			assertEquals(d[0] + "," + d[1] + "," + (mode + 1) + "," + d[3], b.openTime + "," + b.closeTime + "," + b.count + "," + b.pauseTime);
			phone(TelephonyManager.CALL_STATE_IDLE, null);
		}
	}

	private boolean blinksOnRing() {
		phone(TelephonyManager.CALL_STATE_RINGING, "12345");
		boolean blinks = camera() != null;
		phone(TelephonyManager.CALL_STATE_IDLE, null);
		return blinks;
	}

	/**
	 * Picks the UTC offset that makes the local hour equal hour. For example, at 10 UTC with hour
	 * 6: (6-10+36)%24-12 = -4, and UTC-4 reads 6. The +36 keeps the operand positive before %, and
	 * the result always falls between -12 and 11.
	 */
	private static void hourNow(int hour) {
		int h = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(h)));
	}

	@Test
	public void blinkingFollowsItsSwitches() {
		assertFalse(blinksOnRing());
		prefs.edit().putBoolean("shanIncome", true).commit();
		// shanIncome only covers incoming calls, so an outgoing call opens no camera.
		dial("12345");
		assertNull(camera());
		assertTrue(blinksOnRing());
		prefs.edit().putBoolean("onlyNightShan", true).commit();
		// With onlyNightShan on, 6 o'clock gets no blinking and 18 o'clock does.
		hourNow(6);
		assertFalse(blinksOnRing());
		hourNow(18);
		assertTrue(blinksOnRing());
		prefs.edit().putBoolean("onlyLockShan", true).commit();
		assertFalse(blinksOnRing());
		// A non-interactive screen is what satisfies onlyLockShan here.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		assertTrue(blinksOnRing());
		// Opening the preview screen under these switches leaves no camera held once its service
		// intents are delivered.
		Robolectric.buildActivity(TryActivity.class).setup();
		deliver();
		assertNull(camera());
	}

	@Test
	public void answerAndScreenOffStopBlinkingIdleRemovesAll() {
		prefs.edit().putBoolean("shanIncome", true).commit();
		phone(TelephonyManager.CALL_STATE_RINGING, "12345");
		assertNotNull(camera());
		// Answering stops the blinking but keeps the box. The second ring starts blinking again.
		phone(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertNull(camera());
		assertNotNull(box());
		phone(TelephonyManager.CALL_STATE_RINGING, "12345");
		assertNotNull(camera());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Only the main looper is idled, so the screen-off broadcast alone stops the blinking,
		// with no new service command.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(camera());
		assertNotNull(box());
		phone(TelephonyManager.CALL_STATE_IDLE, null);
		// Going idle removes every overlay the service added.
		assertTrue(views().isEmpty());
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aCameraInUseEndsOnlyTheBlinking() {
		prefs.edit().putBoolean("shanIncome", true).commit();
		phone(TelephonyManager.CALL_STATE_RINGING, "12345");
		assertNull(camera());
		// When the camera cannot be opened, no screen-off receiver remains registered, yet the box
		// still shows the unknown-place text.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
		assertEquals("未知归属地", box().getText().toString());
		// The torch activity hits the same failing open, stays off and shows its error toast.
		Robolectric.buildActivity(LightActivity.class).setup();
		assertFalse(LightActivity.isLightOn);
		assertEquals("无法开启", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBoxIsDraggedAndKeepsItsHeight() {
		phone(TelephonyManager.CALL_STATE_RINGING, "12345");
		int top = ((WindowManager.LayoutParams) box().getLayoutParams()).y;
		// The finger moves from y=100 to y=40, so the layout y drops by 60. That value is saved as
		// boxTop and reused for the next ring.
		box().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		box().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 40, 0));
		box().dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 40, 0));
		assertEquals(top - 60, ((WindowManager.LayoutParams) box().getLayoutParams()).y);
		assertEquals(top - 60, prefs.getInt("boxTop", 0));
		phone(TelephonyManager.CALL_STATE_IDLE, null);
		phone(TelephonyManager.CALL_STATE_RINGING, "12345");
		assertEquals(top - 60, ((WindowManager.LayoutParams) box().getLayoutParams()).y);
	}

	@Test
	public void afterTheTrialCallsAreRefusedAndThePanelOffersMembership() {
		phone(TelephonyManager.CALL_STATE_RINGING, "12345");
		assertNotNull(box());
		// Moving freeTime 25 hours back puts it past the trial, after which a ringing call adds no
		// views at all.
		prefs.edit().putLong("freeTime", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
		phone(TelephonyManager.CALL_STATE_RINGING, "12345");
		assertTrue(views().isEmpty());
		Activity activity = Robolectric.buildActivity(QueryActivity.class).setup().get();
		VipOverlay.show(activity);
		assertNotNull(find("操作限制"));
		find("开通会员").performClick();
		TextView verify = (TextView) find("会员永久免费使用");
		ViewGroup content = (ViewGroup) verify.getParent();
		EditText code = null;
		// The code field has no text to search by, so it is found as an EditText sibling of the
		// verify button.
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof EditText)
				code = (EditText) content.getChildAt(i);
		code.setText("123456");
		verify.performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A wrong code shows an error toast and leaves no_abc false.
		assertFalse(prefs.getBoolean("no_abc", false));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// After Back the membership panel is still found, and it is gone only once a further 500
		// ms have run. The restriction panel is then shown again.
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(find("会员永久免费使用"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(find("会员永久免费使用"));
		assertNotNull(find("操作限制"));
	}

	@Test
	public void previewPlaysASampleCallUntilStartRemovesIt() {
		// getMark, shanIncome and topShow make the sample call show a box, a mark view and
		// blinking.
		prefs.edit().putBoolean("getMark", true).putBoolean("shanIncome", true).putBoolean("topShow", true).commit();
		// Both the back button and the close button finish the preview screen. The sample call's
		// service intent is delivered only afterwards by deliver.
		for (int id : new int[] {R.id.btnBack, R.id.try_close}) {
			TryActivity preview = Robolectric.buildActivity(TryActivity.class).setup().get();
			preview.findViewById(id).performClick();
			assertTrue(preview.isFinishing());
		}
		// Baseline count of window views before the sample call's overlays are added.
		int screens = views().size();
		deliver();
		assertEquals("广东.广州", box().getText().toString());
		MarkExView mark = service.get().markView;
		// The mark text is one of CallService.spamMarks.
		assertTrue(Arrays.asList(CallService.spamMarks).contains(mark.getText().toString()));
		assertTrue(views().contains(mark));
		mark.layout(0, 0, 480, 0);
		mark.layout(0, 0, 480, 96);
		assertEquals(50, mark.bitmap.getHeight());
		// The sample call adds three views to the window manager.
		assertEquals(screens + 3, views().size());
		assertNotNull(camera());
		// stopCall works through a service intent, so deliver is needed before the views and
		// camera are gone.
		CallService.stopCall(app);
		deliver();
		assertEquals(screens, views().size());
		assertNull(camera());
	}

	@Test
	public void lightTogglesASteadyTorch() {
		// The first launch turns the torch on steadily, with no blink thread. The second launch
		// toggles it off and shows a toast.
		Robolectric.buildActivity(LightActivity.class).setup();
		Camera camera = LightActivity.blinker.camera;
		assertTrue(LightActivity.isLightOn);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertNull(LightActivity.blinker.thread);
		Robolectric.buildActivity(LightActivity.class).setup();
		assertFalse(LightActivity.isLightOn);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lockLocksWithAdminOrAsksForIt() {
		ComponentName admin = new ComponentName(app, LockScreen.class);
		// Without an active admin, the lock screen asks to add LockScreen as device admin. Once
		// the admin is active, a second launch locks the keyguard.
		Activity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
		Intent ask = shadowOf(lock).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		assertFalse(keyguard.isKeyguardLocked());
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		Robolectric.buildActivity(LockActivity.class).setup();
		assertTrue(keyguard.isKeyguardLocked());
	}

	@Test
	public void shortcutRequestsInstallTheirShortcuts() {
		// With ACTION_CREATE_SHORTCUT, each activity only broadcasts a launcher install request,
		// so the torch stays off. Each request carries a name, a bitmap icon and an intent aimed
		// at that activity.
		Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		Robolectric.buildActivity(LightActivity.class, create).setup();
		Robolectric.buildActivity(LockActivity.class, create).setup();
		assertFalse(LightActivity.isLightOn);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(2, sent.size());
		String[] names = {"手电筒", "锁屏"};
		Class<?>[] targets = {LightActivity.class, LockActivity.class};
		for (int i = 0; i < 2; i++) {
			Intent s = sent.get(i);
			assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", s.getAction());
			assertEquals(names[i], s.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			assertTrue(s.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
			Intent target = s.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			assertEquals(targets[i].getName(), target.getComponent().getClassName());
		}
	}
}
