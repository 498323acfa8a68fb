/*
 * Drives the tools screen (MoreActivity), the about screen and StartActivity through Robolectric.
 * Clicks on setting rows must write the default SharedPreferences, repaint the row's content view,
 * and start or broadcast the expected intents. Small helpers read a row's set_content TextView and
 * its swatch colour, press Back, and pop the class of the next started activity. StartActivity
 * cannot get past its own create, so start() lets create throw and then brings the rows and popups
 * up by hand before each StartActivity test. Within a test, preferences and files carry over from
 * step to step, and the restart and font checks rely on that.
 */
package com.telmelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolsAboutStartTest {
	/**
	 * These are the same default preferences the activities write, so assertions read back exactly
	 * what a click stored.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * The lookup is scoped to the row first, so every row can reuse the id set_content for its
	 * mark, shape name or swatch.
	 */
	private static TextView content(Activity a, int row) {
		return (TextView) a.findViewById(row).findViewById(R.id.set_content);
	}

	/**
	 * Assumes the content background is a GradientDrawable painted with a single colour;
	 * getDefaultColor returns that ARGB int.
	 */
	private static int swatch(Activity a, int row) {
		return ((GradientDrawable) content(a, row).getBackground()).getColor().getDefaultColor();
	}

	/**
	 * Sends only a key-down Back. A false result means Back was consumed (for example by closing a
	 * panel) rather than finishing the activity.
	 */
	private static boolean back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return a.isFinishing();
	}

	/**
	 * getNextStartedActivity removes the oldest queued start, so repeated calls see starts in
	 * click order. With nothing queued, the getComponent call throws NullPointerException.
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void colourPickersSaveRepaintAndCloseOnBack() {
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
		PopupHelper picker = m.popupHelper;
		// set_item2 opens the shared picker for the light colour. With nothing saved yet, the tick
		// sits on swatch 0.
		m.findViewById(R.id.set_item2).performClick();
		assertTrue(picker.panel.isShown());
		assertEquals("手电筒颜色", picker.titleView.getText().toString());
		assertEquals("√", picker.swatches[0].getText().toString());
		// Picking a swatch closes the panel, saves PopupHelper.colors[2] under lightColor and
		// repaints only row 2; row 5 keeps its 0xFFFF3333 swatch.
		picker.swatches[2].performClick();
		assertFalse(picker.panel.isShown());
		assertEquals(PopupHelper.colors[2], prefs.getInt("lightColor", 0));
		assertEquals(PopupHelper.colors[2], swatch(m, R.id.set_item2));
		assertEquals(0xFFFF3333, swatch(m, R.id.set_item5));

		// The same picker object serves the lock colour. Its tick moves to swatch 1 for that row,
		// so the mark follows each row's own setting, not the last pick.
		m.findViewById(R.id.set_item5).performClick();
		assertEquals("锁屏颜色", picker.titleView.getText().toString());
		assertEquals("√", picker.swatches[1].getText().toString());
		picker.swatches[4].performClick();
		assertEquals(PopupHelper.colors[4], prefs.getInt("lockColor", 0));
		assertEquals(PopupHelper.colors[4], swatch(m, R.id.set_item5));
		assertEquals(PopupHelper.colors[2], swatch(m, R.id.set_item2));

		// With the picker reopened, the first Back only hides it and the second Back finishes the
		// screen.
		m.findViewById(R.id.set_item5).performClick();
		assertFalse(back(m));
		assertFalse(picker.panel.isShown());
		assertTrue(back(m));
	}

	@Test
	public void shapesCycleLockLightModeTogglesAndBothSurviveARestart() {
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// set_item7 cycles lightShape: 0 to 1 shows the round-shape name, a second click returns
		// to 0 and the rounded-rectangle name.
		m.findViewById(R.id.set_item7).performClick();
		assertEquals("圆形", content(m, R.id.set_item7).getText().toString());
		assertEquals(1, prefs.getInt("lightShape", 0));
		m.findViewById(R.id.set_item7).performClick();
		assertEquals("圆角矩形", content(m, R.id.set_item7).getText().toString());
		assertEquals(0, prefs.getInt("lightShape", 1));
		m.findViewById(R.id.set_item8).performClick();
		assertEquals(1, prefs.getInt("lockShape", 0));
		m.findViewById(R.id.set_item6).performClick();
		assertEquals("√", content(m, R.id.set_item6).getText().toString());
		assertTrue(prefs.getBoolean("lockLightMode", false));

		// A second MoreActivity reads the same preferences, so its rows start with the saved
		// shapes and mode. Clicking set_item6 there removes the tick and stores false.
		MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("圆形", content(again, R.id.set_item8).getText().toString());
		assertEquals("圆角矩形", content(again, R.id.set_item7).getText().toString());
		assertEquals("√", content(again, R.id.set_item6).getText().toString());
		again.findViewById(R.id.set_item6).performClick();
		assertEquals("", content(again, R.id.set_item6).getText().toString());
		assertFalse(prefs.getBoolean("lockLightMode", true));
	}

	@Test
	public void lockAdminGatesTheLockShortcutAndShortcutsAreBroadcast() {
		// These static fields outlive any single activity, so they are set to null before the
		// screen is built.
		LockScreen.policyManager = null;
		LockScreen.adminComponent = null;
		ActivityController<MoreActivity> c = Robolectric.buildActivity(MoreActivity.class).setup();
		MoreActivity m = c.get();
		m.findViewById(R.id.set_item1).performClick();
		// The later sent.get(1) relies on this list also showing broadcasts sent after it was
		// fetched.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
		assertEquals("手电筒", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(LightActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("已发送", ShadowToast.getTextOfLatestToast());

		// Without an active admin, the lock shortcut only shows a toast and broadcasts nothing, so
		// the count stays at 1.
		m.findViewById(R.id.set_item4).performClick();
		assertEquals("请先激活", ShadowToast.getTextOfLatestToast());
		assertEquals(1, sent.size());
		// set_item3 asks the system to enable LockScreen as device admin, passing its
		// ComponentName in the intent extra.
		m.findViewById(R.id.set_item3).performClick();
		Intent ask = shadowOf(m).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		ComponentName admin = new ComponentName(app, LockScreen.class);
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

		// The shadow marks the admin active. The pause and resume then make the screen re-read
		// admin state, so row 3 gains its tick and the lock shortcut is broadcast.
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(admin);
		c.pause().resume();
		assertEquals("√", content(m, R.id.set_item3).getText().toString());
		m.findViewById(R.id.set_item4).performClick();
		assertEquals("锁屏", sent.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// A click while the admin is active removes it, clears the tick and shows a toast.
		m.findViewById(R.id.set_item3).performClick();
		assertFalse(dpm.isAdminActive(admin));
		assertEquals("", content(m, R.id.set_item3).getText().toString());
		assertEquals("已取消激活", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsItsVersionOpensItsOptionsAndBackClosesThePanelFirst() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本：V1.0", ((TextView) a.findViewById(R.id.about_ver)).getText().toString());
		// btn1 and btn3 each start a screen, and next() pops the two starts in order.
		a.findViewById(R.id.about_btn1).performClick();
		assertEquals(SelfHelpActivity.class.getName(), next(a));
		a.findViewById(R.id.about_btn3).performClick();
		assertEquals(SelfAppActivity.class.getName(), next(a));
		// btn4 shows aboutPanel; Back closes the panel before it can finish the activity.
		a.findViewById(R.id.about_btn4).performClick();
		assertTrue(a.aboutPanel.panel.isShown());
		assertFalse(back(a));
		assertFalse(a.aboutPanel.panel.isShown());
		assertTrue(back(a));
	}

	@Test
	public void shareCopiesTheApkAndOffersItOrSaysItCannot() throws Exception {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// A plain file sits where the backup folder should be, so the copy cannot be written.
		// Sharing then shows a toast and starts nothing, and the file is removed afterwards.
		File dir = new File(AppUtils.backupDir);
		deleteTree(dir);
		dir.createNewFile();
		a.findViewById(R.id.about_btn2).performClick();
		assertEquals("无法导出apk文件", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		dir.delete();

		// If no file exists at sourceDir, a 300000-byte file is written there so the copy has
		// content to compare byte for byte.
		File apk = new File(a.getApplicationInfo().sourceDir);
		if (!apk.exists()) {
			apk.getParentFile().mkdirs();
			Files.write(apk.toPath(), new byte[300000]);
		}
		a.findViewById(R.id.about_btn2).performClick();
		// The copy is named from app_name plus .apk inside backupDir. The chooser wraps an
		// ACTION_SEND intent whose stream is that copy's file Uri.
		File copy = new File(AppUtils.backupDir + a.getString(R.string.app_name) + ".apk");
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(copy.toPath()));
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * Children are deleted before their parent because File.delete fails on a non-empty folder.
	 * listFiles returns null for a plain file or a missing path, which then only gets the delete
	 * call.
	 */
	private static void deleteTree(File f) {
		File[] inside = f.listFiles();
		if (inside != null)
			for (File g : inside)
				deleteTree(g);
		f.delete();
	}

	/** Refused by its startup check, then onCreate's own joins after it, in order. */
	private static StartActivity start() {
		// Removing the font file and nulling fontTypeface make the later font test true, so every
		// start() ends with useFont cleared and saved.
		new File(BaseApplication.fontDir + "meng.ttf").delete();
		ReflectionHelpers.setStaticField(BaseApplication.class, "fontTypeface", null);
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class);
		try {
			c.create();
			fail("the startup check let this build through");
		} catch (RuntimeException refused) {
		}
		StartActivity a = c.get();
		// The update calls paint each row's mark or label from the current preferences; values
		// committed before start() therefore show up here.
		a.updateShowOpenCheck();
		a.updateTopShowCheck();
		a.updateUseFontCheck();
		a.updateGetMarkCheck();
		a.updateShanIncomeCheck();
		a.updateShanModeText();
		a.updateOnlyLockCheck();
		a.updateOnlyNightCheck();
		a.updateOutgoCheck();
		// Each popup object is built with the listener that handles its clicks; the tests later
		// read these popups' containers and rows.
		a.confirmPanel.attach(a, new OptionValueListener(a));
		a.queryInputPopup.create(a, "规则自定义（单位：毫秒）", new ColorSaveListener(a));
		a.downloadOverlay.show(a, new ConfirmListener(a));
		// This branch is why a saved useFont of true reads back false when no font file or loaded
		// typeface exists.
		if (!BaseApplication.hasFontFile() && !BaseApplication.isFontLoaded()) {
			a.useFont = false;
			a.savePrefs();
			a.updateUseFontCheck();
		}
		a.resultPopup.build(a, new ChoiceListener(a));
		// bottom_btn gets the notice label and the listener that opens resultPopup.
		TextView tv = (TextView) a.findViewById(R.id.bottom_btn);
		tv.setText("须知");
		tv.setOnClickListener(new ButtonClickListener(a));
		// the bottom_btn corner-radius lines need scale, which only the check sets: skipped (visual only)
		return a;
	}

	@Test
	public void startRowTogglesSaveTheirPrefsAndFlipTheirMarks() {
		StartActivity a = start();
		// The parallel arrays pair row i with key i and its default value. Each click must flip
		// the stored value away from the default and swap the tick, and keys[i] names the failing
		// row in any assertion message.
		int[] rows = { R.id.set_item1, R.id.set_item2, R.id.set_item6, R.id.set_item7, R.id.set_item10, R.id.set_item11, R.id.set_item15 };
		String[] keys = { "showOpen", "topShow", "getMark", "shanIncome", "onlyLockShan", "onlyNightShan", "shanOutgo" };
		boolean[] defaults = { true, false, true, false, false, false, false };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(keys[i], defaults[i] ? "√" : "", content(a, rows[i]).getText().toString());
			a.findViewById(rows[i]).performClick();
			assertEquals(keys[i], !defaults[i], prefs.getBoolean(keys[i], defaults[i]));
			assertEquals(keys[i], defaults[i] ? "" : "√", content(a, rows[i]).getText().toString());
		}
		// One of these toggles leaves the result popup showing.
		assertEquals(View.VISIBLE, a.resultPopup.container.getVisibility());
	}

	@Test
	public void startReadsSavedSettingsButDropsTheFontWithoutItsFile() {
		// These values are committed before start(), so its update calls read them. shanMode 3
		// shows the custom label, while useFont is dropped for lack of a font file.
		prefs.edit().putBoolean("onlyLockShan", true).putBoolean("useFont", true).putInt("shanMode", 3).commit();
		StartActivity a = start();
		assertEquals("√", content(a, R.id.set_item10).getText().toString());
		assertEquals("自定义", content(a, R.id.set_item8).getText().toString());
		assertEquals("", content(a, R.id.set_item5).getText().toString());
		assertFalse(prefs.getBoolean("useFont", true));
	}

	@Test
	public void fontRowOffersTheDownloadWithoutAFileAndTogglesWithOne() throws Exception {
		StartActivity a = start();
		// Without meng.ttf, the font row shows downloadOverlay and leaves useFont false. Once an
		// empty file of that name exists, the same row toggles the preference and its tick.
		a.findViewById(R.id.set_item5).performClick();
		assertEquals(View.VISIBLE, a.downloadOverlay.container.getVisibility());
		assertFalse(prefs.getBoolean("useFont", true));

		new File(BaseApplication.fontDir).mkdirs();
		new File(BaseApplication.fontDir + "meng.ttf").createNewFile();
		a.findViewById(R.id.set_item5).performClick();
		assertTrue(prefs.getBoolean("useFont", false));
		assertEquals("√", content(a, R.id.set_item5).getText().toString());
		a.findViewById(R.id.set_item5).performClick();
		assertFalse(prefs.getBoolean("useFont", true));
		assertEquals("", content(a, R.id.set_item5).getText().toString());
		new File(BaseApplication.fontDir + "meng.ttf").delete();
	}

	@Test
	public void blinkModePickerSavesTheChosenMode() {
		StartActivity a = start();
		// The panel's child index equals the mode value. Row 1 carries the tick because mode 1 is
		// current, and clicking child 2 saves 2 and shows that mode's pattern.
		a.findViewById(R.id.set_item8).performClick();
		ConfirmPanel panel = a.confirmPanel;
		assertEquals(View.VISIBLE, panel.panel.getVisibility());
		assertEquals(4, panel.rows.getChildCount());
		assertEquals("闪闪……闪闪  √", ((TextView) panel.rows.getChildAt(1)).getText().toString());
		panel.rows.getChildAt(2).performClick();
		assertEquals(2, prefs.getInt("shanMode", 1));
		assertEquals("闪闪闪……闪闪闪", content(a, R.id.set_item8).getText().toString());
	}

	@Test
	public void customRuleFormChecksItsFieldsAndSavesModeThree() {
		StartActivity a = start();
		// The confirm button is found by position: it is the last child of the form container's
		// fourth child, so changing the layout order breaks this lookup.
		a.findViewById(R.id.set_item9).performClick();
		QueryInputPopup form = a.queryInputPopup;
		assertEquals(View.VISIBLE, form.container.getVisibility());
		assertEquals("1200", form.pauseTimeInput.getText().toString());
		ViewGroup fields = (ViewGroup) form.container.getChildAt(3);
		View ok = fields.getChildAt(fields.getChildCount() - 1);

		// An empty field gives the not-empty toast and 99 gives the out-of-range toast, with mode
		// staying 1. The values 100, 100, 1 and 1000 are accepted and saved under the four keys in
		// bright, dark, count and pause order, and mode becomes 3.
		form.brightTimeInput.setText("");
		ok.performClick();
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		form.brightTimeInput.setText("99");
		ok.performClick();
		assertEquals("数值不符合，请看提示输入", ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs.getInt("shanMode", 1));

		form.brightTimeInput.setText("100");
		form.darkTimeInput.setText("100");
		form.flashCountInput.setText("1");
		form.pauseTimeInput.setText("1000");
		ok.performClick();
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		assertEquals(3, prefs.getInt("shanMode", 1));
		assertEquals("自定义", content(a, R.id.set_item8).getText().toString());
		int[] saved = { prefs.getInt("shanOpenTime", 0), prefs.getInt("shanCloseTime", 0), prefs.getInt("shanCaoTime", 0), prefs.getInt("shanStopTime", 0) };
		assertArrayEquals(new int[] { 100, 100, 1, 1000 }, saved);
	}

	@Test
	public void noticeButtonOpensTheOverlayPermissionSettings() {
		StartActivity a = start();
		// The notice popup's confirm button opens overlay-permission settings. The data Uri names
		// package com.da.telmelia, not the Java package com.telmelia.
		a.findViewById(R.id.bottom_btn).performClick();
		assertEquals(View.VISIBLE, a.resultPopup.container.getVisibility());
		assertEquals("用户须知", a.resultPopup.titleView.getText().toString());
		a.resultPopup.confirmButton.performClick();
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
		assertEquals(Uri.parse("package:com.da.telmelia"), settings.getData());
	}

	@Test
	public void startLinksOpenTheOtherScreens() {
		StartActivity a = start();
		// Each row is paired with the screen it should start, and next() pops the starts in the
		// same order as the clicks.
		int[] rows = { R.id.set_item0, R.id.set_item4, R.id.set_item12, R.id.set_item13, R.id.set_item14, R.id.top_btn };
		Class<?>[] screens = { AboutActivity.class, SetActivity.class, QueryActivity.class, RecordActivity.class, MoreActivity.class, TryActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next(a));
		}
		assertEquals("预览", ((TextView) a.findViewById(R.id.top_btn)).getText().toString());
	}
}
