/*
 * Routes taps on StartActivity's settings rows by view id. Toggle rows flip a boolean on the
 * activity, call savePrefs, then refresh that row's check display. That order keeps the stored and
 * shown state equal to the flipped field. The other rows open another screen or a popup, and
 * unknown ids do nothing.
 */
package com.telmelia;

import android.content.Intent;
import android.view.View;

final class MenuClickListener implements View.OnClickListener {
    final StartActivity activity;

    MenuClickListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_item0:
                this.activity.startActivity(new Intent(this.activity.getApplicationContext(), AboutActivity.class));
                return;
            case R.id.set_item1:
                this.activity.showOpen = !this.activity.showOpen;
                this.activity.savePrefs();
                this.activity.updateShowOpenCheck();
                return;
            case R.id.set_item2:
                this.activity.topShow = !this.activity.topShow;
                this.activity.savePrefs();
                this.activity.updateTopShowCheck();
                // Only turning the top display on shows the notice dialog; turning it off just
                // saves.
                if (this.activity.topShow) {
                    this.activity.showNoticeDialog();
                    return;
                }
                return;
            case R.id.set_item4:
                this.activity.startActivity(new Intent(this.activity.getApplicationContext(), SetActivity.class));
                return;
            // Turning the font option off is immediate. Turning it on happens directly only when
            // the font file exists or the font is already loaded. Otherwise the download overlay's
            // preview is shown and useFont stays false until ConfirmListener sets it when the
            // download completes.
            case R.id.set_item5:
                if (this.activity.useFont) {
                    this.activity.useFont = false;
                    this.activity.savePrefs();
                    this.activity.updateUseFontCheck();
                    return;
                } else if (!BaseApplication.hasFontFile() && !BaseApplication.isFontLoaded()) {
                    this.activity.downloadOverlay.showPreview();
                    return;
                } else {
                    this.activity.useFont = true;
                    this.activity.savePrefs();
                    this.activity.updateUseFontCheck();
                    return;
                }
            case R.id.set_item6:
                this.activity.getMark = !this.activity.getMark;
                this.activity.savePrefs();
                this.activity.updateGetMarkCheck();
                return;
            case R.id.set_item7:
                this.activity.shanIncome = !this.activity.shanIncome;
                this.activity.savePrefs();
                this.activity.updateShanIncomeCheck();
                return;
            case R.id.set_item8:
                // Opens the mode picker with request id 0 and the current shanMode preselected.
                // OptionValueListener receives the choice under that same id and applies it only
                // then.
                this.activity.confirmPanel.show(0, "闪烁规则", StartActivity.shanModeLabels, this.activity.shanMode);
                return;
            case R.id.set_item9:
                // Passes the four current timing values so the popup starts from them.
                // ColorSaveListener stores whatever is confirmed and forces mode 3.
                this.activity.queryInputPopup.show(this.activity.shanOpenTime, this.activity.shanCloseTime, this.activity.shanCaoTime, this.activity.shanStopTime);
                return;
            case R.id.set_item10:
                this.activity.onlyLock = !this.activity.onlyLock;
                this.activity.savePrefs();
                this.activity.updateOnlyLockCheck();
                return;
            case R.id.set_item11:
                this.activity.onlyNightShan = !this.activity.onlyNightShan;
                this.activity.savePrefs();
                this.activity.updateOnlyNightCheck();
                return;
            case R.id.set_item12:
                this.activity.startActivity(new Intent(this.activity.getApplicationContext(), QueryActivity.class));
                return;
            case R.id.set_item13:
                this.activity.startActivity(new Intent(this.activity.getApplicationContext(), RecordActivity.class));
                return;
            case R.id.set_item14:
                this.activity.startActivity(new Intent(this.activity.getApplicationContext(), MoreActivity.class));
                return;
            case R.id.set_item15:
                this.activity.shanOutgo = !this.activity.shanOutgo;
                this.activity.savePrefs();
                this.activity.updateOutgoCheck();
                return;
            default:
                return;
        }
    }
}
