/*
 * One listener is shared by all the rows and the backdrop of a ConfirmPanel, and the view's tag
 * decides which case applies.
 */
package com.telmelia;

import android.view.View;

/**
 * A row of ConfirmPanel (tagged with its index) reports the choice; the backdrop closes it.
 */
final class PanelClickListener implements View.OnClickListener {
	final ConfirmPanel panel;

	PanelClickListener(ConfirmPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View v) {
		if (v.getTag() instanceof Integer) {
			// A row tap that arrives after dismissal is ignored.
			if (panel.showing)
				panel.listener.onValueChanged(panel.requestId, (Integer) v.getTag());
		} else {
			panel.dismiss(true);
		}
	}
}
