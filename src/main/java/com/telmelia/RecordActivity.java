/*
 * Recent-call list backed by one text file, com.da.telmelia, under QueryActivity.storageDir.
 * appendRecord writes each record as direction, time and number, then adds descriptions to it.
 * onCreate starts RecordLoadTask, and loadRecords parses the file into records for RecordAdapter.
 * onDestroy sets the loader's cancel flag, drops handler messages and clears pendingLookups.
 * onStop finishes the activity, so leaving the screen always ends it.
 */
package com.telmelia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordActivity extends BaseActivity {

	TextView emptyView;
	ListView listView;
	List<CallRecord> records=new ArrayList<CallRecord>();
	boolean fromQuery;
	RecordAdapter listAdapter;
	ContactNameThread loadTask;
	ConfirmPanel dialogHelper=new ConfirmPanel();
	static final String[] actionNames={
		"拨打电话","查询信息"
	};
	RecordComparator recordComparator=new RecordComparator(RecordActivity.this);
	List<RecordIndex> pendingLookups=new ArrayList<RecordIndex>();
	int pendingIndex;
	
	Handler uiHandler =new RecordListHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		setupTopBar();		
		
		TextView tv=(TextView)this.findViewById(R.id.top_text);	
		tv.setText("最近通话记录");		
		ImageView btnBack=(ImageView)this.findViewById(R.id.btnBack);		
		btnBack.setOnClickListener(new CloseClickListener(RecordActivity.this));
		
		TextView btnClear=(TextView)this.findViewById(R.id.top_btn);
		btnClear.setVisibility(View.VISIBLE);
		btnClear.setText("清空");
		btnClear.setOnClickListener(new ClearRecordsClickListener(RecordActivity.this));
		Intent launchIntent=this.getIntent();
		fromQuery=launchIntent.getBooleanExtra("queryIn", false);
		
		emptyView=(TextView)this.findViewById(R.id.list_note);
		listView=(ListView)this.findViewById(R.id.list_view);
		listView.setEmptyView(emptyView);
		
		listAdapter=new RecordAdapter(RecordActivity.this,RecordActivity.this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new RecordItemClickListener(RecordActivity.this));		
		dialogHelper.attach(RecordActivity.this,new RecordActionCallback(RecordActivity.this));
		RecordLoadTask bgTask=new RecordLoadTask(RecordActivity.this);
		bgTask.execute();
	}
	final void loadRecords(){
		try{
			File storage = new File(QueryActivity.storageDir);
			if (!storage.exists()) {
				storage.mkdirs();
			}
			File cacheFile=new File(QueryActivity.storageDir+"com.da.telmelia");
			if(!cacheFile.exists()){
				cacheFile.createNewFile();
			}
			InputStream inputStream = new FileInputStream(cacheFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			String[] parts;
			Calendar calendar=Calendar.getInstance();
			CallRecord item;
			for(;;){
				line=br.readLine();
				if(line==null){
					break;
				}
				// Each line is direction,timestamp,number followed by descriptions that each end
				// in -. split drops trailing empty strings, so a record with no description gives
				// three parts, while a blank line gives one part and is skipped.
				parts=line.split(",");
				item=new CallRecord(RecordActivity.this);
				if(parts.length>3){
					// Dashes become line breaks and trailing whitespace is trimmed, so Foo-Bar-
					// becomes Foo and Bar on two lines.
					item.description=parts[3].replace("-","\n").trim();
					item.description=item.description.replace("已有","");
				}
				if(parts.length>2){
					boolean isIncoming="1".equals(parts[0]);
					item.number=parts[2];
					item.timestamp=Long.parseLong(parts[1]);
					calendar.setTimeInMillis(item.timestamp);
					int month=calendar.get(Calendar.MONTH)+1,day=calendar.get(Calendar.DAY_OF_MONTH);
					int hour=calendar.get(Calendar.HOUR_OF_DAY),minute=calendar.get(Calendar.MINUTE);
					// The time shows month and day, then hour:minute with the minute padded: hour
					// 9, minute 5 gives 9:05. The hour is not padded.
					item.timeText=month+"月"+day+"日 ";
					item.timeText+=hour+":";
					if(minute<10){
						item.timeText+=0;
					}
					item.timeText+=minute;
					// callType is 1 for incoming and 0 for anything else.
					if(isIncoming){
						item.callType=1;
					}else{
						item.callType=0;
					}
					records.add(item);
				}
			}
			br.close();
			inputStream.close();
		}catch(IOException e){
			
		}
	}
	/**
	 * A non-empty number starts a new record. An empty number appends the description plus - to
	 * the last line, skipping empty text and text with the 未知 marker. Returns false only on
	 * IOException.
	 */
	static boolean appendRecord(String number,String description,boolean isIn){//添加一条通话记录,number为空时把description追加到上一条记录
		boolean ret=true;
		try{		
			File storage = new File(QueryActivity.storageDir);
			if (!storage.exists()) {
				storage.mkdirs();
			}
			File cacheFile=new File(QueryActivity.storageDir+"com.da.telmelia");
			if(!cacheFile.exists()){
				cacheFile.createNewFile();
			}
			InputStream inputStream = new FileInputStream(cacheFile);
			int fileSize=inputStream.available();
			inputStream.close();
			// Above 20480 bytes the file is recreated, but only for a new record, so a description
			// never lands in an emptied file.
			if(fileSize>1024*20){//超过20K清空
				if(number!=null&&number.length()>0){
					cacheFile.delete();
					cacheFile.createNewFile();
				}				
			}
			String line="";
			if(number==null||number.length()==0){
				if(description==null||description.length()==0||description.contains("未知")){
					return ret;
				}
				line=description+"-";
			}else{
				// The newline goes before the record, not after, so the line stays open for
				// descriptions added later.
				if(fileSize>0){
					line="\n";
				}
				if(isIn){
					line+="1,";
				}else{
					line+="0,";
				}
				line+=System.currentTimeMillis()+",";
				line+=number+",";			
			}
			FileOutputStream fileOut = new FileOutputStream(cacheFile,true);//追加方式写入
			fileOut.write(line.getBytes());
			fileOut.flush();
			fileOut.close();
		}catch(IOException e){
			ret=false;
		}
		return ret;
	}
	/**
	 * On key-down, Back closes the dialog panel if it is showing and otherwise closes the
	 * activity; all other events go to super.
	 */
	@Override  
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean ret=true;
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()){
				case KeyEvent.KEYCODE_BACK:{//按返回键，取消对话框，或关闭本Activity			
					if(dialogHelper.panel.isShown()){//如果当前显示
						dialogHelper.dismiss(true);//关闭
					}else{
						this.finish();//关闭本窗口
					}
					break;
				}
				default:
					ret=super.dispatchKeyEvent(event);
			}
		}else
			ret=super.dispatchKeyEvent(event);
		return ret;
	}
	@Override  
	protected void onDestroy() {  
		super.onDestroy();
		this.records.clear();
		// loadTask is null if no loader was stored; otherwise only its flag is set here.
		if(this.loadTask!=null){
			this.loadTask.cancelled=true;
		}
		// Passing null removes every pending callback and message for this handler.
		uiHandler.removeCallbacksAndMessages(null);
		synchronized(this.pendingLookups){
			this.pendingLookups.clear();
		}
	}
	@Override  
	protected void onStop() {  
		super.onStop();
		// Finishing on stop means returning to this screen goes through onCreate again and reloads
		// the file.
		this.finish();
	}

}
