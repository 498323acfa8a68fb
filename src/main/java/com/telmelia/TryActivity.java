/*
 * onCreate sets up the top bar and two close buttons, then starts the sample call at once, so
 * every opening of this screen plays it once.
 */
package com.telmelia;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Preview: plays a sample incoming call through CallService with the current settings. The
 * non-empty location marks it as a trial; StartActivity.onResume removes it again.
 */
public class TryActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.try_call);
		setupTopBar();
		TextView tv = (TextView) findViewById(R.id.top_text);
		tv.setText("来电预览");
		findViewById(R.id.btnBack).setOnClickListener(new TryBackClickListener(this));
		findViewById(R.id.try_close).setOnClickListener(new TryCloseClickListener(this));
		// The number here is a fixed sample value.
		CallService.startCall(this, true, "13800138000", "广东.广州", false);
	}
}
