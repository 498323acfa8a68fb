/*
 * Choice callback for StartActivity that always hides the result popup first and, only for choice
 * 0, opens the overlay settings.
 */
package com.telmelia;

final class ChoiceListener implements ChoiceCallback {
    final StartActivity activity;

    ChoiceListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelected(int choiceId) {
        this.activity.resultPopup.hide();
        if (choiceId == 0) {
            StartActivity.openOverlaySettings(this.activity);
        }
    }
}
