/*
 * Turns the fetched help list text into SelfHelpActivity.entries on the UI thread. It then
 * refreshes the adapter, or shows the network failure text when nothing was parsed.
 */
package com.telmelia;

import android.os.Handler;
import android.os.Message;

final class SelfHelpHandler extends Handler {
	final SelfHelpActivity activity;
	
	SelfHelpHandler(SelfHelpActivity activity) {
		this.activity = activity;
	}
	
	 @Override
     public final void handleMessage(Message message) {
		 if(message.what == 0) {//init list
			 try {
				 String content = (String)message.obj;
				 int index;
				 // Records end with "+" and hold "title-url"; text after the last "+" is dropped,
				 // and an error keeps the entries parsed so far.
				 while((index = content.indexOf("+")) > 0) {
					 String item = content.substring(0, index);
					 content = content.substring(index + 1);
					 String[] parts = item.split("-");
					 HelpEntry info = new HelpEntry(this.activity);
					 info.title = parts[0];
					 info.url = parts[1];
					 this.activity.entries.add(info);
				 }
			 } catch(Exception ex) {}
			 
			 this.activity.adapter.notifyDataSetChanged();
			 if(this.activity.entries.size() == 0)
				 this.activity.emptyView.setText("列表获取失败，请检查网络");
		 }
	 }
}
