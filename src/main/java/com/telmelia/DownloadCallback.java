/*
 * Callback that the download overlay invokes when progress reaches 100 percent.
 */
package com.telmelia;

public interface DownloadCallback {
	/** 下载完成 */
	void onComplete();
}
