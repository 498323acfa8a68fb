/*
 * Lays a full-screen dimmed layer over the activity content, holding a preview image and a
 * clickable status bar, and drives a Downloader whose progress reaches the UI through
 * DownloadHandler. show() must run first: it stores the context and callback and builds the views
 * hidden. showPreview() makes the layer visible and loads the picture, and hide() removes the
 * layer and frees the bitmap. Clicking the status bar starts or cancels the download, while
 * clicking the background dismisses the layer only when no download is running.
 */
package com.telmelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

public final class DownloadOverlay {
	/**
	 * Set by showPreview and recycled by hide; it is null while no preview is held.
	 */
	Bitmap previewBitmap;
	
	Context context;
	LinearLayout container;
	ImageView previewImage;
	TextView statusText;
	private Animation showAnimation;
	
	DownloadCallback callback;
	
	/**
	 * Created during construction, so it posts to the creating thread's Looper. It must stay
	 * declared above downloader, whose initializer reads it.
	 */
	private Handler handler = new DownloadHandler(this);
	Downloader downloader = new Downloader(handler);
	

	/** 创建视图 */
	@SuppressLint("InflateParams")
	final void show(Activity activity, DownloadCallback callback) {
		// The choose_show2 animation is replayed on each showPreview.
		showAnimation = AnimationUtils.loadAnimation(activity, R.anim.choose_show2);
		context = activity;
		this.callback = callback;
		
		GradientDrawable bg1 = new GradientDrawable();
		bg1.setShape(GradientDrawable.RECTANGLE);
		bg1.setColor(0xfff8f8f8);
		
		GradientDrawable bg2 = new GradientDrawable();
		bg2.setShape(GradientDrawable.RECTANGLE);
		bg2.setColor(0xffe8e8e8);
		
		final float scale = activity.getResources().getDisplayMetrics().density;
		container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		// Background taps go to OverlayDismissListener, which ignores them while a download runs.
		container.setOnClickListener(new OverlayDismissListener(this));
		container.setBackgroundColor(0xaa000000);
		container.setGravity(Gravity.CENTER);
		// Side padding is 30 dp converted to pixels; for example, a density of 3 gives 90 px.
		container.setPadding((int) (30 * scale), 0, (int) (30 * scale), 0);
		
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		previewImage = new ImageView(activity);
		// Setting a listener, even null, marks the view clickable, so taps on the image are
		// consumed and never reach the container's dismiss listener.
		previewImage.setOnClickListener(null);
		container.addView(previewImage, lp2);
		
		// StateListDrawable uses the first matching state set, so the empty set, which matches
		// everything, must be added last.
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, bg2);
		sld.addState(new int[] { android.R.attr.state_focused }, bg2);
		sld.addState(new int[] {  }, bg1);

		statusText = new TextView(activity);
		statusText.setGravity(Gravity.CENTER);
		statusText.setTextSize(16);
		statusText.setTextColor(0xff00bb00);
		statusText.setBackgroundDrawable(sld);
		statusText.setOnClickListener(new DownloadToggleListener(this));

		// The status bar is full width and 56 dp tall.
		container.addView(statusText, LinearLayout.LayoutParams.MATCH_PARENT, (int) (56 * scale));
		
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		parent.addView(container, lp);
		
		// The layer is built hidden and stays hidden until showPreview.
		container.setVisibility(View.GONE);
	}
	
	/** 隐藏 */
	final void hide() {
		// isShown requires this view and its ancestors to be visible, so repeated hide calls do
		// nothing.
		if (container.isShown()) {
			container.setVisibility(View.GONE);
			
			if (previewBitmap != null) {
				// recycle frees the pixel memory, and the image view's reference is cleared below
				// so it does not draw a recycled bitmap.
				previewBitmap.recycle();
				previewBitmap = null;
				
				previewImage.setImageBitmap(null);
			}
		}
	}
	
	/** 显示封面图 */
	@SuppressLint("SetTextI18n")
	final void showPreview() {
		container.setVisibility(View.VISIBLE);
		container.startAnimation(showAnimation);

		statusText.setText("点击下载，文件大小：1.8M");
		
		// Reads the image bytes from the package as a classpath resource rather than through
		// Resources.
		InputStream previewStream = getClass().getResourceAsStream("/res/drawable-xxhdpi/preview.jpg");
		previewBitmap = BitmapFactory.decodeStream(previewStream, null, null);
		try {
			previewStream.close();
		} catch (Exception e) {
		}
		previewImage.setImageBitmap(previewBitmap);
		
		final float density = context.getResources().getDisplayMetrics().density;
		
		// 60 dp equals the container's 30 dp padding on each side.
		float minusspace = 60 * density;	// 包括两边空白
		float screenwidth = context.getResources().getDisplayMetrics().widthPixels;
		float targetwidth = screenwidth - minusspace;
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
		// Keeps the aspect ratio at the width left after padding. For example, a 1080 px screen at
		// density 3 gives 900; a 1200x800 bitmap then gets 800 / (1200 / 900) = 600 px height.
		lp.height = (int) (previewBitmap.getHeight() / (previewBitmap.getWidth() / targetwidth));
		previewImage.setLayoutParams(lp);
	}
}
