/*
 * Holds app-wide state: the default SharedPreferences, assigned in onCreate, and a custom typeface
 * loaded lazily from a fixed folder on external storage. loadFont returns null while the "useFont"
 * pref is off. Otherwise it caches the first typeface it creates and, while the file is missing,
 * tries again on each call.
 */
package com.telmelia;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

public class BaseApplication  extends Application {
	/**
	 * Null until onCreate runs; loadFont reads it without a check.
	 */
	static SharedPreferences prefs;
	final static String fontDir = Environment.getExternalStorageDirectory() + "/.萌萌字体/";
	private static Typeface fontTypeface = null;
	
	public static boolean hasFontFile() {
		return new File(fontDir + "meng.ttf").exists();
	}
	
	public static boolean isFontLoaded() {
		return fontTypeface != null;
	}
	
	public static Typeface loadFont() {
		if (prefs.getBoolean("useFont", false)) {
			if (fontTypeface == null) 
				try {
					File fontDirFile = new File(fontDir);
					// The folder is created even if no font exists yet. Any failure here or in
					// createFromFile is caught, and the cached value, possibly null, is returned.
					if (!fontDirFile.exists())
						fontDirFile.mkdirs();
					File fontFile = new File(fontDir + "meng.ttf");
					if (fontFile.exists())	 
						fontTypeface = Typeface.createFromFile(fontFile);
				} catch (Exception e) {}
			return fontTypeface;
		} else
			return null;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
