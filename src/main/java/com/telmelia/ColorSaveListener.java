package com.telmelia;

final class ColorSaveListener implements ValuesCallback {
    final StartActivity activity;

    ColorSaveListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override // com.telmelia.ValuesCallback
    public final void onValuesConfirmed(int i, int i2, int i3, int i4) {
        if (this.activity.shanMode != 3) {
            this.activity.shanMode = 3;
            this.activity.updateShanModeText();
        }
        this.activity.shanOpenTime = i;
        this.activity.shanCloseTime = i2;
        this.activity.shanCaoTime = i3;
        this.activity.shanStopTime = i4;
        this.activity.savePrefs();
        AppUtils.showToast(this.activity.getApplicationContext(), "已保存");
    }
}
