package com.telmelia;

import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

final class ContactDownloadThread extends Thread {
    final VipOverlay activity;

    public ContactDownloadThread(VipOverlay vipOverlay) {
        this.activity = vipOverlay;
        start();
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        Message message = new Message();
        message.what = 0;
        try {
            HttpGet httpGet = new HttpGet("http://files.example/files/sampleuser/contact.zip");
            HttpParams params = httpGet.getParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 5000);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse execute = client.execute(httpGet);
            if (execute.getStatusLine().getStatusCode() == 200) {
                String entityUtils = EntityUtils.toString(execute.getEntity(), "GBK");
                if (entityUtils != null && entityUtils.length() > 0) {
                    message.what = 1;
                    message.obj = entityUtils;
                }
            }
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
        }
        this.activity.handler.sendMessage(message);
    }
}
