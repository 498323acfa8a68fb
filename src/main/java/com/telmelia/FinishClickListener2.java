/*
 * Click listener that closes SetActivity by calling finish on it, whichever view was tapped.
 */
package com.telmelia;

import android.view.View;

final class FinishClickListener2 implements View.OnClickListener {
    final SetActivity activity;

    FinishClickListener2(SetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
