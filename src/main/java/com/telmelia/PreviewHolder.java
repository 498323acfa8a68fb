package com.telmelia;

import android.widget.TextView;

final class PreviewHolder {
    TextView colorBox;
    TextView preview;
    final SetActivity activity;

    private PreviewHolder(SetActivity setActivity) {
        this.activity = setActivity;
    }

    PreviewHolder(SetActivity setActivity, byte b) {
        this(setActivity);
    }
}
