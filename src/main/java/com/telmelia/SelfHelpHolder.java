/*
 * View holder for SelfHelpActivity rows, holding one label text view.
 */
package com.telmelia;

import android.widget.TextView;

final class SelfHelpHolder {
    TextView label;
    final SelfHelpActivity activity;

    SelfHelpHolder(SelfHelpActivity activity) {
        this.activity = activity;
    }
}
