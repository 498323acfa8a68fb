/*
 * Click listener that reveals the overlay's content by calling VipOverlay.showContent with the
 * overlay it was built with.
 */
package com.telmelia;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    final VipOverlay overlay;

    ActionClickListener(VipOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onClick(View view) {
        VipOverlay.showContent(this.overlay);
    }
}
