/*
 * Download completion callback that turns the font option on in StartActivity, persists it, then
 * refreshes the font check display.
 */
package com.telmelia;

final class ConfirmListener implements DownloadCallback {
    final StartActivity activity;

    ConfirmListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete() {
        this.activity.useFont = true;
        this.activity.savePrefs();
        this.activity.updateUseFontCheck();
    }
}
