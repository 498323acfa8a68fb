package com.telmelia;

import android.view.View;

final class TryCloseClickListener implements View.OnClickListener {
    final TryActivity activity;

    TryCloseClickListener(TryActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.finish();
    }
}
