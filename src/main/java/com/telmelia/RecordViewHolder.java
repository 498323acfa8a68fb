/*
 * Keeps the four TextViews of one record_item row, so RecordAdapter looks them up only once per
 * inflated view.
 */
package com.telmelia;

import android.view.View;
import android.widget.TextView;

final class RecordViewHolder {
	final RecordActivity activity;
	TextView nameView;
	TextView timeView;
	TextView descView;
	TextView directionView;
	
	public RecordViewHolder(RecordActivity activity, View convertView) {
		this.activity = activity;
		
		this.nameView = (TextView) convertView.findViewById(R.id.record_number);
		this.timeView = (TextView) convertView.findViewById(R.id.record_time);
		// Mind the mapping: the description goes to record_location and the direction arrow to
		// record_des, while the name or number goes to record_number.
		this.descView = (TextView) convertView.findViewById(R.id.record_location);
		this.directionView = (TextView) convertView.findViewById(R.id.record_des);
	}
}
