/*
 * Downloads the help list text on its own thread, which the constructor starts. It posts the
 * result to SelfHelpActivity's handler as a what=0 message whose obj is the GBK-decoded body, or
 * null on a non-200 status or any exception. Nothing is posted once cancelled, and fetchThread is
 * always cleared at the end.
 */
package com.telmelia;

import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

final class HelpListFetchThread extends Thread {
	final SelfHelpActivity activity;
	boolean cancelled = false;

    public HelpListFetchThread(SelfHelpActivity activity){
    	this.activity = activity;
    	this.start();
    }
    
    @Override 
    public final void run() {
    	Message msg = new Message();
    	msg.what = 0;
    	try {
	    	HttpGet request = new HttpGet("http://files.example/files/appmaker/self_help_list.zip");
	    	HttpParams httpParameters = request.getParams();
	    	HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
	    	HttpConnectionParams.setSoTimeout(httpParameters, 5000);
	        DefaultHttpClient client = new DefaultHttpClient();
	        HttpResponse response = client.execute(request);
	        // A cancel raised during the request skips reading the body.
	        if(!cancelled && response.getStatusLine().getStatusCode() == 200) {
	        	String content = EntityUtils.toString(response.getEntity(), "GBK");
	        	if(content != null && content.length() > 0)
	        		msg.obj = content;
	        }
	        // Releases the client's connections; an exception skips this and goes straight to the
	        // catch.
	        client.getConnectionManager().shutdown();
        } catch (Exception ex) {}
        
        if(!cancelled)
        	this.activity.handler.sendMessage(msg);
        this.activity.fetchThread = null;
    }
}
