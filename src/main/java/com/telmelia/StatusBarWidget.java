/*
 * Draws a full-width overlay strip across the top of the screen showing the battery level and an
 * HH:mm clock. show builds the views once and attaches them through the given WindowManager. It
 * then starts a self-rescheduling clock through ClockHandler and registers BatteryReceiver, which
 * writes into batteryView. hide undoes all three. Pass the same WindowManager to both calls,
 * because hide removes the container from whichever one it is given.
 */
package com.telmelia;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public final class StatusBarWidget {
    private LinearLayout container;
    private TextView clockView;
    /**
     * Both helpers hold a reference back to this widget and write into clockView or batteryView,
     * which exist only after the first show has built them.
     */
    private Handler tickHandler = new ClockHandler(StatusBarWidget.this);
    TextView batteryView;
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(StatusBarWidget.this);
    private boolean receiverRegistered;
    private android.content.Context context;
    private WindowManager.LayoutParams layoutParams;
    private boolean attached;

    public StatusBarWidget(){
    }
    
    /**
     * Builds a zero-padded hour and minute, so 7:05:42 gives "07:05". It then schedules the next
     * call for the start of the next minute: at 42 seconds the delay is 18000 ms. It needs
     * clockView, so it must not run before show has built the views.
     */
    final void updateTime() {
    	Calendar c = Calendar.getInstance();
    	int hour = c.get(Calendar.HOUR_OF_DAY);
    	int min = c.get(Calendar.MINUTE);
    	int sec = c.get(Calendar.SECOND);
    	String text = "";
    	if (hour < 10) {
    		text = text + 0;
    	}
    	text = text + hour + ":";
    	if (min < 10) {
    		text = text + 0;
    	}
    	text = text + min;
    	clockView.setText(text);
    	tickHandler.sendEmptyMessageDelayed(0, (60 - sec) * 1000);
    }
    
    public final void show(android.content.Context context, WindowManager wm){
    	if (!attached) {
    		this.context = context;
    		if (container == null) {
            	container = new LinearLayout(this.context);
        		// All text sizes and paddings scale with the status bar height. At 60 px the clock
        		// text is 33.6 px, the battery text 32.4 px and the left padding 24 px.
        		int height = AppUtils.getStatusBarHeight(this.context);
        		TextView dot = new TextView(this.context);
        		dot.setText("。。。");
        		dot.setTextColor(0xFFffffff);
        		dot.setIncludeFontPadding(false);
        		dot.getPaint().setFakeBoldText(true);
        		dot.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.2f);
        		LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(-1, -2, 1);
        		container.addView(dot, dotLp);

        		clockView = new TextView(this.context);
        		clockView.setText("12:34");
        		clockView.setTextColor(0xDDFFFFFF);
        		clockView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.56f);
        		clockView.setIncludeFontPadding(false);

        		batteryView = new TextView(this.context);
        		batteryView.setText("100%");
        		batteryView.setTextColor(0xDDFFFFFF);
        		batteryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.54f);
        		batteryView.setIncludeFontPadding(false);
        		batteryView.setPadding(0, 0, (int)(height * 0.4f), 0);

        		container.setGravity(Gravity.CENTER_VERTICAL);
        		container.setPadding((int)(height * 0.4f), (int)(height * 0.2f), (int)(height * 0.3f), 0);
        		container.addView(batteryView, -2, -2);
        		container.addView(clockView, -2, -2);
            
        		layoutParams = new WindowManager.LayoutParams();
        		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        		layoutParams.format = PixelFormat.RGBA_8888;
        		layoutParams.flags = (
       				 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_FULLSCREEN);
        		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        		layoutParams.x = 0;
        		layoutParams.y = 0;
    		}
    		try {
    			// If addView throws, the exception is swallowed and attached stays false. Neither
    			// the clock nor the battery receiver is started, and a later show tries again.
    			wm.addView(container, layoutParams);
    			attached = true;
    			updateTime();
           
    			// The flag keeps the receiver registered at most once. Battery-changed is a sticky
    			// broadcast, so the current level is delivered soon after registering.
    			if (!receiverRegistered) {
    				this.context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    				receiverRegistered = true;
    			}
    		} catch (Exception ex) {
    		}
    	}
    }

    public final void hide(WindowManager wm) {
		if (attached) {
			wm.removeView(container);
			attached = false;
		}
		// Pending clock messages are dropped even when nothing was attached, so no tick reaches
		// clockView after hiding.
		tickHandler.removeCallbacksAndMessages(null);
		if (receiverRegistered) {
			// Unregisters through the context saved by show, which is the one used to register.
			context.unregisterReceiver(batteryReceiver);
			receiverRegistered = false;
		}
    }
}
