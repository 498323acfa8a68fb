/*
 * A worker thread that looks up a phone number by fetching a mobile search page and cutting fields
 * out of its HTML at fixed string markers. Constructing it starts it. run() does the request and
 * retries once if the first attempt fails within a second. Unless cancelled, it posts the Message
 * to the runner's handler, then clears runner.task under the runner's lock. what is 1 when the
 * marker is found, -1 on HTTP errors or exceptions, and 0 when the page is empty or lacks the
 * marker.
 */
package com.telmelia;

import android.os.Bundle;
import android.os.Message;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

final class QueryThread extends Thread {
	final QueryTaskRunner runner;
	/**
	 * The number is queried and also returned in the bundle under "number".
	 */
	String number;
	
	public QueryThread(QueryTaskRunner runner, String number) {
		this.runner = runner;
		this.number = number;
		
		// The fields are assigned before start(), and start() happens-before run(), so run() sees
		// them.
		start();
	}
	
	/**
	 * Set by QueryTaskRunner.cancel, and checked after the request, at the end of doQuery, and
	 * before posting.
	 */
	boolean cancelled;
	
	private Message doQuery(String query) {
		Message m = new Message();
		Bundle data = new Bundle();
		data.putString("number", number);
		String url = "http://m.so.com/s?q=" + query + "&src=msearch_next_input&srcg=home_next&mode=jisu";
		
		try {
			HttpGet get = new HttpGet(url);
			HttpParams params = get.getParams();
			
			// 连接超时时间=成功连接HTTP服务器的最大时间
			HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
			// 读取数据超时时间=成功连接HTTP服务器后，接收或者读取数据的最大时间
			HttpConnectionParams.setSoTimeout(params, 5 * 1000);
			HttpClient client = new DefaultHttpClient();
			
			HttpResponse response = client.execute(get);
			
			// Cancellation is noticed only after the blocking execute returns; the connection is
			// then shut down and a Message without data is returned.
			if (cancelled) {
				client.getConnectionManager().shutdown();
				return m;
			} else {
				int status = response.getStatusLine().getStatusCode();
				
				if (status == 200) {
					String html = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					if (html == null || html.length() <= 0) {
						// OK，但是没返回
						m.what = 0;
					} else {
						// The marker must appear after index 0; otherwise what stays 0.
						int start = html.indexOf("title_tel");
						
						if (start > 0) {
							String result = "";
							String mark = "";
							String mark2 = "";
							
							String mhAdr = "";
							
							// Skips 15 characters from the marker's start: the 9-character marker
							// plus the 6 characters after it.
							start += 15;
							
							html = html.substring(start);
							
							// The text up to the first closing div is the block parsed below; any
							// field not found stays an empty string.
							int end = html.indexOf("</div>");
							if (end > 0) {
								String attr = html.substring(0, end);
								
								int end2 = attr.indexOf("</b>位");
								if (end2 > 0) {
									// Later searches run on attr as shortened here, so they do not
									// see text after the cut.
									attr = attr.substring(0, end2).replace("\t", "");
									
									// mark is the text between the em tag and "——", and mark2 is
									// everything after the b tag.
									int markStart = attr.indexOf("<em>");
									if (markStart > 0) {
										markStart += 4;
										
										String markStr = attr.substring(markStart);
										int markStart2 = markStr.indexOf("——");
										if (markStart2 > 0) {
											mark = markStr.substring(0, markStart2);
										}
										
										int markStart3 = markStr.indexOf("<b>");
										if (markStart3 > 0) {
											mark2 = markStr.substring(markStart3 + 3);
										}
									}
								}
								
								// [mh-tel-adr]
								int start4 = attr.indexOf("mh-tel-adr");
								if (start4 > 0) {
									// Skips 15 characters from the marker's start (the
									// 10-character marker plus 5), and attr stays shortened for
									// the "</p>" search below.
									attr = attr.substring(start4 + 15);
									int end5 = attr.indexOf("</a>");
									if (end5 > 0) {
										String adr = attr.substring(0, end5).replace("\t", "").trim();
										
										// Keeps the text after the first '>', which is the link's
										// inner text.
										int start5 = adr.indexOf(">");
										if (start5 > 0) {
											mhAdr = adr.substring(start5 + 1).trim();
										}
									}
								}
								
								int end3 = attr.indexOf("</p>");
								if (end3 > 0) {
									attr = attr.substring(0, end3).replace("\t", "");
									int start3 = attr.indexOf("归属地：");
									if (start3 > 0) {
										// Skips the 4-character label, then trims.
										attr = attr.substring(start3 + 4).trim();
										
										int end4 = attr.indexOf("\n");
										if (end4 > 0) {
											// Joins the first two lines with a dot, drops any
											// further lines and removes a trailing dot. For
											// example, "A\nB\nC" becomes "A.B"; "A\n" becomes "A."
											// and then "A". Without a newline, result stays empty.
											result = attr.substring(0, end4) + "." + attr.substring(end4 + 1);
											
											int end_other = result.indexOf("\n");
											if (end_other > 0) {
												result = result.substring(0, end_other);
											}
											
											if (result.endsWith(".")) {
												result = result.substring(0, result.length() - 1);
											}
										}
									}
								}
							}
							
							data.putString("result", result);
							data.putString("info", mhAdr);
							// Both parts can be empty, giving ",".
							data.putString("mark", mark + "," + mark2);
							// what is 1 whenever the marker was found, even if every field stayed
							// empty.
							m.what = 1;
						}
					}
				} else {
					m.what = -1;
				}
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			m.what = -1;
		}
		
		// A cancelled query's Message carries no data.
		if (!cancelled) {
			m.setData(data);
		}
		
		return m;
	}
	
	@Override
	public final void run() {
		try {
			long before = System.currentTimeMillis();
			Message m = doQuery(number);
			long after = System.currentTimeMillis();

			// 在1秒内失败的请求再试一次
			if (m.what == -1 && (after - before < 1000)) {
				sleep(100);
				
				m = doQuery(number);
			}

			// Checked again so that a cancel during the retry suppresses the post.
			if (!cancelled) {
				if (runner.handler != null) {
					runner.handler.sendMessage(m);
				}
			}
		} catch (Exception e) {
			;
		}
		
		// Locks on the runner like start() does, and clears task only if it still points to this
		// thread, so a newer query started after cancel() is left in place.
		synchronized (runner) {
			if (runner.task == this)
				runner.task = null;
		}
	}
}
