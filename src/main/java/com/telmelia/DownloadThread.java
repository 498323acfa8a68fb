/*
 * The caller keeps this thread in Downloader.thread and stops it by setting cancelled, which the
 * copy loop checks before every read. The thread removes itself from the Downloader when it ends.
 */
package com.telmelia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts itself and downloads the font to BaseApplication.fontDir + "meng.ttf", posting what 0
 * with the percent in arg1 (100 once the file is complete) or what 1 on failure. A cancelled
 * download posts nothing and leaves no file.
 */
final class DownloadThread extends Thread {
	final Downloader downloader;
	boolean cancelled;

	DownloadThread(Downloader downloader) {
		this.downloader = downloader;
		// The thread starts as soon as it is built, and downloader is assigned first so run never
		// sees it null.
		start();
	}

	@Override
	public final void run() {
		File file = new File(BaseApplication.fontDir + "meng.ttf");
		try {
			HttpURLConnection client = (HttpURLConnection) new URL("http://files.example/files/appmaker/meng.ttf").openConnection();
			client.setConnectTimeout(10000);
			client.setReadTimeout(5000);
			InputStream remoteFile = client.getInputStream();
			int fileSize = client.getContentLength();
			File dir = new File(BaseApplication.fontDir);
			if (!dir.exists())
				dir.mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int read, downloaded = 0, lastProgress = -1;
			while (!cancelled && (read = remoteFile.read(buffer)) > 0) {
				fos.write(buffer, 0, read);
				downloaded += read;
				// Long arithmetic avoids overflow, and the factor 99 keeps 100 for the end:
				// 2,000,000 of 4,000,000 bytes gives 49.
				int progress = (int) (downloaded * 99L / fileSize);
				// Posts one message per new percent, not one per buffer.
				if (progress > lastProgress) {
					lastProgress = progress;
					downloader.handler.obtainMessage(0, progress, 0).sendToTarget();
				}
			}
			fos.close();
			remoteFile.close();
			if (cancelled)
				file.delete();
			else
				downloader.handler.obtainMessage(0, 100, 0).sendToTarget();
		} catch (Exception e) {
			file.delete();
			if (!cancelled)
				downloader.handler.sendEmptyMessage(1);
		}
		// A newer download already stored in the Downloader is left in place.
		if (downloader.thread == this)
			downloader.thread = null;
	}
}
