package com.telmelia;

final class ChoiceListener implements ChoiceCallback {
    final StartActivity activity;

    ChoiceListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override // com.telmelia.ChoiceCallback
    public final void onSelected(int i) {
        this.activity.resultPopup.hide();
        if (i == 0) {
            StartActivity.openOverlaySettings(this.activity);
        }
    }
}
