/*
 * Worker that drains SetActivity.pendingItems one entry at a time. It loads each background with
 * loadBackground, stores it on the item, and signals the handler 100 ms later. When the queue runs
 * empty it clears refreshTask under the queue lock, so the adapter starts a fresh thread for later
 * requests. Setting stopped from outside discards a drawable that was just loaded.
 */
package com.telmelia;

final class PreviewLoaderThread extends Thread {
    final SetActivity activity;
    boolean stopped;

    public PreviewLoaderThread(SetActivity setActivity) {
        this.activity = setActivity;
        start();
    }

    @Override
    public final void run() {
        try {
            PendingLoad pending;
            while (!this.stopped) {
                synchronized (this.activity.pendingItems) {
                    if (this.activity.pendingItems.size() > 0) {
                        pending = this.activity.pendingItems.remove(0);
                    } else {
                        pending = null;
                        this.activity.refreshTask = null;
                    }
                }
                // An empty queue leaves pending null; the resulting exception ends the loop
                PreviewItem previewItem = this.activity.itemList.get(pending.index);
                previewItem.background = SetActivity.loadBackground(this.activity, pending.index);
                if (this.stopped) {
                    // The callback is detached before the drawable is dropped, so it no longer
                    // points at a view after loading was stopped.
                    previewItem.background.setCallback(null);
                    previewItem.background = null;
                } else {
                    // The message's what carries the grid position for PreviewHandler to update.
                    this.activity.handler.sendEmptyMessageDelayed(pending.index, 100);
                }
            }
        } catch (Exception e) {
        }
        // Only clears the field if it still points at this thread, so a newer loader that
        // registered itself meanwhile is not forgotten.
        if (this.activity.refreshTask == this) {
            this.activity.refreshTask = null;
        }
    }
}
