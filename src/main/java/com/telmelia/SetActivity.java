/*
 * Stores and applies the look of a note label: background image, background transparency, text
 * size, bold and an optional suffix on the sample text, each kept in default shared preferences.
 * applyNoteStyle reads those preferences and styles any TextView, using loadBackground for the
 * image and styleText for the span layout. onCreate loads the same keys into fields, wires option
 * buttons and a grid with one PreviewItem per colour, and styles the preview; saveSettings writes
 * the fields back under the same keys. onDestroy detaches drawables, empties the lists, flags
 * refreshTask to stop and drops queued handler messages.
 */
package com.telmelia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SetActivity extends BaseActivity {

	/**
	 * Indexed by the background index, like bgColors and shadowColors; all three hold 32 entries,
	 * so entry i of each belongs to background i.
	 */
	static final int[] textColors = { -16751104, -7326976, -1, -1, -1, -1, -10971955, -10797520, -1745828, -12050358, -1, -256, -103, -256, -16724737, -10878964, -16575658, -16755320, -7845376, -16750934, -8829435, -3342592, -1114113, -4500224, -11206452, -13210, -256, -12578528, -12303266, -16469320, -6109151, -16711681 };
	static final int[] bgColors = { -6234005, -11409, -31612, -3494156, -20225, -5443841, -1310721, -3107, -135442, -460811, -472113, -67351, -3355444, -4370, -7944976, -1545, -66568, -2690566, -52, -2957569, -3616388, -3342388, -2232577, -134160, -1316609, -3355444, -2829618, -3687490, -1114215, -3803141, -722194, -2236963 };
	static final String[] sizeLabels = { "更小", "较小", "正常", "较大", "更大" };
	static final String[] alphaLabels = { "不透明", "90%", "80%", "70%", "60%" };
	/**
	 * Shadow colour per background index; a zero entry gives a fully transparent shadow.
	 */
	static final int[] shadowColors = { -1, -1, 0x55000000, 0x55000000, 0x44000000, 0x44000000,
			0, 0, 0, 0, 0, 0,
			-6356736, -1432813568,
			0, 0, 0, 0,
			-1, -855638017,
			0,
			855638016, -2013239604,
			-1, -1, -11527680, 0x55000000,
			0, 0, 0, 0, 0 };

	ConfirmPanel tipPopup = new ConfirmPanel();
	/**
	 * Current choices loaded in onCreate and written by saveSettings; the index fields select
	 * entries in the arrays above and in textSizes.
	 */
	int bgIndex;
	int alphaIndex;
	int textSizeIndex;
	boolean needBold;
	boolean showYidong;
	List<PreviewItem> itemList = new ArrayList<PreviewItem>();
	List<PendingLoad> pendingItems = new ArrayList<PendingLoad>();
	GridView gridView;
	BaseAdapter adapter;
	TextView alphaButton, sizeButton, yidongButton, boldButton, previewView;
	/**
	 * Five pixel sizes from computeTextSizes, chosen by textSizeIndex.
	 */
	float[] textSizes;
	Handler handler = new PreviewHandler(this);
	PreviewLoaderThread refreshTask;
	SpannableString previewText;
	Typeface typeface;
	UseImageView topImage;
	SharedPreferences prefs;
	SetOptionClickListener clickListener = new SetOptionClickListener(this);

	/**
	 * Re-reads the preferences on each call, so it reflects the last saveSettings without needing
	 * the activity's fields.
	 */
	public static void applyNoteStyle(TextView tv, String text, Context ctx) {
		try {
			// Detaches the old background from the view before it is replaced; a view with no
			// background throws here and the exception is swallowed.
			tv.getBackground().setCallback(null);
		} catch (Exception e) {
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		int bgIndex = prefs.getInt("noteBgIndex", 0);
		int bgAlphaIndex = prefs.getInt("noteBgAlphaIndex", 0);
		int textSizeIndex = prefs.getInt("noteTextSizeIndex", 2);
		boolean bold = prefs.getBoolean("needBold", true);
		// Each alpha step removes 10 percent: index 2 gives 255 * 0.8 = 204.
		int alpha = (int) (255 * (1.0 - bgAlphaIndex * 0.1));
		Drawable backgroundDrawable = loadBackground(ctx, bgIndex);
		if (backgroundDrawable != null) {
			backgroundDrawable.setAlpha(alpha);
		}
		// A null from loadBackground leaves the view with no background.
		tv.setBackgroundDrawable(backgroundDrawable);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(textColors[bgIndex]);
		float[] textSizes = computeTextSizes(ctx);
		// Defaults to index 2, the middle of the five sizes.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizes[textSizeIndex]);
		tv.setShadowLayer(2, 1, 1, shadowColors[bgIndex]);
		Typeface typeface = BaseApplication.loadFont();
		if (typeface != null) {
			tv.setTypeface(typeface);
			tv.setIncludeFontPadding(true);
			// ensure FakeBold false
			tv.getPaint().setFakeBoldText(false);
		} else {
			tv.setTypeface(null);
			tv.setIncludeFontPadding(false);
			// Fake bold is used only when no custom font loaded, which matches onCreate hiding the
			// bold button when a font exists.
			if (bold) {
				tv.getPaint().setFakeBoldText(true);
			} else {
				tv.getPaint().setFakeBoldText(false);
			}
		}
		// Null or empty text falls back to a sample, with the suffix only when showYidong is set.
		if (text == null || text.length() == 0) {
			boolean withCarrier = prefs.getBoolean("showYidong", false);
			text = withCarrier ? "广东.广州 移动" : "广东.广州";
		}
		// Reads back the colour set above so the suffix span is derived from it.
		int color = tv.getTextColors().getDefaultColor();
		tv.setText(styleText(text, color, typeface != null));
	}

	/**
	 * The space spans assume the text ends in a space plus two characters; for the eight-character
	 * sample, index 5 is the space and indexes 6 and 7 the suffix.
	 */
	private static SpannableString styleText(String text, int color, boolean isCustomFont) {
		SpannableString ss = new SpannableString(text);
		int len = text.length();
		if (text.contains(" ")) {
			if (isCustomFont) {
				// Shrinks only the space, more with a custom font (0.45) than without (0.65).
				ss.setSpan(new RelativeSizeSpan(0.45f), len - 3, len - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				ss.setSpan(new RelativeSizeSpan(0.65f), len - 3, len - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			}

			ss.setSpan(new RelativeSizeSpan(0.65f), len - 2, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The suffix colour is derived from the base colour through AppUtils.blendAlpha with
			// 240.
			ss.setSpan(new ForegroundColorSpan(AppUtils.blendAlpha(color, 240)), len - 2, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (isCustomFont) {
			// With a custom font the whole text is enlarged 8 percent and narrowed 4 percent
			// horizontally.
			ss.setSpan(new RelativeSizeSpan(1.08f), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ScaleXSpan(0.96f), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			int dot = text.indexOf(".");
			// A dot at position 0 is not shrunk.
			if (dot > 0) {
				ss.setSpan(new RelativeSizeSpan(0.65f), dot, dot + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	/**
	 * Sizes scale with the longer screen edge, so rotation does not change them: 1920 gives 48,
	 * about 53.3, 60, about 68.6 and 80 pixels.
	 */
	private static float[] computeTextSizes(Context ctx) {
		int w = ctx.getResources().getDisplayMetrics().widthPixels;
		int h = ctx.getResources().getDisplayMetrics().heightPixels;
		int maxScreenEdge = w > h ? w : h;
		float[] textSizes = { maxScreenEdge / 40.0f, maxScreenEdge / 36.0f, maxScreenEdge / 32.0f, maxScreenEdge / 28.0f, maxScreenEdge / 24.0f };
		return textSizes;
	}

	/**
	 * Returns null on any failure, including a missing asset or a decoded drawable that is not a
	 * nine-patch, since the cast then throws inside the try.
	 */
	static Drawable loadBackground(Context ctx, int index) {
		Drawable drawable = null;
		try {
			// Asset names are one-based: index 0 opens note_bg1.
			InputStream is = ctx.getAssets().open("note_bg" + (index + 1));
			// Sizes the buffer from available() and reads once.
			byte[] bytes = new byte[is.available()];
			is.read(bytes);
			is.close();
			// restore the first header byte before decoding
			bytes[0] = (byte) 0x89;
			// The patched bytes go through a temporary file named with the index, which is deleted
			// after decoding.
			File file = new File(Environment.getExternalStorageDirectory() + "/com.da.telmelia" + index);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.close();
			is = new FileInputStream(file);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first six backgrounds are decoded as 240 dpi and the rest as 320 dpi, which
			// changes their scaled size.
			if (index < 6) {
				opts.inDensity = 240;
			} else {
				opts.inDensity = 320;
			}

			drawable = (NinePatchDrawable) NinePatchDrawable.createFromResourceStream(ctx.getResources(), null, is, "", opts);
			is.close();
			file.delete();
		} catch (Exception e) {
			drawable = null;
		}
		return drawable;
	}

	/**
	 * Yellow text marks bold as on, white as off.
	 */
	final void updateBoldButton() {
		boldButton.setVisibility(View.VISIBLE);
		if (needBold) {
			boldButton.setTextColor(0xffffff00);
		} else {
			boldButton.setTextColor(0xffffffff);
		}

	}

	/**
	 * commit writes synchronously; the keys and the defaults used when reading them must stay the
	 * same as in applyNoteStyle and onCreate.
	 */
	final void saveSettings() {
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("noteBgIndex", bgIndex);
		e.putInt("noteBgAlphaIndex", alphaIndex);
		e.putInt("noteTextSizeIndex", textSizeIndex);
		e.putBoolean("needBold", needBold);
		e.putBoolean("showYidong", showYidong);
		e.commit();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handle = true;
		// Only key-down is examined; other keys and actions go to super.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Back closes the open tip panel first and only finishes the activity when no
				// panel is shown.
				if (tipPopup.panel.isShown()) {
					tipPopup.dismiss(true);
				} else {
					finish();
				}
				break;
			default:
				handle = super.dispatchKeyEvent(event);
				break;
			}
			break;
		default:
			handle = super.dispatchKeyEvent(event);
		}
		return handle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		setupTopBar();
		if (topLayout != null) {
			topLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		TextView topText = (TextView) findViewById(R.id.top_text);
		topText.setText("提示框设置");
		ImageView back = (ImageView) findViewById(R.id.btnBack);
		back.setOnClickListener(new FinishClickListener2(SetActivity.this));

		topImage = (UseImageView) findViewById(R.id.top_image);
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topImage.getLayoutParams();
		// Top image takes a quarter of the screen height, e.g. 480 pixels on a 1920-pixel screen.
		lp.height = (int) (0.25f * screenHeight);
		topImage.setLayoutParams(lp);
		textSizes = computeTextSizes(this);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults here match those in applyNoteStyle so the preview and other styled labels agree
		// before anything is saved.
		bgIndex = prefs.getInt("noteBgIndex", 0);
		alphaIndex = prefs.getInt("noteBgAlphaIndex", 0);
		textSizeIndex = prefs.getInt("noteTextSizeIndex", 2);
		needBold = prefs.getBoolean("needBold", true);
		showYidong = prefs.getBoolean("showYidong", false);
		alphaButton = (TextView) findViewById(R.id.btn_set_alpha);
		sizeButton = (TextView) findViewById(R.id.btn_set_size);
		yidongButton = (TextView) findViewById(R.id.btn_set_yidong);
		boldButton = (TextView) findViewById(R.id.top_btn);
		boldButton.setText("加粗");
		alphaButton.setOnClickListener(clickListener);
		sizeButton.setOnClickListener(clickListener);
		yidongButton.setOnClickListener(clickListener);
		boldButton.setOnClickListener(clickListener);
		previewView = (TextView) findViewById(R.id.preview);
		typeface = BaseApplication.loadFont();
		if (typeface != null) {
			previewView.setTypeface(typeface);
			boldButton.setVisibility(View.GONE);
		} else {
			updateBoldButton();
		}

		gridView = (GridView) findViewById(R.id.list_view);
		gridView.setOnItemClickListener(new SetItemClickListener(SetActivity.this));

		adapter = new PreviewAdapter(this, this);
		gridView.setAdapter(adapter);
		// One preview item per text colour, in the same order as the background indexes.
		for (int i = 0; i < textColors.length; i++) {
			PreviewItem p = new PreviewItem(SetActivity.this);
			p.textColor = textColors[i];
			itemList.add(p);
		}
		// Styles the preview from stored preferences, not from the fields just loaded, though both
		// hold the same values at this point.
		applyNoteStyle(previewView, null, getApplicationContext());
		tipPopup.attach(this, new SetValueListener(this));
		previewText = styleText("广东.广州", 0, typeface != null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		topImage.releaseBitmap();
		try {
			previewView.getBackground().setCallback(null);
		} catch (Exception e) {
		}
		Iterator<PreviewItem> it = itemList.iterator();
		while (it.hasNext()) {
			PreviewItem item = it.next();
			if (item.background != null) {
				item.background.setCallback(null);
				item.background = null;
			}
		}
		itemList.clear();
		itemList = null;
		gridView = null;
		// pendingItems is cleared under its own monitor, the lock its other users take.
		synchronized (pendingItems) {
			pendingItems.clear();
		}
		if (refreshTask != null) {
			// Only sets a flag; the loader thread has to notice it to stop.
			refreshTask.stopped = true;
		}
		// Drops all queued preview messages so none run after teardown.
		handler.removeCallbacksAndMessages(null);
	}
}
