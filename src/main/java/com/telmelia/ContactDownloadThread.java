/*
 * Background thread, started by its own constructor, that fetches a text resource from a fixed
 * HTTP address and posts the outcome to the overlay's handler. The message has what 1 with the
 * body string in obj only for status 200 and a non-empty body. Otherwise what stays 0, and the
 * handler always receives exactly one message either way.
 */
package com.telmelia;

import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

final class ContactDownloadThread extends Thread {
    final VipOverlay overlay;

    public ContactDownloadThread(VipOverlay vipOverlay) {
        this.overlay = vipOverlay;
        // Starting here means constructing the object is enough to begin the download; callers
        // must not call start again.
        start();
    }

    @Override
    public final void run() {
        Message message = new Message();
        message.what = 0;
        try {
            HttpGet httpGet = new HttpGet("http://files.example/files/sampleuser/contact.zip");
            HttpParams params = httpGet.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            // Gives up after 10 seconds connecting or 5 seconds waiting for data, and the
            // exception falls through to a what 0 message.
            HttpConnectionParams.setSoTimeout(params, 5000);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                // The body is decoded as GBK regardless of any charset the server declares.
                String content = EntityUtils.toString(response.getEntity(), "GBK");
                if (content != null && content.length() > 0) {
                    message.what = 1;
                    message.obj = content;
                }
            }
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
        }
        this.overlay.handler.sendMessage(message);
    }
}
