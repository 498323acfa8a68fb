/*
 * Shows the about screen: it sets up the shared top bar, opens a slide panel, decodes an icon and
 * sizes it from the screen height, and fits the about text to the screen width. It also wires a
 * back button and four option rows to listeners, and shows a version line when a package lookup
 * succeeds. The activity owns the icon bitmap and recycles it in onDestroy. The back key is routed
 * through the panel before the activity finishes.
 */
package com.telmelia;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

public class AboutActivity extends BaseActivity  {
	
	/**
	 * Only key-down is acted on; the key-up of back returns true, so it never reaches the default
	 * handler. Back closes the about panel if it is showing, otherwise finishes.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (aboutPanel.panel.isShown())
					aboutPanel.hide();
				else
					finish();
				break;
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return true;
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Shown in onCreate; dispatchKeyEvent checks its panel view to decide whether back closes the
	 * panel or finishes the activity.
	 */
	SlidePanel aboutPanel = new SlidePanel();
	ImageView iconView;
	/**
	 * Owned by this activity until onDestroy recycles it.
	 */
	Bitmap iconBitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about);
		// Must run after setContentView, because setupTopBar looks up the top layout inside the
		// content view.
		setupTopBar();
		TextView titleText = (TextView)findViewById(R.id.top_text);
		titleText.setText("关于软件");
		
		ImageView btnBack = (ImageView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new BackClickListener2(this));

		aboutPanel.show(this);
		// Read as a classpath resource from the package rather than through Resources, and decoded
		// with null options, so no density scaling is applied.
		InputStream iconStream = getClass().getResourceAsStream("/res/drawable-xxhdpi/icon.png");
		iconBitmap = BitmapFactory.decodeStream(iconStream, null, null);
		try {
			// Close errors are ignored, since decoding has already finished.
			iconStream.close();
		} catch (Exception e) {
		}
		iconView = (ImageView)findViewById(R.id.iconAbout);
		iconView.setImageBitmap(iconBitmap);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The icon is a square sized from the screen height, e.g. 1920 px tall gives 0.116 × 1920
		// = 222.72, so 222 px per side.
		int iconSize = (int)(dm.heightPixels * 0.116f);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)iconView.getLayoutParams();
		layoutParams.width = layoutParams.height = iconSize;
		iconView.setLayoutParams(layoutParams);
		
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		float density = getResources().getDisplayMetrics().density;
		TextView aboutText = (TextView)findViewById(R.id.about_text);
		// Each character gets an equal share of the width left after 24 dp of margin, so the text
		// fits on one line, e.g. 1080 px wide, density 3 and 20 characters give (1080 − 72) / 20 =
		// 50.4, so 50 px.
		int textSize = (int)((screenWidth - density * 24) / aboutText.getText().length());
		aboutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		LinearLayout btn1 = (LinearLayout)findViewById(R.id.about_btn1);
		btn1.setOnClickListener(new AboutOption1Listener(this));
		LinearLayout btn2 = (LinearLayout)findViewById(R.id.about_btn2);
		btn2.setOnClickListener(new AboutOption2Listener(this));
		LinearLayout btn3 = (LinearLayout)findViewById(R.id.about_btn3);
		btn3.setOnClickListener(new AboutOption3Listener(this));
		LinearLayout btn4 = (LinearLayout)findViewById(R.id.about_btn4);
		btn4.setOnClickListener(new AboutOption4Listener(this));
		
		try {
		    TextView verText = (TextView)findViewById(R.id.about_ver);
		    // If the lookup throws, the catch leaves the version view as the layout defines it; it
		    // is made visible only after success.
		    PackageInfo pinfo = this.getPackageManager().getPackageInfo("com.da.telmelia", 0);
		    verText.setText("版本：V" + pinfo.versionName);
		    verText.setVisibility(View.VISIBLE);
		} catch (Exception e) {}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check makes a second call harmless. Clearing the view afterwards stops it from
		// holding the recycled bitmap.
		if (iconBitmap != null) {
			iconBitmap.recycle();
			iconBitmap = null;
			iconView.setImageBitmap(null);
		}
	}
}
