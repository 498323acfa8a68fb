/*
 * Number lookup screen. A keypad builds inputNumber, and queryLocal resolves it through
 * NumberLocator and shows the number and area. Online and mark lookups run through two runners
 * that report to one handler. showingResult marks that a result is on screen, so the next digit
 * starts a new number instead of extending the old one. saveNumberIfAbsent caches number
 * descriptions in per-prefix files under storageDir, a folder RecordActivity also writes to.
 */
package com.telmelia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class QueryActivity extends BaseActivity {
	String inputNumber="";
	String areaResult="";
	TextView noteView,resultView,inputView;
	boolean showingResult=false;
	/**
	 * Both runners below post to this handler, so it must be created first; field initialisers run
	 * in textual order.
	 */
	private Handler handler = new QueryResultHandler2(this);
	QueryTaskRunner markTask=new QueryTaskRunner(handler);	
	LocationQuerier onlineTask=new LocationQuerier(handler);
	KeypadClickListener keypadListener=new KeypadClickListener(QueryActivity.this);
	final static String storageDir=Environment.getExternalStorageDirectory()+"/SelfLocation/";
	
	/**
	 * The first three characters pick the file and the rest is searched for: 13812345678 looks for
	 * 12345678 in file 138. A match anywhere in the text, even inside another entry, counts as
	 * present. Returns true both when it writes and when it skips; any exception, such as a number
	 * under three characters, returns false.
	 */
	public static boolean saveNumberIfAbsent(String number,String description){//保存不存在的号码，出错时返回false
		boolean result=true;
		try{
			String key=number.substring(0,3);
			String phoneNumber=number.substring(3);
			File storage = new File(storageDir);
			if (!storage.exists()) {
				storage.mkdirs();
			}
			File cacheFile=new File(storageDir+key);
			if(!cacheFile.exists()){
				cacheFile.createNewFile();
			}
			InputStream inputStream = new FileInputStream(cacheFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			// available() on a file stream gives its byte length, which bounds the number of chars
			// decoded from it.
			char[] bytes = new char[inputStream.available()];
			br.read(bytes);
			String storedText = new String(bytes).trim();//去掉首尾空白字符
			boolean absent;
			if (storedText.indexOf(phoneNumber) >= 0) {//已经存在，则不能写入
				absent=false;
			} else {//不存在，可以写入
				absent=true;
			}
			br.close();
			inputStream.close();
			if(absent){
				String line=phoneNumber+description+"\r\n";
				FileOutputStream fileOut = new FileOutputStream(cacheFile,true);//追加方式写入
				fileOut.write(line.getBytes());
				fileOut.flush();
				fileOut.close();
			}
		}catch(Exception e){
			result=false;
		}
		return result;
	}
	/**
	 * Whatever the branch, this ends with showingResult false and the previous result cleared, so
	 * the next query starts fresh.
	 */
	final void setInputNumber(String num){
		inputNumber=num;
		inputView.setText(inputNumber);		
		if(inputNumber.length()==0){
			noteView.setText("输入城市区号、手机前7位、特殊号码");
			showingResult=true;
		}else{
			noteView.setText("已输入 "+inputNumber.length() +" 位");
		}
		areaResult="";
		resultView.setText("");
		showingResult=false;
	}
	/**
	 * The digit is appended as decimal text, so 8 turns 138 into 1388.
	 */
	final void appendDigit(int num){
		if(showingResult){//如果当前显示结果，更新
			areaResult="";
			inputNumber="";
			resultView.setText("");
			showingResult=false;
		}
		this.setInputNumber(inputNumber+num);//在现有基础上追加
	}
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		switch(resultCode){
			case RESULT_OK://查询归属地
				// Only request code 0 with a number longer than three characters replaces the
				// input; other results are ignored.
				if(requestCode==0&&data!=null){
					String newQueryNumber=data.getStringExtra("queryNumber");//读取目标号码
					if(newQueryNumber!=null&&newQueryNumber.length()>3){
						this.setInputNumber(newQueryNumber);
					}
				}	
		}
	}
	final void queryLocal(){
		showingResult=true;
		// Input under three characters is rejected before any lookup. showingResult is already
		// set, so the next digit clears the input.
		if(inputNumber.length()<3){
			noteView.setText("请正确输入号码");
		}else{			
			areaResult=NumberLocator.getInstance(QueryActivity.this.getApplicationContext()).lookup(inputNumber,false,true);
			if(areaResult.length()==0){
				areaResult="未知归属地";
			}
			int idx;
			String number=this.inputNumber;
			// A non-null prefix marks a mobile number. The first seven digits of the normalised
			// form are then shown in place of the input, except for the one number compared below.
			String prefix=NumberLocator.normalizeMobile(inputNumber);
			if(prefix!=null){//手机号码
				if(!inputNumber.equals("13800138000")){//中国移动不检测
					number=prefix.substring(0,7);
				}
			}
			// A result that starts with 0 and has a space after its first character is split. The
			// part before the space is shown as the number, and the rest gets the area-code
			// suffix.
			if(areaResult.startsWith("0")&&(idx=areaResult.indexOf(" "))>0){//区号
				number=areaResult.substring(0,idx);//截取出区号
				areaResult=areaResult.substring(idx+1);//去掉区号
				areaResult+=" 区号";
			}
			resultView.setText(number+"\n"+areaResult);
			// The 未知 marker, also set above for an empty result, selects the hint that points to
			// online lookup.
			if(areaResult.contains("未知")){
				noteView.setText("本地无数据，可试试在线查询");
			}else{
				noteView.setText("本地查询到，点击结果可复制");
			}
		}		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query);	
		setupTopBar();
		TextView tv=(TextView)this.findViewById(R.id.top_text);	
		tv.setText("归属地查询");
		
		ImageView btnBack=(ImageView)this.findViewById(R.id.btnBack);		
		btnBack.setOnClickListener(new FinishClickListener(QueryActivity.this));
		TextView btnImport=(TextView)findViewById(R.id.top_btn);
		btnImport.setVisibility(View.VISIBLE);
		btnImport.setText("导入");
		btnImport.setOnClickListener(new OpenRecordListener(QueryActivity.this));

		TextView btnOnlineQuery=(TextView)this.findViewById(R.id.number_online);
		btnOnlineQuery.setOnClickListener(new OnlineQueryClickListener(QueryActivity.this));
		TextView btnMarkQuery=(TextView)this.findViewById(R.id.number_get_mark);
		btnMarkQuery.setOnClickListener(new QueryClickListener(QueryActivity.this));
		noteView=(TextView)this.findViewById(R.id.number_note);
		resultView=(TextView)this.findViewById(R.id.number_result);
		resultView.setOnClickListener(keypadListener);
		inputView=(TextView)this.findViewById(R.id.number_input);
		setInputNumber("");
		TextView btnKey1=(TextView)findViewById(R.id.number_1);
		TextView btnKey2=(TextView)findViewById(R.id.number_2);
		TextView btnKey3=(TextView)findViewById(R.id.number_3);
		TextView btnKey4=(TextView)findViewById(R.id.number_4);
		TextView btnKey5=(TextView)findViewById(R.id.number_5);
		TextView btnKey6=(TextView)findViewById(R.id.number_6);
		TextView btnKey7=(TextView)findViewById(R.id.number_7);
		TextView btnKey8=(TextView)findViewById(R.id.number_8);
		TextView btnKey9=(TextView)findViewById(R.id.number_9);
		TextView btnKey0=(TextView)findViewById(R.id.number_0);
		TextView btnPaste=(TextView)findViewById(R.id.number_clip);
		TextView btnDelete=(TextView)findViewById(R.id.number_delete);
		TextView btnQuery=(TextView)findViewById(R.id.number_query);
		btnKey1.setOnClickListener(keypadListener);
		btnKey2.setOnClickListener(keypadListener);
		btnKey3.setOnClickListener(keypadListener);
		btnKey4.setOnClickListener(keypadListener);
		btnKey5.setOnClickListener(keypadListener);
		btnKey6.setOnClickListener(keypadListener);
		btnKey7.setOnClickListener(keypadListener);
		btnKey8.setOnClickListener(keypadListener);
		btnKey9.setOnClickListener(keypadListener);
		btnKey0.setOnClickListener(keypadListener);
		btnPaste.setOnClickListener(keypadListener);
		btnDelete.setOnClickListener(keypadListener);
		btnQuery.setOnClickListener(keypadListener);	
		btnDelete.setOnLongClickListener(new ClearInputLongClickListener(QueryActivity.this));
		//从启动 Intent获取传递的参数
		Intent launchIntent=this.getIntent();
		String number=launchIntent.getStringExtra("queryNumber");//读取目标号码
		if(number!=null&&number.length()>0){
			this.setInputNumber(number);//设置目标号码
		}
	}
	@Override  
	public void onDestroy() {  
		super.onDestroy();  	
		// cancel() is called on both runners, which share this activity's handler.
		markTask.cancel();
		onlineTask.cancel();
	}
}
