/*
 * Picker result handler for StartActivity. It dismisses the confirm panel, applies the value as
 * shanMode only for request id 0, refreshes the mode label, then always saves preferences.
 */
package com.telmelia;

final class OptionValueListener implements ValuePickListener {
    final StartActivity activity;

    OptionValueListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueChanged(int requestId, int value) {
        this.activity.confirmPanel.dismiss(true);
        if (requestId == 0) {
            this.activity.shanMode = value;
            this.activity.updateShanModeText();
        }
        this.activity.savePrefs();
    }
}
