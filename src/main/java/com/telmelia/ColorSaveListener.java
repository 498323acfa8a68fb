/*
 * Stores the four timing values confirmed in StartActivity's input popup, persists them and shows
 * a saved toast.
 */
package com.telmelia;

final class ColorSaveListener implements ValuesCallback {
    final StartActivity activity;

    ColorSaveListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValuesConfirmed(int brightTime, int darkTime, int flashCount, int pauseTime) {
        // Custom timings belong to mode 3, so the mode is switched and its label refreshed before
        // the fields are set. The single savePrefs call below then stores mode and timings
        // together.
        if (this.activity.shanMode != 3) {
            this.activity.shanMode = 3;
            this.activity.updateShanModeText();
        }
        this.activity.shanOpenTime = brightTime;
        this.activity.shanCloseTime = darkTime;
        this.activity.shanCaoTime = flashCount;
        this.activity.shanStopTime = pauseTime;
        this.activity.savePrefs();
        AppUtils.showToast(this.activity.getApplicationContext(), "已保存");
    }
}
