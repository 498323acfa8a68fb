/*
 * Settings screen for the lock and light tools. onCreate reads colours, shapes and lock light mode
 * from the default SharedPreferences into fields, wires the eight rows to one click listener, and
 * each refresh method copies one field into its row. saveSettings writes the same keys back, and
 * createShortcut reads them again on its own to draw a launcher icon and broadcast a shortcut
 * install. lockEnabled is never stored; onResume reads it from the device admin state. The back
 * key first closes the popup panel, then the activity.
 */
package com.telmelia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Random;

public class MoreActivity extends BaseActivity {
	LinearLayout lockShortcutRow;//锁屏快捷方式
	LinearLayout lightColorRow;//手电筒颜色
	TextView lightColorView;
	LinearLayout lockEnabledRow;//是否启用
	TextView lockEnabledCheckbox;
	
	LinearLayout lightShortcutRow;
	
	LinearLayout lockColorRow;//锁屏闪烁颜色
	TextView lockColorView;
	LinearLayout lockLightModeRow;//锁屏灯光模式
	TextView lockLightModeCheckbox;//是否启用
	LinearLayout lightShapeRow;//手电筒形状
	TextView lightShapeText;
	LinearLayout lockShapeRow;//锁屏闪烁样式
	TextView lockShapeText;
	
