/*
 * Builds the help list rows for SelfHelpActivity.entries. Each row is a vertically centered
 * horizontal LinearLayout, with a title label taking the spare width and a fixed ">" arrow at the
 * right. Rows are reused through SelfHelpHolder, and only the label text changes per position.
 */
package com.telmelia;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

final class HelpAdapter extends BaseAdapter {
	final SelfHelpActivity activity;
	
	HelpAdapter(SelfHelpActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final int getCount() {
		return this.activity.entries.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.activity.entries.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SelfHelpHolder holder;
		if (convertView == null) {
			LinearLayout ly = new LinearLayout(this.activity.getApplicationContext());
			convertView = ly;
			ly.setGravity(Gravity.CENTER_VERTICAL);
			
			TextView textView = new TextView(this.activity.getApplicationContext());
			textView.setTextColor(0xff333333);
			textView.setTextSize(16);
			// Padding is given in dp and scaled by density, e.g. 18 at density 2.0 becomes 36
			// pixels.
			textView.setPadding((int)(18 * this.activity.density), (int)(15 * this.activity.density), 0, (int)(15 * this.activity.density));
			// Weight 1 lets the label fill whatever width the arrow leaves.
			ly.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			
			TextView arrowText = new TextView(this.activity.getApplicationContext());
			arrowText.setTextColor(0x88333333);
			arrowText.setTextSize(23);
			arrowText.setIncludeFontPadding(false);
			arrowText.setPadding(0, 0, (int)(13 * this.activity.density), 0);
			arrowText.setText(">");
			// Squeezes the arrow glyph to 60% of its normal width.
			arrowText.setTextScaleX(0.6f);
			ly.addView(arrowText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			holder = new SelfHelpHolder(this.activity);
			// Only the label is kept, because the arrow is the same on every row.
			holder.label = textView;
			
			convertView.setTag(holder);
			
		} else
			holder = (SelfHelpHolder) convertView.getTag();
		
	    HelpEntry info = this.activity.entries.get(position);
	    
        holder.label.setText(info.title);

		return convertView;
	}
}
