/*
 * Robolectric tests for the online features, run against a stub server whose availability serverUp
 * checks on local port 80. They cover the online place and mark lookups on the query screen, the
 * incoming-call lookup in CallService, and the membership contact. They also cover the help and
 * more-apps lists and the apk and font downloads. This work runs on background threads, so each
 * test polls with until and detects completion when a task field becomes null or a thread ends.
 */
package com.telmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Idles the main looper between 10 ms sleeps and fails after 1000 rounds. It idles once more
	 * after success, so results the background work posted to the looper are applied before the
	 * assertions.
	 */
	private static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	private QueryActivity query(String number) {
		return Robolectric.buildActivity(QueryActivity.class, new Intent(app, QueryActivity.class).putExtra("queryNumber", number)).setup().get();
	}

	private static String text(TextView v) {
		return v.getText().toString();
	}

	/**
	 * Any failure to connect counts as the server being down.
	 */
	private static boolean serverUp() {
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void onlineLocationIsShownSavedAndFoundLocallyNext() throws Exception {
		// Removing the saved 139 file forces the lookup to go online.
		new File(QueryActivity.storageDir + "139").delete();
		QueryActivity a = query("1391234");
		a.findViewById(R.id.number_online).performClick();
		assertEquals("在线查询中...", text(a.noteView));
		until(() -> a.onlineTask.worker == null);
		// The online result ends with a newline and the note says the place was saved. A new
		// screen then finds the same prefix locally.
		assertEquals("1391234\n广东.深圳 移动\n", text(a.resultView));
		assertEquals("已保存归属地，点击结果可复制", text(a.noteView));
		QueryActivity next = query("1391234");
		next.findViewById(R.id.number_query).performClick();
		assertEquals("1391234\n广东.深圳 移动", text(next.resultView));
	}

	@Test
	public void markQueryShowsNumberPlaceCompanyAndMark() throws Exception {
		QueryActivity a = query("13800138000");
		a.findViewById(R.id.number_get_mark).performClick();
		assertEquals("在线查询标记信息中...", text(a.noteView));
		until(() -> a.markTask.task == null);
		// A mark result adds a company line and a mark line with the count. When the server sends
		// no count, the mark line has no number, as the second query shows.
		assertEquals("13800138000\n广东.广州 移动\n广州市金贵日用品厂\n已有123人标记为骚扰电话", text(a.resultView));
		QueryActivity noCount = query("17712345678");
		noCount.findViewById(R.id.number_get_mark).performClick();
		until(() -> noCount.markTask.task == null);
		assertEquals("17712345678\n四川.成都 电信\n已有人标记为房产中介", text(noCount.resultView));
	}

	@Test
	public void numberUnknownToTheServerHasNoData() throws Exception {
		QueryActivity a = query("15000000000");
		a.findViewById(R.id.number_get_mark).performClick();
		until(() -> a.markTask.task == null);
		// For an unknown number, the result shows the seven-digit prefix with the unknown-place
		// text, and both query kinds report no server data.
		assertEquals("1500000\n未知归属地", text(a.resultView));
		assertEquals("查询不到，服务器暂无数据", text(a.noteView));
		a.findViewById(R.id.number_online).performClick();
		assertEquals("在线查询中...", text(a.noteView));
		until(() -> a.onlineTask.worker == null);
		assertEquals("查询不到，服务器暂无数据", text(a.noteView));
	}

	@Test
	public void unreachableServerIsANetworkFailure() throws Exception {
		// Asks the stub to stop answering for two seconds, then waits until its port refuses
		// connections. The finally block waits for it to return, so later tests still reach it.
		new URL("http://files.example/stub/offline?seconds=2").openStream().close();
		try {
			until(() -> !serverUp());
			QueryActivity a = query("15000000000");
			a.findViewById(R.id.number_online).performClick();
			until(() -> a.onlineTask.worker == null);
			assertEquals("1500000\n未知归属地", text(a.resultView));
			// A refused connection is reported as a network failure, and the help list shows its
			// own failure text.
			assertEquals("网络连接失败", text(a.noteView));
			SelfHelpActivity help = Robolectric.buildActivity(SelfHelpActivity.class).setup().get();
			until(() -> !text(help.emptyView).equals("获取中..."));
			assertEquals("列表获取失败，请检查网络", text(help.emptyView));
		} finally {
			until(OnlineTest::serverUp);
		}
	}

	@Test
	public void unknownCallerIsLookedUpOnlineSavedLoggedAndMarked() throws Exception {
		new File(QueryActivity.storageDir + "139").delete();
		new File(QueryActivity.storageDir + "com.da.telmelia").delete();
		// Cleared so VipOverlay does not keep preferences from an earlier test.
		VipOverlay.prefs = null;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showYidong", true).commit();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13912345678"));
		shadowOf(Looper.getMainLooper()).idle();
		CallService s = Robolectric.buildService(CallService.class).create().get();
		// The service is built directly and given the started intent through onStart.
		s.onStart(shadowOf(app).getNextStartedService(), 1);
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// While the lookups run, the box shows an online-query text.
		assertEquals("在线查询中", text((TextView) wm.getViews().get(0)));
		// Both the place lookup and the mark lookup must finish. Afterwards the box shows place
		// and carrier, and a second view shows the mark.
		until(() -> s.numberQuery.worker == null && s.markQuery.task == null);
		List<View> views = wm.getViews();
		assertEquals("广东.深圳 移动", text((TextView) views.get(0)));
		assertEquals("45人标记为 保险理财", text((TextView) views.get(1)));
		// The place found online is saved under the prefix 1391234, and the log holds both lines,
		// each ending in a dash.
		assertEquals("广东.深圳", NumberLocator.getInstance(app).lookup("1391234", true, false));
		String log = new String(Files.readAllBytes(new File(QueryActivity.storageDir + "com.da.telmelia").toPath()));
		assertTrue(log, log.matches("1,\\d+,13912345678,.*") && log.contains("广东.深圳 移动-") && log.contains("45人标记为 保险理财-"));
	}

	@Test
	public void membershipPageShowsTheContactFromTheServer() throws Exception {
		VipOverlay.release();
		VipOverlay.prefs = null;
		// A freeTime 25 hours back ends the trial, so show opens the restriction overlay.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("freeTime", System.currentTimeMillis() - 25 * 3600000L).commit();
		VipOverlay.show(Robolectric.buildActivity(QueryActivity.class).setup().get());
		// instance is private, so the shown overlay is read through reflection.
		Field f = VipOverlay.class.getDeclaredField("instance");
		f.setAccessible(true);
		VipOverlay o = (VipOverlay) f.get(null);
		((ViewGroup) o.membershipPanel.getChildAt(2)).getChildAt(1).performClick();
		// The contact details and the price of 15 come from the server. The restriction text then
		// includes the price.
		until(() -> o.price == 15);
		assertTrue(o.shown);
		assertEquals("QQ：12345678", text(o.qqText));
		assertEquals("微信：kefu_wx", text(o.wechatText));
		assertTrue(text(o.restrictionText).contains("（15元）"));
		// Released so the overlay does not stay shown for later tests.
		VipOverlay.release();
		VipOverlay.prefs = null;
	}

	@Test
	public void helpListOpensTheEntryUrl() throws Exception {
		SelfHelpActivity a = Robolectric.buildActivity(SelfHelpActivity.class).setup().get();
		// The list has two entries, and clicking one opens its link with ACTION_VIEW.
		until(() -> a.listView.getChildCount() == 2);
		View row = a.listView.getChildAt(1);
		assertEquals("如何设置自启动", text(((SelfHelpHolder) row.getTag()).label));
		a.listView.performItemClick(row, 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://files.example/help/autostart.html", open.getDataString());
	}

	@Test
	public void moreAppsCacheIconsDownloadCancelInstallAndClear() throws Exception {
		// Empties the app directory and both icon caches, so the first screen must download every
		// icon.
		for (File f : new File(AppUtils.appDir).listFiles() == null ? new File[0] : new File(AppUtils.appDir).listFiles())
			f.delete();
		SelfAppActivity.memoryCache.clear();
		SelfAppActivity.softCache.clear();
		SelfAppActivity a = Robolectric.buildActivity(SelfAppActivity.class).setup().get();
		until(() -> a.listView.getChildCount() == 2 && a.pendingImages.isEmpty());
		// Icons are stored as package_version.img in AppUtils.appDir.
		File icon = new File(AppUtils.appDir + "com.example.clock_1.img");
		assertNotNull(((AppViewHolder) a.listView.getChildAt(1).getTag()).imageView.getDrawable());
		icon.setLastModified(1000000L);
		// Only the memory cache is cleared. The second screen must load the icon from disk without
		// downloading, leaving the file's modified time unchanged, and must put it back into the
		// memory cache.
		SelfAppActivity.memoryCache.clear();
		SelfAppActivity b = Robolectric.buildActivity(SelfAppActivity.class).setup().get();
		until(() -> b.listView.getChildCount() == 2);
		assertTrue(b.pendingImages.isEmpty() && b.imageThread == null);
		assertNotNull(((AppViewHolder) b.listView.getChildAt(1).getTag()).imageView.getDrawable());
		assertEquals(1000000L, icon.lastModified());
		assertTrue(SelfAppActivity.memoryCache.containsKey("com.example.clock_1.img"));

		File apk = new File(AppUtils.appDir + "com.example.notes_3.apk");
		a.listView.performItemClick(a.listView.getChildAt(0), 0, 0);
		assertEquals("下载安装 com.example.notes，点击开始", text(a.progressText));
		// The first click starts apkThread and the second cancels it. The progress view is then
		// hidden, and no install is started and no file is left.
		a.progressText.performClick();
		FileDownloadThread t = a.apkThread;
		a.progressText.performClick();
		assertEquals(View.GONE, a.progressView.getVisibility());
		until(() -> !t.isAlive());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(apk.exists());
		a.listView.performItemClick(a.listView.getChildAt(0), 0, 0);
		a.progressText.performClick();
		// A completed download leaves the progress text at 99% and starts an install intent with
		// the package-archive type and a file URI to the apk.
		until(() -> a.apkThread == null);
		assertEquals("已下载 99%，点击取消", text(a.progressText));
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk, install.getDataString());
		assertEquals(65150, apk.length());

		// The top button deletes every file in the app directory.
		a.findViewById(R.id.top_btn).performClick();
		assertEquals(0, new File(AppUtils.appDir).listFiles().length);

		// a server whose connection queue is full never answers the connect
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The backlog is 1, so connections are queued until one times out after 300 ms. A
			// download to that port then cannot connect and must give up within 15 seconds with a
			// failure toast.
			List<Socket> queued = new ArrayList<Socket>();
			try {
				while (true) {
					queued.add(new Socket());
					queued.get(queued.size() - 1).connect(stalled.getLocalSocketAddress(), 300);
				}
			} catch (SocketTimeoutException full) {
			}
			FileDownloadThread stuck = new FileDownloadThread(a, 0, "http://localhost:" + stalled.getLocalPort() + "/notes.apk", "notes.apk", false);
			stuck.join(15000);
			assertFalse(stuck.isAlive());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("安装包下载失败", ShadowToast.getTextOfLatestToast());
			// Frees the queued connections before the server socket closes.
			for (Socket s : queued)
				s.close();
		}
	}

	@Test
	public void fontDownloadsWithProgressAndCancels() throws Exception {
		// Deleting the font forces a fresh download. done records whether the completion callback
		// ran.
		File font = new File(BaseApplication.fontDir + "meng.ttf");
		font.delete();
		boolean[] done = {false};
		DownloadOverlay overlay = new DownloadOverlay();
		overlay.show(Robolectric.buildActivity(QueryActivity.class).setup().get(), () -> done[0] = true);
		overlay.showPreview();
		overlay.statusText.performClick();
		// The first progress text has no colon, while later updates use the colon form that the
		// pattern below expects.
		assertEquals("已下载0%，点击取消", text(overlay.statusText));
		until(() -> text(overlay.statusText).matches("已下载：[1-9]\\d?%，点击取消"));
		// Kept before the cancel click so the test can wait for this same thread to end.
		DownloadThread t = overlay.downloader.thread;
		overlay.statusText.performClick();
		until(() -> !t.isAlive());
		assertEquals("已取消", ShadowToast.getTextOfLatestToast());
		// Cancelling shows a toast, leaves no font file and never runs the callback.
		assertFalse(font.exists() || done[0]);

		overlay.showPreview();
		overlay.statusText.performClick();
		// The second attempt runs to the end. It writes the whole file, runs the callback and
		// hides the container.
		until(() -> !overlay.downloader.isRunning());
		assertEquals(343140, font.length());
		assertTrue(done[0]);
		assertEquals(View.GONE, overlay.container.getVisibility());
	}
}
