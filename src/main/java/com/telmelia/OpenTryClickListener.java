/*
 * Click listener that opens TryActivity from StartActivity, building the intent with the
 * application context and starting it through the activity.
 */
package com.telmelia;

import android.content.Intent;
import android.view.View;

final class OpenTryClickListener implements View.OnClickListener {
    final StartActivity activity;

    OpenTryClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivity(new Intent(this.activity.getApplicationContext(), TryActivity.class));
    }
}
