package com.telmelia;

final class PreviewLoaderThread extends Thread {
    final SetActivity activity;
    boolean stopped;

    public PreviewLoaderThread(SetActivity setActivity) {
        this.activity = setActivity;
        start();
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        try {
            PendingLoad remove;
            while (!this.stopped) {
                synchronized (this.activity.pendingItems) {
                    if (this.activity.pendingItems.size() > 0) {
                        remove = (PendingLoad) this.activity.pendingItems.remove(0);
                    } else {
                        remove = null;
                        this.activity.refreshTask = null;
                    }
                }
                // An empty queue leaves remove null; the resulting exception ends the loop
                PreviewItem previewItem = (PreviewItem) this.activity.itemList.get(remove.index);
                System.currentTimeMillis();
                previewItem.background = SetActivity.loadBackground(this.activity, remove.index);
                if (this.stopped) {
                    previewItem.background.setCallback(null);
                    previewItem.background = null;
                } else {
                    this.activity.handler.sendEmptyMessageDelayed(remove.index, 100);
                }
            }
        } catch (Exception e) {
        }
        if (this.activity.refreshTask == this) {
            this.activity.refreshTask = null;
        }
    }
}
