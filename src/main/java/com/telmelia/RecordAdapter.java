/*
 * Shows RecordActivity.records as call log rows inflated from record_item and reused through
 * RecordViewHolder. A record without a name first borrows one from another record with the same
 * number. Otherwise its position is queued in pendingLookups and a ContactNameThread is started if
 * none is running, while the row shows the number until the name arrives. The description, its
 * color and the direction arrow are chosen from the record's fields.
 */
package com.telmelia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class RecordAdapter extends BaseAdapter {
	final RecordActivity activity;
	LayoutInflater inflater;

    public RecordAdapter(RecordActivity activity, Context context) {
    	this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }
    
	@Override
	public final int getCount() {
		return this.activity.records.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position itself, not the CallRecord.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View viewCache, ViewGroup parent) {
		RecordViewHolder holder;
		// A recycled view without a holder tag is treated as if there were no view at all.
		if (viewCache == null || viewCache.getTag() == null) {
			viewCache = this.inflater.inflate(R.layout.record_item, null);
			holder = new RecordViewHolder(this.activity, viewCache);
			viewCache.setTag(holder);
		} else {
			holder =  (RecordViewHolder) viewCache.getTag();
		}
		CallRecord record = this.activity.records.get(position);

		holder.timeView.setText(record.timeText);
		
		if(record.name == null) {
			boolean needLookup = true;
			for (CallRecord showedItem: this.activity.records) {
				// Borrowing a known name for the same number avoids a second lookup for repeated
				// callers.
				if (showedItem.number.equals(record.number) && showedItem.name != null) {
					record.name = showedItem.name;
					needLookup = false;
					break;
				}
			}
			synchronized(this.activity.pendingLookups) {
				// A position that is already queued is not added twice.
				for(RecordIndex index : this.activity.pendingLookups) {
					if(index.position == position) {
						needLookup = false;
						break;
					}
				}
			}
			if(needLookup) {
				RecordIndex index = new RecordIndex(this.activity, position);
				// Under the lock, so the lookup thread cannot see an empty queue and end between
				// the add and this check.
				synchronized(this.activity.pendingLookups) {
					this.activity.pendingLookups.add(index);
					if(this.activity.loadTask == null)
						this.activity.loadTask = new ContactNameThread(this.activity);
				}
			}
		}
		if(record.name != null)
			holder.nameView.setText(record.name);
		else
			holder.nameView.setText(record.number);	
		
		if(record.description != null && record.description.length() != 0) {
			holder.descView.setText(record.description);
			// A multi-line description, or one containing 标记, gets the first color; any other
			// description gets the second.
			if (record.description.contains("\n") || record.description.contains("标记")) {
				holder.descView.setTextColor(0xFFFF3399);
			} else {
				holder.descView.setTextColor(0xFF4DB6AC);
			}
		}
		else {
			holder.descView.setTextColor(0xFFAAAAAA);
			
			// With no description, this line shows the number when a separate name is on the name
			// line, and the unknown-number text otherwise.
			if(record.name != null && !record.name.equals(record.number))
				holder.descView.setText(record.number);
			else
				holder.descView.setText("陌生号码");
		}
		
		if(record.callType == 0) {
			holder.directionView.setText("↗");
			holder.directionView.setTextColor(0xFF00CC66);
		}
		else {
			holder.directionView.setText("↙");
			holder.directionView.setTextColor(0xFF6666FF);
		}
		
		return viewCache;
	}
}
