package com.telmelia;

import android.view.View;

final class TryBackClickListener implements View.OnClickListener {
    final TryActivity activity;

    TryBackClickListener(TryActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.finish();
    }
}
