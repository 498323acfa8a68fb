package com.telmelia;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    final VipOverlay activity;

    ActionClickListener(VipOverlay overlay) {
        this.activity = overlay;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        VipOverlay.showContent(this.activity);
    }
}
