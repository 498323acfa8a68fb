/*
 * Access-ordered bitmap map: once its size exceeds SelfAppActivity.maxCacheSize, the least
 * recently used entry is moved into softCache as a SoftReference and dropped from this map.
 */
package com.telmelia;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class BitmapLruCache extends LinkedHashMap<String, Bitmap> {
	BitmapLruCache(int initialCapacity) {
		super(initialCapacity, 0.75f, true);
	}

	@Override
	protected final boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
		if(this.size() > SelfAppActivity.maxCacheSize) {
			SelfAppActivity.softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
			return true;
		}
		return false;
	}
};
