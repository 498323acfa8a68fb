package com.telmelia;

import android.widget.TextView;

final class SelfHelpHolder {
    TextView label;
    final SelfHelpActivity activity;

    private SelfHelpHolder(SelfHelpActivity activity) {
        this.activity = activity;
    }

    SelfHelpHolder(SelfHelpActivity activity, byte b) {
        this(activity);
    }
}
