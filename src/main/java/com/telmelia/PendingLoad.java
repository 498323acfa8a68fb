/*
 * One queued request to load the preview background for a grid position.
 */
package com.telmelia;

final class PendingLoad {
    final SetActivity activity;
    int index;

    public PendingLoad(SetActivity setActivity, int index) {
        this.activity = setActivity;
        this.index = index;
    }
}
