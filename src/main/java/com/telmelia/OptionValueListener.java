package com.telmelia;

final class OptionValueListener implements ValuePickListener {
    final StartActivity activity;

    OptionValueListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override // com.telmelia.ValuePickListener
    public final void onValueChanged(int i, int i2) {
        this.activity.confirmPanel.dismiss(true);
        if (i == 0) {
            this.activity.shanMode = i2;
            this.activity.updateShanModeText();
        }
        this.activity.savePrefs();
    }
}
