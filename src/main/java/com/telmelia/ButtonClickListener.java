/*
 * Click listener that opens StartActivity's notice dialog on any tap of the view it is attached
 * to.
 */
package com.telmelia;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    final StartActivity activity;

    ButtonClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showNoticeDialog();
    }
}