	PopupHelper popupHelper=new PopupHelper();
	MoreActivityClickListener itemClickListener=new MoreActivityClickListener(MoreActivity.this);
	boolean lockEnabled,lockLightMode;
	int lightColor,lockColor;
	/**
	 * Shape values index shapeNames, so only 0 and 1 are valid here, while createShortcut draws a
	 * circle for any value above 0.
	 */
	int lockShape,lightShape;
	static final String[] shapeNames={"圆角矩形","圆形"};
	SharedPreferences prefs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);	
		setupTopBar();	
		TextView tv=(TextView)this.findViewById(R.id.top_text);	
		tv.setText("实用小工具");
		
		ImageView btnBack=(ImageView)this.findViewById(R.id.btnBack);		
		btnBack.setOnClickListener(new BackClickListener(MoreActivity.this));
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The same keys and defaults are read in createShortcut, so a change to one must be made
		// in both places.
		lightColor=prefs.getInt("lightColor",0xFF00BBFF);//默认蓝色
		lockColor=prefs.getInt("lockColor",0xFFFF3333);//默认红色
		lockLightMode=prefs.getBoolean("lockLightMode", false);
		lockShape=prefs.getInt("lockShape",0);
		lightShape=prefs.getInt("lightShape",0);
		lockShortcutRow=(LinearLayout)findViewById(R.id.set_item1);
		lightColorRow=(LinearLayout)findViewById(R.id.set_item2);
		lightColorView=(TextView)lightColorRow.findViewById(R.id.set_content);
		lockEnabledRow=(LinearLayout) findViewById(R.id.set_item3);
		lockEnabledCheckbox=(TextView)lockEnabledRow.findViewById(R.id.set_content);
		lightShortcutRow=(LinearLayout)findViewById(R.id.set_item4);
		lockColorRow=(LinearLayout)findViewById(R.id.set_item5);
		lockColorView=(TextView)lockColorRow.findViewById(R.id.set_content);
		lockLightModeRow=(LinearLayout)findViewById(R.id.set_item6);
		lockLightModeCheckbox=(TextView)lockLightModeRow.findViewById(R.id.set_content);
		lightShapeRow=(LinearLayout)findViewById(R.id.set_item7);
		lightShapeText=(TextView)lightShapeRow.findViewById(R.id.set_content);
		lockShapeRow=(LinearLayout)findViewById(R.id.set_item8);
		lockShapeText=(TextView)lockShapeRow.findViewById(R.id.set_content);	
		lockShortcutRow.setOnClickListener(itemClickListener);
		lightColorRow.setOnClickListener(itemClickListener);
		lockEnabledRow.setOnClickListener(itemClickListener);
		lightShortcutRow.setOnClickListener(itemClickListener);
		lockColorRow.setOnClickListener(itemClickListener);
		lockLightModeRow.setOnClickListener(itemClickListener);
		lightShapeRow.setOnClickListener(itemClickListener);
		lockShapeRow.setOnClickListener(itemClickListener);
		//刷新数据显示
		this.refreshLightColor();
		this.refreshLockEnabled();
		this.refreshLockColor();
		this.refreshLockLightMode();
		this.refreshLightShape();
		this.refreshLockShape();
		popupHelper.attach(this, new MoreActivityClickListener2(this));//绑定显示
	}
	/**
	 * mutate() gives this view its own drawable state, so changing the colour does not change
	 * other views inflated from the same background. The background must be a GradientDrawable or
	 * the cast fails.
	 */
	final void refreshLightColor(){
		GradientDrawable bg=(GradientDrawable) lightColorView.getBackground().mutate();//获取对应的背景
		bg.setColor(lightColor);//重设背景颜色
	}
	/**
	 * During onCreate lockEnabled is still false, so the box shows unchecked until onResume reads
	 * the real state.
	 */
	final void refreshLockEnabled(){
		if(lockEnabled){
			lockEnabledCheckbox.setBackgroundResource(R.drawable.checkbox_checked);
			lockEnabledCheckbox.setText("√");
		}else{
			lockEnabledCheckbox.setBackgroundResource(R.drawable.checkbox_uncheck);
			lockEnabledCheckbox.setText("");
		}
	}
	@Override  
	public boolean dispatchKeyEvent(KeyEvent event){
		// Back is acted on at key-down; other keys and actions reach super.
		boolean ret=true;
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			switch(event.getKeyCode()){
				case KeyEvent.KEYCODE_BACK:{//按返回键，取消对话框，或关闭本Activity			
					if(popupHelper.panel.isShown()){//如果当前显示
						popupHelper.dismiss();//关闭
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
	final void refreshLockColor(){
		GradientDrawable bg=(GradientDrawable) lockColorView.getBackground().mutate();
		bg.setColor(lockColor);
	}
	final void refreshLockLightMode(){
		if(lockLightMode){
			lockLightModeCheckbox.setBackgroundResource(R.drawable.checkbox_checked);
			lockLightModeCheckbox.setText("√");
		}else{
			lockLightModeCheckbox.setBackgroundResource(R.drawable.checkbox_uncheck);
			lockLightModeCheckbox.setText("");
		}		
	}
	/**
	 * Throws ArrayIndexOutOfBoundsException if the stored shape is outside 0..1.
	 */
	final void refreshLockShape(){
		lockShapeText.setText(shapeNames[lockShape]);
	}
	final void refreshLightShape(){
		lightShapeText.setText(shapeNames[lightShape]);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
	@Override
	protected void onResume() {
		super.onResume();
		//判断锁屏是否已激活
		lockEnabled=LockScreen.isAdminActive(getApplicationContext());
		this.refreshLockEnabled();
	}
	/**
	 * commit() writes synchronously and its result is not checked. lockEnabled is left out because
	 * it comes from the device admin state.
	 */
	final void saveSettings(){
		Editor editor=prefs.edit();
		editor.putInt("lightColor", lightColor);
		editor.putInt("lockColor", lockColor);
		editor.putBoolean("lockLightMode", lockLightMode);
		editor.putInt("lockShape", lockShape);
		editor.putInt("lightShape", lightShape);
		editor.commit();
	}
	/**
	 * Any exception, including a null resource stream failing at is.close(), ends in the failure
	 * toast instead of reaching the caller.
	 */
	static void createShortcut(Activity activity,int type){//创建快捷方式，type:1 锁屏，其他 手电筒
		try{
			int iconSize,screenWidth,screenHeight;
			screenWidth=activity.getResources().getDisplayMetrics().widthPixels;
			screenHeight=activity.getResources().getDisplayMetrics().heightPixels;
			// The icon edge is the screen's short side divided by 7.5: on a 1080x1920 screen that
			// is 144 px.
			iconSize=(int)(screenWidth/7.5f);
			if(screenWidth>screenHeight){
				iconSize=(int)(screenHeight/7.5f);
			}
			String name="",imageName="";
			Class target;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			int lightColor=prefs.getInt("lightColor",0xFF00BBFF);//默认蓝色
			int lockColor=prefs.getInt("lockColor",0xFFFF3333);//默认红色
			int lockShape=prefs.getInt("lockShape",0);
			int lightShape=prefs.getInt("lightShape",0);
			if(type==1){
				target=LockActivity.class;
				imageName="lock_icon";
				name="锁屏";
			}else{
				target=LightActivity.class;
				imageName="light_icon";
				name="手电筒";
				// For the light shortcut the light colour and shape overwrite the lock locals, so
				// the drawing code below uses one pair for both types.
				lockColor=lightColor;
				lockShape=lightShape;
			}
			Paint paint=new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			paint.setColor(lockColor);
			//构造图标文件
			Bitmap bitmap=Bitmap.createBitmap(iconSize, iconSize, Config.ARGB_8888);
			Canvas canvas=new Canvas(bitmap);
			RectF box=new RectF(0,0,iconSize,iconSize);
			
			float radiusX,radiusY;
			// The corner radius is a fifth of the edge (28.8 px at 144 px); half the edge turns
			// the rounded rectangle into a circle.
			radiusX=iconSize/5f;
			radiusY=iconSize/5f;
			if(lockShape>0){//圆形
				radiusX=iconSize/2f;
				radiusY=iconSize/2f;
			}
			canvas.drawRoundRect(box, radiusX, radiusY, paint);
			//获取资源文件
			InputStream is=activity.getClass().getResourceAsStream("/res/drawable-xxhdpi/"+imageName+".png");
			Bitmap glyph=BitmapFactory.decodeStream(is,null,null);
			is.close();
			// The glyph fills the middle 60%: at 144 px it is 86.4 px wide, with a 28.8 px margin
			// on each side.
			float glyphSize=iconSize*0.6f,margin=(iconSize-glyphSize)/2f;
			box.set(margin, margin, iconSize-margin, iconSize-margin);
			canvas.drawBitmap(glyph, null, box, paint);
			glyph.recycle();
			Intent addShortcutIntent =new Intent();
			addShortcutIntent.setClass(activity, target);
			// A fresh random long goes in each time, so no two broadcasts carry the same extras on
			// the target intent.
			addShortcutIntent.putExtra("abc555",new Random().nextLong());
			// 然后,设置另一个Intent(action),是要“安装”快捷方式
			Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 不允许重复创建(不一定有用)
			installIntent.putExtra("duplicate", false);
			installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,name);// 快捷方式的标题   
			installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
			installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, addShortcutIntent);//可以理解为当点这个快捷方式时相当于启动这个程序
			activity.sendBroadcast(installIntent);
			bitmap.recycle();
			AppUtils.showToast(activity, "已发送");
		}catch(Exception e){
			AppUtils.showToast(activity, "发送失败");
		}		
	}
}
