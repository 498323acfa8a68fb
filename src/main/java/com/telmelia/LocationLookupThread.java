/*
 * Performs one online area lookup for a number on its own thread, started by the constructor, and
 * reports back through the owning querier's handler. The reply is callback-wrapped JSON that is
 * scanned by string search for the province and city values rather than parsed. Results go out as
 * a Message whose what is 1 with a result string, 0 when no usable data came back, or -1 on a
 * non-200 status or an exception. The cancelled flag, set by the querier, suppresses the message,
 * and on finishing the thread empties the querier's worker slot if it still holds this thread.
 */
package com.telmelia;

import android.os.Bundle;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

final class LocationLookupThread extends Thread {
	boolean cancelled;
	final LocationQuerier owner;
	String number;

	public LocationLookupThread(LocationQuerier querier, String phoneNumber) {
		super();
		this.owner = querier;
		this.number = phoneNumber;
		// run() may begin before the caller stores this instance; the final clearing below waits
		// on the owner's lock, which the caller's synchronized startQuery holds until the instance
		// is stored.
		start();
	}

	@Override
	public final void run() {
		try {
			Message message = new Message();
			Bundle data = new Bundle();
			String url = "http://v.showji.com/Locating/showji.com2016234999234.aspx?m=" + this.number
					+ "&output=json&callback=querycallback&timestamp=" + System.currentTimeMillis();
			try {
				HttpGet request = new HttpGet(url);
				HttpParams params = request.getParams();
				// Up to 10 seconds to connect and 5 seconds of read silence before the request
				// throws and the catch reports -1.
				HttpConnectionParams.setConnectionTimeout(params, 10000);
				HttpConnectionParams.setSoTimeout(params, 5000);
				DefaultHttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(request);
				// A lookup cancelled during the request sends nothing; cancel() has freed its slot.
				if (this.cancelled) {
					client.getConnectionManager().shutdown();
					synchronized (this.owner) {
						if (this.owner.worker == this)
							this.owner.worker = null;
					}
					return;
				}
				if (response.getStatusLine().getStatusCode() == 200) {
					String responseText = EntityUtils.toString(response.getEntity());
					if ((responseText == null) || (responseText.length() <= 0)) {
						message.what = 0;
					} else {
						// Cut province and city out of the callback-wrapped JSON text
						String province = "";
						String city = "";
						// Example: querycallback({"Province":"A","City":"B"}) gives province A,
						// then City is searched after the province value, giving city B. The idx >
						// 0 checks leave a value empty when its closing quote comes right away.
						int idx = responseText.indexOf("Province\":\"");
						if (idx > 0) {
							String afterProvince = responseText.substring(idx + "Province\":\"".length());
							idx = afterProvince.indexOf("\"");
							if (idx > 0) {
								province = afterProvince.substring(0, idx);
								idx = afterProvince.indexOf("City\":\"");
								if (idx > 0) {
									String afterCity = afterProvince.substring(idx + "City\":\"".length());
									idx = afterCity.indexOf("\"");
									if (idx > 0) {
										city = afterCity.substring(0, idx);
									}
								}
							}
						}
						// A missing province or city reports what = 0, meaning no data rather than
						// a failure.
						if ((province.length() <= 0) || (city.length() <= 0)) {
							message.what = 0;
						} else {
							message.what = 1;
							// For these four names only the province is reported; any other
							// province yields "province.city", such as "A.B".
							if ((province.equals("北京")) || (province.equals("上海")) || (province.equals("天津"))
									|| (province.equals("重庆"))) {
								data.putString("result", province);
							} else {
								data.putString("result", province + "." + city);
							}
						}
					}
				} else {
					message.what = -1;
				}
				client.getConnectionManager().shutdown();
			} catch (Exception exception) {
				message.what = -1;
			}
			// A lookup cancelled after the request has already returned still parses but sends
			// nothing; a null handler also drops the result.
			if ((!this.cancelled) && (this.owner.handler != null)) {
				data.putString("number", this.number);
				message.setData(data);
				this.owner.handler.sendMessage(message);
			}
		} catch (Exception ignore) {
		}
		// Runs after success and failure alike; the identity check keeps this thread from clearing
		// a newer worker that startQuery stored after a cancel.
		synchronized (this.owner) {
			if (this.owner.worker == this)
				this.owner.worker = null;
		}
	}
}
