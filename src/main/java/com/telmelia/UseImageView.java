/*
 * Can be inflated from layout XML through its attribute constructor.
 */
package com.telmelia;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose bitmap can be freed when the screen goes away.
 */
public class UseImageView extends ImageView {
	public UseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final void releaseBitmap() {
		Drawable drawable = getDrawable();
		// The drawable is detached before recycling so the view never draws a recycled bitmap;
		// only bitmap drawables are recycled.
		setImageDrawable(null);
		if (drawable instanceof BitmapDrawable)
			((BitmapDrawable) drawable).getBitmap().recycle();
	}
}
