package com.telmelia;

final class SetValueListener implements ValuePickListener {
    final SetActivity activity;

    SetValueListener(SetActivity activity) {
        this.activity = activity;
    }

    @Override // com.telmelia.ValuePickListener
    public final void onValueChanged(int i, int i2) {
        this.activity.tipPopup.dismiss(true);
        if (i == 0) {
            this.activity.alphaIndex = i2;
        } else {
            this.activity.textSizeIndex = i2;
        }
        this.activity.saveSettings();
        SetActivity.applyNoteStyle(this.activity.previewView, null, this.activity.getApplicationContext());
    }
}
