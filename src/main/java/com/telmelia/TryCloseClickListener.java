/*
 * Click listener that closes TryActivity by calling finish on it, whichever view was tapped.
 */
package com.telmelia;

import android.view.View;

final class TryCloseClickListener implements View.OnClickListener {
    final TryActivity activity;

    TryCloseClickListener(TryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
