/*
 * Main-thread handler that receives a freshly loaded position in message.what and, when that cell
 * is on screen, applies its background and restores the preview text. Positions above the first
 * visible one are skipped. Any exception is swallowed, including a null child when the position
 * lies past the last visible cell.
 */
package com.telmelia;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the thread whose looper it was created on, so PreviewLoaderThread can post here and the
 * view updates still happen off the worker thread.
 */
final class PreviewHandler extends Handler {
    final SetActivity activity;

    PreviewHandler(SetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        try {
            int firstVisiblePosition = this.activity.gridView.getFirstVisiblePosition();
            int position = message.what;
            if (position - firstVisiblePosition >= 0) {
                PreviewItem previewItem = this.activity.itemList.get(position);
                PreviewHolder previewHolder = (PreviewHolder) this.activity.gridView.getChildAt(position - firstVisiblePosition).getTag();
                previewHolder.preview.setBackgroundDrawable(previewItem.background);
                previewHolder.preview.setText(this.activity.previewText);
            }
        } catch (Exception e) {
        }
    }
}
