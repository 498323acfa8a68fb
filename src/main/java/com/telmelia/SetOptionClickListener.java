/*
 * Dispatches SetActivity's option buttons by view id. Bold and the yidong switch flip a field,
 * save and restyle the preview. Alpha and size open tipPopup with request ids 0 and 1 and the
 * current index preselected, and SetValueListener maps those ids back to the fields.
 */
package com.telmelia;

import android.view.View;

final class SetOptionClickListener implements View.OnClickListener {
    final SetActivity activity;

    SetOptionClickListener(SetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_btn:
                this.activity.needBold = !this.activity.needBold;
                this.activity.saveSettings();
                this.activity.updateBoldButton();
                SetActivity.applyNoteStyle(this.activity.previewView, null, this.activity.getApplicationContext());
                // Bold affects every grid cell as well, so the adapter is told to rebind them all.
                this.activity.adapter.notifyDataSetChanged();
                return;
            case R.id.btn_set_yidong:
                this.activity.showYidong = !this.activity.showYidong;
                this.activity.saveSettings();
                SetActivity.applyNoteStyle(this.activity.previewView, null, this.activity.getApplicationContext());
                return;
            case R.id.btn_set_alpha:
                this.activity.tipPopup.show(0, "提示框透明度", SetActivity.alphaLabels, this.activity.alphaIndex);
                return;
            case R.id.btn_set_size:
                this.activity.tipPopup.show(1, "字体大小", SetActivity.sizeLabels, this.activity.textSizeIndex);
                return;
            default:
                return;
        }
    }
}
