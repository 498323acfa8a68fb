/*
 * Receives tipPopup picks after dismissing it. Request 0 sets alphaIndex, and any other id sets
 * textSizeIndex. Settings are then saved and the preview restyled with the new value.
 */
package com.telmelia;

final class SetValueListener implements ValuePickListener {
    final SetActivity activity;

    SetValueListener(SetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onValueChanged(int requestId, int value) {
        this.activity.tipPopup.dismiss(true);
        if (requestId == 0) {
            this.activity.alphaIndex = value;
        } else {
            this.activity.textSizeIndex = value;
        }
        this.activity.saveSettings();
        SetActivity.applyNoteStyle(this.activity.previewView, null, this.activity.getApplicationContext());
    }
}
