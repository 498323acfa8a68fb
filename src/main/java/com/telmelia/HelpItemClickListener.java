/*
 * Opens the tapped help entry's url with an ACTION_VIEW intent, leaving the choice of app to the
 * system.
 */
package com.telmelia;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

final class HelpItemClickListener implements AdapterView.OnItemClickListener {
	final SelfHelpActivity activity;
	
	HelpItemClickListener(SelfHelpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	 public final void onItemClick(AdapterView parent, View view, int index,  long id) {
        // The row index is also the entries index, because HelpAdapter maps positions directly.
        HelpEntry info = this.activity.entries.get(index);
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
	}
}
