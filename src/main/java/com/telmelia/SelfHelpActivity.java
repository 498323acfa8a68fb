/*
 * onCreate builds the list and starts HelpListFetchThread, whose results reach SelfHelpHandler;
 * the loading text shows until entries arrive.
 */
package com.telmelia;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Help list fetched from the files server; a tap opens the entry's URL.
 */
public class SelfHelpActivity extends BaseActivity {
	List<HelpEntry> entries = new ArrayList<HelpEntry>();
	HelpAdapter adapter;
	TextView emptyView;
	ListView listView;
	float density;
	/**
	 * Created on the main thread during construction, so fetch results are handled there.
	 */
	Handler handler = new SelfHelpHandler(this);
	HelpListFetchThread fetchThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_help);
		setupTopBar();
		TextView tv = (TextView) findViewById(R.id.top_text);
		tv.setText("使用帮助");
		findViewById(R.id.btnBack).setOnClickListener(new HelpCloseClickListener(this));
		density = getResources().getDisplayMetrics().density;

		emptyView = (TextView) findViewById(R.id.list_note);
		emptyView.setText("获取中...");
		listView = (ListView) findViewById(R.id.list_view);
		// The list shows emptyView for as long as the adapter has no rows.
		listView.setEmptyView(emptyView);
		adapter = new HelpAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new HelpItemClickListener(this));
		fetchThread = new HelpListFetchThread(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fetchThread != null)
			fetchThread.cancelled = true;
		// Clearing the queue after cancelling the fetch keeps late results from touching this
		// destroyed screen.
		handler.removeCallbacksAndMessages(null);
	}
}
