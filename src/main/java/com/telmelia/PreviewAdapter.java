/*
 * Grid adapter over SetActivity.itemList. Each cell shows the activity's preview text in the
 * item's colour, with a shadow and a swatch colour taken by position from SetActivity's static
 * arrays. Backgrounds load lazily: a cell without one queues its position in pendingItems, starts
 * a PreviewLoaderThread if none is running, and shows blank text. PreviewHandler later fills that
 * cell in. Fonts follow the activity's typeface, or the needBold flag when there is none.
 */
package com.telmelia;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class PreviewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    final SetActivity activity;

    public PreviewAdapter(SetActivity setActivity, Context context) {
        this.activity = setActivity;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return this.activity.itemList.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.activity.itemList.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // Stays true unless this position is already queued, so rebinding a cell while it waits
        // adds no duplicate request.
        boolean notQueued = true;
        PreviewHolder previewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.preview_item, null);
            previewHolder = new PreviewHolder(this.activity);
            previewHolder.preview = (TextView) view.findViewById(R.id.note_item_preview);
            previewHolder.colorBox = (TextView) view.findViewById(R.id.note_item_cao);
            view.setTag(previewHolder);
        } else {
            // Recycled cells carry their holder in the tag, which avoids repeated findViewById
            // calls.
            previewHolder = (PreviewHolder) view.getTag();
        }
        PreviewItem previewItem = this.activity.itemList.get(position);
        previewHolder.preview.setText(this.activity.previewText);
        previewHolder.preview.setTextColor(previewItem.textColor);
        if (previewItem.background == null) {
            synchronized (this.activity.pendingItems) {
                for (PendingLoad pending : this.activity.pendingItems) {
                    if (pending.index == position) {
                        notQueued = false;
                        break;
                    }
                }
            }
            if (notQueued) {
                // Under the queue's lock, so the loader cannot see an empty queue and end between
                // the add and this check.
                synchronized (this.activity.pendingItems) {
                    this.activity.pendingItems.add(new PendingLoad(this.activity, position));
                    if (this.activity.refreshTask == null) {
                        this.activity.refreshTask = new PreviewLoaderThread(this.activity);
                    }
                }
            }
            // The text stays blank until the background arrives, and PreviewHandler then restores
            // it.
            previewHolder.preview.setText("");
        }
        previewHolder.preview.setBackgroundDrawable(previewItem.background);
        // shadowColors and bgColors are indexed by grid position, so each needs at least as many
        // entries as itemList.
        previewHolder.preview.setShadowLayer(2.0f, 1.0f, 1.0f, SetActivity.shadowColors[position]);
        if (this.activity.typeface != null) {
            previewHolder.preview.setIncludeFontPadding(true);
            previewHolder.preview.setTypeface(this.activity.typeface);
        } else {
            previewHolder.preview.setIncludeFontPadding(false);
            if (this.activity.needBold) {
                previewHolder.preview.getPaint().setFakeBoldText(true);
            } else {
                previewHolder.preview.getPaint().setFakeBoldText(false);
            }
        }
        ((GradientDrawable) previewHolder.colorBox.getBackground().mutate()).setColor(SetActivity.bgColors[position]);
        return view;
    }
}
