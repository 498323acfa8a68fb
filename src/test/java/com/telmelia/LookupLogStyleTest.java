/*
 * Robolectric tests for the number lookup screen, the call log, the note-style screen, and the
 * local table rules behind them. Each test starts with a fresh NumberLocator singleton and with
 * the saved 138 table file and the call log deleted, because both are kept in
 * QueryActivity.storageDir between tests. The text and press helpers read a TextView by id and
 * click views in order. waitLoaded polls the log screen until its loading text is replaced,
 * because the record list fills in asynchronously.
 */
package com.telmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class LookupLogStyleTest {
	@Before
	public void reset() throws Exception {
		// instance is private, so reflection clears it. The next getInstance then builds a new
		// locator instead of reusing one from an earlier test.
		Field f = NumberLocator.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		new File(QueryActivity.storageDir + "138").delete();
		new File(QueryActivity.storageDir + "com.da.telmelia").delete();
	}

	private static String text(Activity a, int id) {
		// Searches from the content view, so any view in the screen layout can be read by id.
		return text(a.findViewById(android.R.id.content), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void press(Activity a, int... ids) {
		for (int id : ids)
			a.findViewById(id).performClick();
	}

	@Test
	public void queryScreenLooksUpLocallyPastesCopiesAndImports() throws Exception {
		QueryActivity.saveNumberIfAbsent("1380013", "广东.深圳");
		QueryActivity a = Robolectric.buildActivity(QueryActivity.class).setup().get();
		ClipboardManager clip = (ClipboardManager) a.getSystemService("clipboard");
		// The last delete removes the 9, leaving the seven-digit prefix 1380013.
		press(a, R.id.number_1, R.id.number_3, R.id.number_8, R.id.number_0, R.id.number_0, R.id.number_1,
				R.id.number_3, R.id.number_9, R.id.number_delete);
		assertEquals("1380013", text(a, R.id.number_input));
		press(a, R.id.number_query);
		assertEquals("1380013\n广东.深圳 移动", text(a, R.id.number_result));
		assertEquals("本地查询到，点击结果可复制", text(a, R.id.number_note));
		// Clicking the result copies the same two-line text to the clipboard.
		press(a, R.id.number_result);
		assertEquals("1380013\n广东.深圳 移动", clip.getText().toString());

		press(a, R.id.number_0, R.id.number_7, R.id.number_5, R.id.number_5, R.id.number_2, R.id.number_query);
		assertEquals("0755\n广东.深圳 区号", text(a, R.id.number_result));
		// A long click on delete clears the whole input.
		a.findViewById(R.id.number_delete).performLongClick();
		assertEquals("", text(a, R.id.number_input));
		press(a, R.id.number_1, R.id.number_0, R.id.number_0, R.id.number_8, R.id.number_6, R.id.number_query);
		assertEquals("10086\n中国移动客服", text(a, R.id.number_result));
		press(a, R.id.number_1, R.id.number_2, R.id.number_query);
		assertEquals("请正确输入号码", text(a, R.id.number_note));
		press(a, R.id.number_4, R.id.number_4, R.id.number_4, R.id.number_query);
		assertEquals("本地无数据，可试试在线查询", text(a, R.id.number_note));

		// Pasting keeps the + and the digits of the number part, dropping spaces and dashes, and
		// stops at the letters. The trailing 99 is therefore not taken, giving +861380013.
		clip.setText("+86 138-0013 abcdefg99");
		press(a, R.id.number_clip);
		assertEquals("+861380013", text(a, R.id.number_input));
		press(a, R.id.number_query);
		assertEquals("1380013\n广东.深圳 移动", text(a, R.id.number_result));

		// Writes a log entry, so the log screen opened below has one row to pick.
		RecordActivity.appendRecord("13912345678", null, true);
		press(a, R.id.top_btn);
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RecordActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(0, asked.requestCode);
		RecordActivity log = Robolectric.buildActivity(RecordActivity.class, asked.intent).setup().get();
		waitLoaded(log);
		log.listView.performItemClick(log.listView.getChildAt(0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(log).getResultCode());
		assertTrue(log.isFinishing());
		// Feeds the log's result intent back into the query screen, which puts the picked number
		// into its input.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(log).getResultIntent());
		assertEquals("13912345678", text(a, R.id.number_input));
	}

	@Test
	public void callLogListsNewestFirstWithNamesClearsAndActs() throws Exception {
		// Calls with a null number add description lines to the record started by the call before
		// them.
		RecordActivity.appendRecord("10086", null, true);
		RecordActivity.appendRecord(null, "江苏.南京", true);
		RecordActivity.appendRecord(null, "标记:骚扰电话", true);
		// The short sleep gives the second record a later timestamp, so it sorts first.
		Thread.sleep(2);
		RecordActivity.appendRecord("13912345678", null, false);
		RecordActivity.appendRecord(null, "广东.深圳", false);
		// Fake contacts provider. It returns a display name for any query with selection
		// arguments, using one name for 10086 and a placeholder name for every other number.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] { "display_name" });
				if (a != null)
					c.addRow(new Object[] { a[0].equals("10086") ? "移动客服" : "张三" });
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		RecordActivity log = Robolectric.buildActivity(RecordActivity.class).setup().get();
		waitLoaded(log);
		View top = log.listView.getChildAt(0), second = log.listView.getChildAt(1);
		// Contact names are filled in asynchronously, so this polls up to 1000 times until both
		// rows show names.
		for (int i = 0; i < 1000 && !(text(top, R.id.record_number) + text(second, R.id.record_number)).equals("张三移动客服"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals("张三", text(top, R.id.record_number));
		// A record appended with false shows ↗, and one appended with true shows ↙.
		assertEquals("↗", text(top, R.id.record_des));
		assertEquals("广东.深圳", text(top, R.id.record_location));
		assertTrue(text(top, R.id.record_time).matches("\\d+月\\d+日 \\d+:\\d\\d"));
		assertEquals("移动客服", text(second, R.id.record_number));
		assertEquals("↙", text(second, R.id.record_des));
		// Description lines are joined with a newline. The record carrying the mark line is drawn
		// in 0xFFFF3399.
		assertEquals("江苏.南京\n标记:骚扰电话", text(second, R.id.record_location));
		assertEquals(0xFFFF3399, ((TextView) second.findViewById(R.id.record_location)).getCurrentTextColor());

		log.listView.performItemClick(top, 0, 0);
		// Row 0 of the dialog dials the record's number, while row 1 opens the query screen with
		// the real number rather than the contact name.
		log.dialogHelper.rows.getChildAt(0).performClick();
		Intent dial = shadowOf(log).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912345678", dial.getDataString());
		log.listView.performItemClick(second, 1, 1);
		log.dialogHelper.rows.getChildAt(1).performClick();
		Intent query = shadowOf(log).getNextStartedActivity();
		assertEquals(QueryActivity.class.getName(), query.getComponent().getClassName());
		QueryActivity q = Robolectric.buildActivity(QueryActivity.class, query).setup().get();
		assertEquals("10086", text(q, R.id.number_input));

		// The top button empties the list and deletes the log file.
		log.findViewById(R.id.top_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, log.listView.getChildCount());
		assertFalse(new File(QueryActivity.storageDir + "com.da.telmelia").exists());
	}

	@Test
	public void noteStyleScreenSavesAndShowsTheStyle() throws Exception {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		int shown = 0;
		// Polls until every visible cell's preview has its nine-patch background, because the
		// previews load asynchronously.
		for (int i = 0; i < 1000 && shown < set.gridView.getChildCount(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (shown = 0; shown < set.gridView.getChildCount() && set.gridView.getChildAt(shown)
					.findViewById(R.id.note_item_preview).getBackground() instanceof NinePatchDrawable; shown++);
		}
		assertEquals(32, set.gridView.getCount());
		for (int i = 0; i < 2; i++)
			assertEquals(SetActivity.bgColors[i], ((GradientDrawable) set.gridView.getChildAt(i)
					.findViewById(R.id.note_item_cao).getBackground()).getColor().getDefaultColor());
		assertTrue(shown > 0 && shown == set.gridView.getChildCount());
		View cell = set.gridView.getChildAt(3);
		// Picking cell 3 saves noteBgIndex 3 and restyles the preview with textColors[3].
		set.gridView.performItemClick(cell, 3, 3);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(set);
		assertEquals(3, prefs.getInt("noteBgIndex", 0));
		TextView preview = set.previewView;
		assertEquals(SetActivity.textColors[3], preview.getCurrentTextColor());
		assertTrue(preview.getBackground() instanceof NinePatchDrawable);

		press(set, R.id.btn_set_alpha);
		// Alpha row 2 saves index 2 and gives the background alpha 204.
		set.tipPopup.rows.getChildAt(2).performClick();
		assertEquals(2, prefs.getInt("noteBgAlphaIndex", 0));
		assertEquals(204, preview.getBackground().getAlpha());
		assertFalse(set.tipPopup.panel.isShown());
		float normal = preview.getTextSize();
		press(set, R.id.btn_set_size);
		// Size row 4 gives larger text than the default index 2.
		set.tipPopup.rows.getChildAt(4).performClick();
		assertEquals(4, prefs.getInt("noteTextSizeIndex", 2));
		float big = preview.getTextSize();
		assertTrue(big > normal);
		// top_btn turns needBold off for both the preview and the grid cells, and btn_set_yidong
		// adds the carrier label.
		press(set, R.id.top_btn, R.id.btn_set_yidong);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("needBold", true));
		assertTrue(prefs.getBoolean("showYidong", false));
		assertFalse(preview.getPaint().isFakeBoldText());
		assertFalse(((TextView) cell.findViewById(R.id.note_item_preview)).getPaint().isFakeBoldText());
		assertEquals("广东.广州 移动", preview.getText().toString());

		TextView box = new TextView(set);
		// applyNoteStyle applies the saved background, alpha, color, size and bold settings to any
		// TextView.
		SetActivity.applyNoteStyle(box, "北京 联通", set.getApplicationContext());
		assertTrue(box.getBackground() instanceof NinePatchDrawable);
		assertEquals(204, box.getBackground().getAlpha());
		assertEquals(SetActivity.textColors[3], box.getCurrentTextColor());
		assertEquals(big, box.getTextSize(), 0.01f);
		assertFalse(box.getPaint().isFakeBoldText());
	}

	@Test
	public void localTableRules() {
		// normalizeMobile strips a +86, 0086 or 86 prefix and accepts 7 or 11 digits beginning 13.
		// Six digits, twelve digits, a 12 start and a letter are all rejected, returning null.
		assertEquals("13800138000", NumberLocator.normalizeMobile("+8613800138000"));
		assertEquals("13800138000", NumberLocator.normalizeMobile("008613800138000"));
		assertEquals("1380013", NumberLocator.normalizeMobile("861380013"));
		assertNull(NumberLocator.normalizeMobile("138001"));
		assertNull(NumberLocator.normalizeMobile("138001380001"));
		assertNull(NumberLocator.normalizeMobile("12800138000"));
		assertNull(NumberLocator.normalizeMobile("1380013800a"));
		// localArea returns a carrier label by the mobile prefix and an empty string for a
		// landline.
		assertEquals("移动", NumberLocator.localArea("13800138000"));
		assertEquals("联通", NumberLocator.localArea("+8613000138000"));
		assertEquals("电信", NumberLocator.localArea("1330013"));
		assertEquals("", NumberLocator.localArea("07551234"));

		NumberLocator local = NumberLocator.getInstance(RuntimeEnvironment.getApplication());
		// With the second argument false, the area code is put before the landline place.
		assertEquals("广东.广州", local.lookup("02012345678", true, true));
		assertEquals("0755 广东.深圳", local.lookup("075512345678", false, true));
		// Unknown area codes and short numbers give an empty string.
		assertEquals("", local.lookup("0999123", false, true));
		assertEquals("", local.lookup("12345", false, true));
		// A two-digit prefix is refused.
		assertFalse(QueryActivity.saveNumberIfAbsent("13", "北京"));
		assertTrue(QueryActivity.saveNumberIfAbsent("1380013", "广东.深圳"));
		assertTrue(QueryActivity.saveNumberIfAbsent("1380013", "北京"));
		assertTrue(QueryActivity.saveNumberIfAbsent("1381234", "北京"));
		// The first saved place for 1380013 is kept after the second save. The third argument
		// controls whether the carrier label is added.
		assertEquals("广东.深圳", local.lookup("+8613800138000", true, false));
		assertEquals("北京 移动", local.lookup("13812345678", true, true));
		assertEquals("", local.lookup("13899995678", true, true));
	}

	@Test
	public void queryInputRules() {
		QueryActivity.saveNumberIfAbsent("1380013", "广东.深圳");
		// The queryNumber extra fills the input when the screen opens.
		Intent asked = new Intent().putExtra("queryNumber", "13800138000");
		QueryActivity a = Robolectric.buildActivity(QueryActivity.class, asked).setup().get();
		press(a, R.id.number_query);
		assertEquals("13800138000\n广东.深圳 移动", text(a, R.id.number_result));
		a.findViewById(R.id.number_delete).performLongClick();
		// Delete, query and result clicks on an empty input change nothing and put nothing on the
		// clipboard.
		press(a, R.id.number_delete, R.id.number_query, R.id.number_result);
		assertEquals("", text(a, R.id.number_input) + text(a, R.id.number_result));
		assertNull(((ClipboardManager) a.getSystemService("clipboard")).getText());
		press(a, R.id.number_clip);
		assertEquals("粘贴失败，请输入", text(a, R.id.number_note));
		Intent picked = new Intent().putExtra("queryNumber", "123");
		shadowOf(a).callOnActivityResult(0, Activity.RESULT_OK, picked);
		// picked is the same Intent each time, so after putExtra the last two calls both carry
		// 10086. None of the three results leaves a number in the input.
		shadowOf(a).callOnActivityResult(1, Activity.RESULT_OK, picked.putExtra("queryNumber", "10086"));
		shadowOf(a).callOnActivityResult(0, Activity.RESULT_CANCELED, picked);
		assertEquals("", text(a, R.id.number_input));
	}

	@Test
	public void callLogFileRules() throws Exception {
		// A description before any numbered call is dropped. The unknown-place text added after
		// 10000 is dropped too, so that record ends with a null description.
		RecordActivity.appendRecord(null, "广东.深圳", true);
		RecordActivity.appendRecord("10000", null, true);
		RecordActivity.appendRecord(null, "未知归属地", true);
		Thread.sleep(2);
		RecordActivity.appendRecord("10010", null, false);
		RecordActivity.appendRecord(null, "北京", false);
		RecordActivity.appendRecord(null, "5人标记为 骚扰电话", false);
		RecordActivity log = Robolectric.buildActivity(RecordActivity.class).setup().get();
		waitLoaded(log);
		assertEquals(2, log.records.size());
		assertEquals("北京\n5人标记为 骚扰电话", log.records.get(0).description);
		assertNull(log.records.get(1).description);
		// The first Back closes the row dialog without finishing the screen, and the second Back
		// finishes it.
		log.listView.performItemClick(null, 0, 0);
		log.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(log.dialogHelper.panel.isShown() || log.isFinishing());
		log.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(log.isFinishing());

		File file = new File(QueryActivity.storageDir + "com.da.telmelia");
		FileOutputStream out = new FileOutputStream(file, true);
		// Pads the log with 21000 zero bytes. A further description line still grows the file, but
		// the next numbered record restarts it, leaving under 30 bytes.
		out.write(new byte[21000]);
		out.close();
		RecordActivity.appendRecord(null, "北京", false);
		assertTrue(file.length() > 21000);
		RecordActivity.appendRecord("10010", null, false);
		assertTrue(file.length() < 30);
	}

	@Test
	public void noteStyleDefaultsAndPanelRules() {
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		TextView preview = set.previewView;
		assertEquals("广东.广州", preview.getText().toString());
		assertEquals(255, preview.getBackground().getAlpha());
		assertEquals(SetActivity.textColors[0], preview.getCurrentTextColor());
		assertTrue(preview.getPaint().isFakeBoldText());
		assertEquals(0xffffff00, ((TextView) set.findViewById(R.id.top_btn)).getCurrentTextColor());
		press(set, R.id.btn_set_alpha);
		assertEquals("不透明  √", ((TextView) set.tipPopup.rows.getChildAt(0)).getText().toString());
		set.tipPopup.panel.getChildAt(0).performClick();
		assertFalse(set.tipPopup.panel.isShown());
		press(set, R.id.btn_set_size);
		set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(set.tipPopup.panel.isShown() || set.isFinishing());
		set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(set.isFinishing());
	}

	private static void waitLoaded(RecordActivity log) throws InterruptedException {
		// The wait continues while the empty view's text begins with 导入 (the loading text), for at
		// most 1000 rounds of 10 ms.
		for (int i = 0; i < 1000 && log.emptyView.getText().toString().startsWith("导入"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
