/*
 * View holder kept in a grid cell's tag, caching its preview and swatch text views.
 */
package com.telmelia;

import android.widget.TextView;

final class PreviewHolder {
    TextView colorBox;
    TextView preview;
    final SetActivity activity;

    PreviewHolder(SetActivity setActivity) {
        this.activity = setActivity;
    }
}
