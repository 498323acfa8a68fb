/*
 * Grid tap handler that makes the tapped position the selected background, saves settings and
 * restyles the preview view. Tapping the position already selected does nothing, which skips a
 * needless save and restyle.
 */
package com.telmelia;

import android.view.View;
import android.widget.AdapterView;

final class SetItemClickListener implements AdapterView.OnItemClickListener {
    final SetActivity activity;

    SetItemClickListener(SetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.activity.bgIndex != position) {
            this.activity.bgIndex = position;
            this.activity.saveSettings();
            SetActivity.applyNoteStyle(this.activity.previewView, null, this.activity.getApplicationContext());
        }
    }
}
