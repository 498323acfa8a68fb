/*
 * State of one grid entry: its background, null until the loader fills it, and its text colour.
 */
package com.telmelia;

import android.graphics.drawable.Drawable;

final class PreviewItem {
    Drawable background;
    int textColor;
    final SetActivity activity;

    PreviewItem(SetActivity setActivity) {
        this.activity = setActivity;
    }
}
