/*
 * Downloads one URL into installDir under fileName on its own thread, for both list icons and
 * APKs. It posts what=1 for icons or what=2 for APKs, with arg1 1 on success or 0 on failure and
 * arg2 the list position. APK downloads also post what=2, arg1=2 progress messages with the
 * percent in arg2. A cancelled download posts nothing, and a cancel seen after writing deletes the
 * file.
 */
package com.telmelia;

import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class FileDownloadThread extends Thread {
	final SelfAppActivity activity;
	boolean cancelled = false;
	int lastProgress;
	boolean isImage;
	int position;
	String url;
	String fileName;
	
	public FileDownloadThread(SelfAppActivity activity, int position, String url, String fileName, boolean isImage){
		this.activity = activity;
		this.position = position;
		this.url = url;
		this.fileName = fileName;
		this.isImage = isImage;
    	this.start();
    }
    
    @Override 
    public final void run() {
    	Message msg = new Message();
    	if(this.isImage)
    		msg.what = 1;
    	else
    		msg.what = 2;
    	try {
    		long startTime = System.currentTimeMillis();
	    	
	    	//download
	    	URL fileURL = new URL(this.url);
	        HttpURLConnection client = (HttpURLConnection) fileURL.openConnection();
	        client.setDoInput(true);
	        client.setConnectTimeout(10000);
	        client.setReadTimeout(5000);
	        client.connect();
	        InputStream remoteFile = client.getInputStream();
	        if(!cancelled) {
		        final File dir = new File(activity.installDir);
		        if(!dir.exists()) dir.mkdirs();
		        
		        final File file = new File(activity.installDir + this.fileName);
		        if(file.exists()) file.delete();

		        int fileSize = client.getContentLength();
		        FileOutputStream fos = new FileOutputStream(file);
		        byte[] byteArray = new byte[1024];
		        int count = 0;
	            int downloaded = 0;
		        while (!cancelled && (count = remoteFile.read(byteArray)) > 0) {
	                fos.write(byteArray, 0, count);
	                if(!this.isImage) {
	                	downloaded += count;
			            // This is the percent of the declared length, e.g. 512 of 2048 bytes gives
			            // 25. When the length is unknown, getContentLength returns -1, the value
			            // goes negative and no progress is posted.
			            int progress = (int)((downloaded * 1f) / fileSize * 100f);
			            // Capped at 99, so completion is reported only by the final success
			            // message.
			            if(progress >= 100) progress = 99;
	                	// Only increases are posted, so there is at most one message per percent.
	                	if(progress > lastProgress) {
	                		lastProgress = progress;
			                Message dlMsg = new Message();
			                dlMsg.what = 2;
			                dlMsg.arg1 = 2;
			                dlMsg.arg2 = lastProgress;
			               	this.activity.handler.sendMessage(dlMsg);
	                	}
	                }
		        }
		        fos.flush();
		        fos.close();
		        remoteFile.close();
		        if(cancelled) file.delete();
		        
		        msg.arg1 = 1;
		        msg.obj = this.fileName;
			    long timeSpan = System.currentTimeMillis() - startTime;
		        // Pads the run to at least 100 ms, e.g. a 30 ms download then sleeps 70 ms.
		        if(timeSpan < 100) Thread.sleep(100 - timeSpan);
	        } else
	        	remoteFile.close();
        } catch (Exception ex) {
        	msg.arg1 = 0;
        }
        
        if(!cancelled) {
	        msg.arg2 = this.position;
	        this.activity.handler.sendMessage(msg);
        }
        
        // The image slot is always cleared. The APK slot is cleared only while it still points
        // here, because DownloadClickListener nulls it on cancel and may start another download.
        if(this.isImage)
        	this.activity.imageThread = null;
        else if(this.activity.apkThread == this)
        	this.activity.apkThread = null;
    }
}
