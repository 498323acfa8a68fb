/*
 * onCreate wires the views and starts the list fetch. The list, icon and apk threads report back
 * through SelfAppHandler, and onDestroy cancels all three. The bitmap caches are static, so icons
 * survive between openings of the screen, and selectedIndex and progress supply the text of the
 * download bar.
 */
package com.telmelia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * More apps: the list comes from the files server, icons are downloaded once into installDir and
 * kept in a memory cache (the newest maxCacheSize bitmaps, older ones as soft references). A tap
 * on an app not installed offers its apk; the bar at the bottom starts or cancels the download.
 */
public class SelfAppActivity extends BaseActivity {
	static final int maxCacheSize = 20;
	/**
	 * Shared by all instances; an entry is removed when it is moved back into memoryCache.
	 */
	static final HashMap<String, SoftReference<Bitmap>> softCache = new HashMap<String, SoftReference<Bitmap>>();
	static final BitmapLruCache memoryCache = new BitmapLruCache(maxCacheSize);
	final String installDir = AppUtils.appDir;
	List<AppInfo> appList = new ArrayList<AppInfo>();
	List<Integer> pendingImages = new ArrayList<Integer>();
	AppListAdapter appAdapter;
	TextView emptyView;
	GridView listView;
	LinearLayout progressView;
	TextView progressText;
	/**
	 * Built during construction on the main thread, so messages from the worker threads are
	 * handled there.
	 */
	Handler handler = new SelfAppHandler(this);
	AppListFetchThread listFetchThread;
	FileDownloadThread imageThread;
	FileDownloadThread apkThread;
	int selectedIndex;
	int progress;
	/** 0 while the download is offered, 1 while it runs. */
	int downloadState;
	int iconSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_app);
		setupTopBar();
		TextView tv = (TextView) findViewById(R.id.top_text);
		tv.setText("更多应用");
		findViewById(R.id.btnBack).setOnClickListener(new AppCloseClickListener(this));
		tv = (TextView) findViewById(R.id.top_btn);
		tv.setVisibility(View.VISIBLE);
		tv.setText("清理缓存");
		tv.setOnClickListener(new ClearCacheClickListener(this));
		// Icon side in pixels from 72 dp, for example 216 at density 3.
		iconSize = (int) (72 * getResources().getDisplayMetrics().density);

		progressView = (LinearLayout) findViewById(R.id.app_progress);
		progressText = (TextView) findViewById(R.id.app_progress_text);
		progressText.setOnClickListener(new DownloadClickListener(this));
		emptyView = (TextView) findViewById(R.id.list_note);
		emptyView.setText("获取中...");
		listView = (GridView) findViewById(R.id.list_view);
		listView.setEmptyView(emptyView);
		appAdapter = new AppListAdapter(this);
		listView.setAdapter(appAdapter);
		listView.setOnItemClickListener(new AppItemClickListener(this));
		listFetchThread = new AppListFetchThread(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listFetchThread != null)
			listFetchThread.cancelled = true;
		if (imageThread != null)
			imageThread.cancelled = true;
		if (apkThread != null)
			apkThread.cancelled = true;
		// Drops queued messages so none reaches this destroyed screen; the threads themselves only
		// see the cancelled flag.
		handler.removeCallbacksAndMessages(null);
	}

	final Bitmap loadCachedBitmap(String cacheKey) {
		Bitmap bitmap = memoryCache.get(cacheKey);
		if (bitmap == null) {
			// A live soft entry moves back into the memory cache, and a cleared one is simply
			// dropped.
			SoftReference<Bitmap> ref = softCache.remove(cacheKey);
			if (ref != null && (bitmap = ref.get()) != null)
				memoryCache.put(cacheKey, bitmap);
		}
		return bitmap;
	}

	/**
	 * Loads an icon downloaded before from installDir into the memory cache.
	 */
	final boolean ensureImageCached(String cacheKey) {
		Bitmap bitmap = BitmapFactory.decodeFile(installDir + cacheKey);
		// Returns false when the file is missing or cannot be decoded.
		if (bitmap == null)
			return false;
		memoryCache.put(cacheKey, bitmap);
		return true;
	}

	/**
	 * A cell without its icon yet keeps a grey square of the icon's size.
	 */
	final void applyBitmap(Bitmap bitmap, AppViewHolder holder) {
		holder.imageView.setMinimumHeight(iconSize);
		holder.imageView.setBackgroundColor(bitmap == null ? 0x22000000 : 0);
	}

	final int getInstalledVersion(String packageName) {
		try {
			return getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			// -1 means the package is not installed or the lookup failed.
			return -1;
		}
	}

	final void setDialogMode(int mode) {
		downloadState = mode;
		progressView.setVisibility(View.VISIBLE);
		// Mode 0 needs selectedIndex to be a valid index into appList.
		if (mode == 0)
			progressText.setText("下载安装 " + appList.get(selectedIndex).packageName + "，点击开始");
		else
			progressText.setText("已下载 " + progress + "%，点击取消");
	}
}
