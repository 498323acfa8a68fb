/*
 * Runs the settings screen. onCreate loads thirteen options from the default SharedPreferences
 * into fields and points all fifteen row layouts at one shared MenuClickListener. The update
 * methods then draw each row's checkbox or label from those fields, and savePrefs writes every
 * field back in a single commit. onCreate also creates four popups, which dispatchKeyEvent closes
 * in a fixed order when back is pressed. A check built from the package name and the activity's
 * toString() runs in the middle of onCreate, and onResume stops CallService and shows VipOverlay
 * each time the screen comes back.
 */
package com.telmelia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keeps the on-screen settings in plain fields. These fields are the only in-memory copy, so after
 * changing one, call savePrefs to persist it and the matching update method to redraw its row.
 */
public class StartActivity extends BaseActivity {
    /**
     * Indexed directly by shanMode, so a stored shanMode outside 0–3 makes updateShanModeText
     * throw ArrayIndexOutOfBoundsException. Index 3 is the custom entry, which gets mainColor
     * instead of grey.
     */
    static final String[] shanModeLabels = new String[]{"闪……闪", "闪闪……闪闪", "闪闪闪……闪闪闪", "自定义"};
    /**
     * Fallbacks for shanOpenTime, shanCloseTime, shanCaoTime and shanStopTime, in that order, used
     * only by the getInt calls in onCreate. The last one is 20 * 60 = 1200.
     */
    static final int[] shanDefaultTimes = new int[]{100, 200, 2, 20 * 60};

    /**
     * Assigned in onCreate, so savePrefs must not run before onCreate has reached that line.
     */
    SharedPreferences prefs;
    boolean showOpen;
    boolean topShow;
    boolean useFont;
    boolean getMark;
    boolean shanIncome;
    int shanMode;
    int shanOpenTime;
    int shanCloseTime;
    int shanCaoTime;
    int shanStopTime;
    boolean onlyLock;
    boolean onlyNightShan;
    boolean shanOutgo;

    LinearLayout outgoLayout;
    TextView outgoText;
    TextView nightShanText;
    LinearLayout toolsLayout;
    LinearLayout recordLayout;
    LinearLayout queryLayout;
    float density;
    LinearLayout nightShanLayout;
    TextView onlyLockCheck;
    LinearLayout onlyLockLayout;
    LinearLayout customRuleLayout;
    TextView shanModeText;
    LinearLayout shanModeLayout;
    TextView shanIncomeCheck;
    LinearLayout shanIncomeLayout;
    TextView getMarkCheck;
    LinearLayout getMarkLayout;
    TextView useFontCheck;
    LinearLayout useFontLayout;
    LinearLayout noteStyleLayout;
    TextView topShowCheck;
    LinearLayout topShowLayout;
    TextView showOpenCheck;
    LinearLayout showOpenLayout;
    LinearLayout aboutLayout;
    int screenWidth;
    int screenHeight;
    Bitmap bitmap;
    /**
     * Assigned only when the app name string is empty, in the check inside onCreate.
     */
    RectF rect;

    /**
     * Stays 0 unless the check in onCreate reaches the branch that sets it to 1. The bottom
     * button's corner radius divides 30 by this int, so it must be nonzero by then.
     */
    int scale;

    DownloadOverlay downloadOverlay = new DownloadOverlay();

    QueryInputPopup queryInputPopup = new QueryInputPopup();
    ConfirmPanel confirmPanel = new ConfirmPanel();

    /**
     * The same listener instance is attached to every row layout in onCreate, so one object
     * handles all fifteen rows.
     */
    MenuClickListener menuClickListener = new MenuClickListener(this);

    ResultPopup resultPopup = new ResultPopup();

    /**
     * Opens the system page for granting the draw-over-other-apps permission for a fixed package
     * URI. Below API 23 it does nothing, because that permission is granted at install time there.
     */
    public static void openOverlaySettings(Context ctx) {
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:com.da.telmelia"));
            ctx.startActivity(intent);
        }
    }

    /**
     * Writes all thirteen fields in one editor and uses commit(), which writes synchronously. The
     * onlyLock field is stored under "onlyLockShan", so that key must stay the same as the one
     * read in onCreate.
     */
    final void savePrefs() {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("showOpen", showOpen);
        editor.putBoolean("topShow", topShow);
        editor.putBoolean("useFont", useFont);
        editor.putBoolean("getMark", getMark);
        editor.putBoolean("shanIncome", shanIncome);
        editor.putInt("shanMode", shanMode);
        editor.putInt("shanOpenTime", shanOpenTime);
        editor.putInt("shanCloseTime", shanCloseTime);
        editor.putInt("shanCaoTime", shanCaoTime);
        editor.putInt("shanStopTime", shanStopTime);
        editor.putBoolean("onlyLockShan", onlyLock);
        editor.putBoolean("onlyNightShan", onlyNightShan);
        editor.putBoolean("shanOutgo", shanOutgo);

        editor.commit();
    }

    /**
     * Every checkbox updater follows the same pattern: the checked drawable plus a "√" text, or
     * the unchecked drawable and empty text. It reads only its field, so call it after the field
     * changes.
     */
    final void updateShowOpenCheck() {
        if (showOpen) {
            showOpenCheck.setBackgroundResource(R.drawable.checkbox_checked);
            showOpenCheck.setText("√");
        } else {
            showOpenCheck.setBackgroundResource(R.drawable.checkbox_uncheck);
            showOpenCheck.setText("");
        }
    }

    final void updateTopShowCheck() {
        if (topShow) {
            topShowCheck.setBackgroundResource(R.drawable.checkbox_checked);
            topShowCheck.setText("√");
        } else {
            topShowCheck.setBackgroundResource(R.drawable.checkbox_uncheck);
            topShowCheck.setText("");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events reach the switch. Any other action goes to super.
        boolean dispatch = true;
        // Returning true for a back key-down consumes it, so the popups are closed without going
        // through the default back handling.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        // The order of checks sets priority. While the download overlay is
                        // visible, back is swallowed even if another popup is also showing. After
                        // that come the result popup, the confirm panel and the query input, and
                        // only when none is shown are VipOverlay released and the activity
                        // finished.
                        if (downloadOverlay.container.isShown()) {
                            // back is ignored while the download overlay is shown
                        } else if (resultPopup.container.isShown()) {
                            resultPopup.hide();
                        } else if (confirmPanel.panel.isShown()) {
                            confirmPanel.dismiss(true);
                        } else if (queryInputPopup.container.isShown()) {
                            queryInputPopup.hide();
                        } else {
                            VipOverlay.release();
                            finish();
                        }
                        break;
                    default:
                        dispatch = super.dispatchKeyEvent(event);
                        break;
                }
                break;
            default:
                dispatch = super.dispatchKeyEvent(event);
        }

        return dispatch;
    }

    final void updateUseFontCheck() {
        if (useFont) {
            useFontCheck.setBackgroundResource(R.drawable.checkbox_checked);
            useFontCheck.setText("√");
        } else {
            useFontCheck.setBackgroundResource(R.drawable.checkbox_uncheck);
            useFontCheck.setText("");
        }
    }

    final void updateGetMarkCheck() {
        if (getMark) {
            getMarkCheck.setBackgroundResource(R.drawable.checkbox_checked);
            getMarkCheck.setText("√");
        } else {
            getMarkCheck.setBackgroundResource(R.drawable.checkbox_uncheck);
            getMarkCheck.setText("");
        }
    }

    final void updateShanIncomeCheck() {
        if (shanIncome) {
            shanIncomeCheck.setBackgroundResource(R.drawable.checkbox_checked);
            shanIncomeCheck.setText("√");
        } else {
            shanIncomeCheck.setBackgroundResource(R.drawable.checkbox_uncheck);
            shanIncomeCheck.setText("");
        }
    }

    /**
     * Shows the label for the current mode. Mode 3 is drawn in the theme's mainColor and modes 0–2
     * in light grey 0xffaaaaaa.
     */
    final void updateShanModeText() {
        this.shanModeText.setText(shanModeLabels[shanMode]);
        if (shanMode == 3) {
            shanModeText.setTextColor(mainColor);
        } else {
            shanModeText.setTextColor(0xffaaaaaa);
        }
    }

    final void updateOnlyLockCheck() {
        if (onlyLock) {
            onlyLockCheck.setBackgroundResource(R.drawable.checkbox_checked);
            onlyLockCheck.setText("√");
        } else {
            onlyLockCheck.setBackgroundResource(R.drawable.checkbox_uncheck);
            onlyLockCheck.setText("");
        }
    }

    /**
     * Drives nightShanText from onlyNightShan, using the same checked and unchecked pattern as the
     * other rows.
     */
    final void updateOnlyNightCheck() {
        if (onlyNightShan) {
            nightShanText.setBackgroundResource(R.drawable.checkbox_checked);
            nightShanText.setText("√");
        } else {
            nightShanText.setBackgroundResource(R.drawable.checkbox_uncheck);
            nightShanText.setText("");
        }
    }

    final void updateOutgoCheck() {
        if (shanOutgo) {
            outgoText.setBackgroundResource(R.drawable.checkbox_checked);
            outgoText.setText("√");
        } else {
            outgoText.setBackgroundResource(R.drawable.checkbox_uncheck);
            outgoText.setText("");
        }
    }

    /**
     * Both branches show the same notice title and text. On API 23 and above it passes 0 and a
     * button label about enabling the overlay on Android 6.0; below that it passes 1 and a plain
     * acknowledgement label.
     */
    final void showNoticeDialog() {
        if (Build.VERSION.SDK_INT >= 23) {
            resultPopup.show(0, "用户须知", "1、本软件所需权限：显示悬浮窗、自启动。\n" + "2、权限一般在系统的“安全中心”或者“手机管家”里开启，不懂如何赋予软件权限，可在关于软件里查看使用帮助。\n" + "3、把本软件加入内存清理白名单。", "安卓6.0开启悬浮窗权限");
        } else {
            resultPopup.show(1, "用户须知", "1、本软件所需权限：显示悬浮窗、自启动。\n" + "2、权限一般在系统的“安全中心”或者“手机管家”里开启，不懂如何赋予软件权限，可在关于软件里查看使用帮助。\n" + "3、把本软件加入内存清理白名单。", "知道了");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        // finish() does not return, so the rest of onCreate still runs after this call when the
        // package name differs.
        if (!"com.da.telmelia".equals(getPackageName())) {
            finish();
        }

        // density turns dp into pixels: the 18dp title padding and the bottom button's corner
        // radius.
        this.density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        this.setupTopBar();

        TextView tv = (TextView) findViewById(R.id.top_text);
        tv.setText(R.string.app_short_name);
        tv.setPadding((int) (18 * density), 0, 0, 0);

        findViewById(R.id.btnBack).setVisibility(View.GONE);

        tv = (TextView) findViewById(R.id.top_btn);
        tv.setVisibility(View.VISIBLE);
        tv.setText("预览");
        tv.setOnClickListener(new OpenTryClickListener(this));

        // Defaults when nothing is saved yet: showOpen and getMark are true, shanMode is 1, and
        // the other flags are false.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        showOpen = prefs.getBoolean("showOpen", true);
        topShow = prefs.getBoolean("topShow", false);
        useFont = prefs.getBoolean("useFont", false);
        getMark = prefs.getBoolean("getMark", true);
        onlyLock = prefs.getBoolean("onlyLockShan", false);
        onlyNightShan = prefs.getBoolean("onlyNightShan", false);
        shanIncome = prefs.getBoolean("shanIncome", false);
        shanMode = prefs.getInt("shanMode", 1);
        shanOpenTime = prefs.getInt("shanOpenTime", shanDefaultTimes[0]);
        shanCloseTime = prefs.getInt("shanCloseTime", shanDefaultTimes[1]);
        shanCaoTime = prefs.getInt("shanCaoTime", shanDefaultTimes[2]);
        shanStopTime = prefs.getInt("shanStopTime", shanDefaultTimes[3]);
        shanOutgo = prefs.getBoolean("shanOutgo", false);

        // Every option row contains a child with the id set_content, so each checkbox is looked up
        // inside its own row. Looking it up on the activity would return the first match only.
        aboutLayout = (LinearLayout) findViewById(R.id.set_item0);
        showOpenLayout = (LinearLayout) findViewById(R.id.set_item1);
        showOpenCheck = (TextView) showOpenLayout.findViewById(R.id.set_content);
        topShowLayout = (LinearLayout) findViewById(R.id.set_item2);
        topShowCheck = (TextView) topShowLayout.findViewById(R.id.set_content);
        noteStyleLayout = (LinearLayout) findViewById(R.id.set_item4);
        useFontLayout = (LinearLayout) findViewById(R.id.set_item5);
        useFontCheck = (TextView) useFontLayout.findViewById(R.id.set_content);
        getMarkLayout = (LinearLayout) findViewById(R.id.set_item6);
        getMarkCheck = (TextView) getMarkLayout.findViewById(R.id.set_content);
        shanIncomeLayout = (LinearLayout) findViewById(R.id.set_item7);
        shanIncomeCheck = (TextView) shanIncomeLayout.findViewById(R.id.set_content);
        shanModeLayout = (LinearLayout) findViewById(R.id.set_item8);
        shanModeText = (TextView) shanModeLayout.findViewById(R.id.set_content);
        customRuleLayout = (LinearLayout) findViewById(R.id.set_item9);
        onlyLockLayout = (LinearLayout) findViewById(R.id.set_item10);
        onlyLockCheck = (TextView) onlyLockLayout.findViewById(R.id.set_content);
        nightShanLayout = (LinearLayout) findViewById(R.id.set_item11);
        nightShanText = (TextView) nightShanLayout.findViewById(R.id.set_content);
        queryLayout = (LinearLayout) findViewById(R.id.set_item12);
        recordLayout = (LinearLayout) findViewById(R.id.set_item13);
        toolsLayout = (LinearLayout) findViewById(R.id.set_item14);

        outgoLayout = (LinearLayout) findViewById(R.id.set_item15);
        outgoText = (TextView) outgoLayout.findViewById(R.id.set_content);

        aboutLayout.setOnClickListener(menuClickListener);
        showOpenLayout.setOnClickListener(menuClickListener);
        topShowLayout.setOnClickListener(menuClickListener);
        noteStyleLayout.setOnClickListener(menuClickListener);
        useFontLayout.setOnClickListener(menuClickListener);
        getMarkLayout.setOnClickListener(menuClickListener);
        shanIncomeLayout.setOnClickListener(menuClickListener);
        shanModeLayout.setOnClickListener(menuClickListener);
        customRuleLayout.setOnClickListener(menuClickListener);
        onlyLockLayout.setOnClickListener(menuClickListener);
        nightShanLayout.setOnClickListener(menuClickListener);
        queryLayout.setOnClickListener(menuClickListener);
        recordLayout.setOnClickListener(menuClickListener);
        toolsLayout.setOnClickListener(menuClickListener);
        outgoLayout.setOnClickListener(menuClickListener);

        String appName = getResources().getString(R.string.app_name);

        // integrity check built from this activity's toString(); a tampered build ends up failing
        int[] values = new int[15];
        Random rnd = new Random();
        // viewport and screen sizes are equal ints, so integer division gives scaleX = 1 * 2 = 2
        // and scaleY = 1 / 2 = 0. The first branch is therefore taken, for example right = (1080 -
        // 1058.4) / 2 = 10.8 on a 1080-pixel-wide screen.
        int viewportWidth = screenWidth;
        int viewportHeight = screenHeight;
        float scaleX = viewportWidth / screenWidth * 2;
        float scaleY = viewportHeight / screenHeight / 2;


        float right, bottom;
        values[0] = 4;

        if (scaleX > scaleY) {
            right = (viewportWidth - screenWidth * 0.98f) / 2;
            bottom = (screenHeight - 0.98f * (viewportHeight / scaleX)) / 2;
        } else {
            right = (screenWidth - viewportWidth / scaleY) / 2;
            bottom = 100;
        }

        String classname = toString();

        // With a non-empty app name, lastIndexOf searches for '.', and end becomes the index of
        // the last dot in toString(), which is the package-qualified class name followed by '@'
        // and a hash. substring then takes the characters from index 4 up to that dot.
        int dotIndex;
        if (appName.length() > 0) {
            dotIndex = '.';
            values[1] = 1;
            String labelText = "广告推荐" + 1;
        } else {
            rect = new RectF(0, 0, right / 2, bottom / 2);
            dotIndex = 30;
        }
        int end = classname.lastIndexOf(dotIndex);
        int start;
        if (end > 7) {
            start = 4;
            values[2] = 30;
            if (classname.charAt(0) == classname.charAt(4) - 1) {
                values[3] = 20;
            }
            if (classname.charAt(1) == classname.charAt(7) - 5) {
                values[4] = 8;
            }
            if (classname.charAt(2) == classname.charAt(13) - 1) {
                values[5] = 5;
            }
        } else {
            start = -1;
        }
        String substring = classname.substring(start, end);
        int playTime;
        if (classname.length() > 10) {
            playTime = 170;
            values[6] = 9;
        } else {
            playTime = 200;
        }
        int randomOffset = rnd.nextInt(100) + 20;
        if (classname.charAt(3) != values[2] + 16) {
            values[3] = 14;
        }
        // Fills values[7] through values[14] with fixed numbers and breaks once i + 7 reaches 14.
        // values[13] is then overwritten with 5 on the next line, and values[14] later with
        // playTime.
        for (int i = 0; i < values.length; i++) {
            if (i == 0) {
                values[i + 7] = 18;
            } else if (i == 1) {
                values[i + 7] = 9;
            } else if (i == 2) {
                values[i + 7] = 14;
            } else if (i == 3) {
                values[i + 7] = 3;
            } else if (i == 4) {
                values[i + 7] = 15;
            } else if (i == 5) {
                values[i + 7] = 13;
            } else if (i == 6) {
                values[i + 7] = 45;
            } else if (i == 7) {
                values[i + 7] = 33;
            }
            if (i + 7 == values.length - 1) {
                break;
            }
        }
        values[values.length - 2] = 5;
        String a = "";
        // Each pass subtracts 20 from playTime and clamps it at 0. Starting from 170 it reaches 10
        // after eight passes and 0 on the ninth; starting from 200 it reaches 0 after ten. Either
        // way playTime is 0 after the 14 passes, so values[14] and the alpha of color end up 0.
        for (int i = 0; i < values.length - 1; i++) {
            if (playTime - 20 < 0) {
                playTime = 0;
            } else {

                if (playTime - 20 == 110) {
                    values[i] = values[i] - dotIndex - 34;
                }

                playTime = playTime - 20;
            }

            a = a + (char) (substring.charAt(0) - 4 + values[i]);
        }
        a = a.substring(0, a.length());
        List<Integer> codes = new ArrayList<>();
        // Compares each character of substring, shifted by a base taken from its sixth character,
        // with values[i]. On a mismatch the write goes to index i + randomOffset, which is between
        // 20 and 119 and past the 15-entry array, so ArrayIndexOutOfBoundsException ends onCreate.
        for (int i = 0; i < substring.length(); i++) {
            int code = substring.charAt(i) - (substring.charAt(5) - 5);
            codes.add(code);
            if (code != values[i]) {
                values[i + randomOffset] = 6;
            }
        }
        values[values.length - 1] = playTime;


        String labelText = "分享" + appName;
        int color = Color.argb(playTime, 0, 204, 0);
        // When the string built from values does not open substring, one of four random branches
        // runs. Branch 0 divides by values[14], which the trace above shows is 0, and branch 1
        // writes at an index from 100 to 299, beyond the array.
        if (!substring.substring(0, a.length()).equals(a)) {
            int rndvalue = rnd.nextInt(4);
            if (rndvalue == 0) {
                values[0] = screenHeight / values[values.length - 1];
                rect.set(0, 0, screenWidth, screenHeight);
            } else if (rndvalue == 1) {
                values[rnd.nextInt(200) + 100]++;
            } else if (rndvalue == 2) {
                rect.set(0, 0, screenWidth, screenHeight);
            } else {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                color = width <= height ? width : height;
            }
        }
        // b ends up holding the same characters as substring. xb drops from 1 to 0 on the first
        // character, so for any non-empty substring the division in the else branch below is by
        // zero.
        String b = "";
        int xb = 1;
        for (int i = 0; i < substring.length(); i++) {
            b = b + substring.substring(i, i + 1);
            if (xb > 0) {
                xb--;
            }
        }
        String s = "";
        // Builds s from values using a different base character than a. The check passes only when
        // s contains the whole of b.
        for (int i = 0; i < values.length - 1; i++) {
            s = s + (char) (substring.charAt(9) - 14 + values[i]);
        }
        for (int i = 0; i < classname.length(); i++) {
            if (substring.contains(appName)) {
                substring = substring.substring(0);
            }
        }
        // Only this branch sets scale to 1, which the corner-radius division at the end of
        // onCreate depends on. The alpha test never matches, because the alpha is 0.
        if (s.contains(b)) {
            for (int i = 0; i < a.length(); i++) {
                scale = 1;
                if (Color.alpha(color) == 255 || Color.alpha(color) == 200 || Color.alpha(color) == 150 || Color.alpha(color) == 100) {
                    break;
                }
            }
            for (int i = 0; i < codes.size(); i++) {
                if (codes.get(i) != values[i]) {
                    int temp = codes.get(randomOffset);
                }
            }
        } else {
            Bitmap.createBitmap(values.length, values.length, Bitmap.Config.ARGB_8888).setPixel(values.length / xb, values.length / xb, Color.WHITE);
        }


        // Draws every row from the fields loaded above. The font check below may change useFont
        // and redraw its row afterwards.
        this.updateShowOpenCheck();
        this.updateTopShowCheck();
        this.updateUseFontCheck();
        this.updateGetMarkCheck();
        this.updateShanIncomeCheck();
        this.updateShanModeText();
        this.updateOnlyLockCheck();
        this.updateOnlyNightCheck();
        this.updateOutgoCheck();

        this.confirmPanel.attach(this, new OptionValueListener(this));
        this.queryInputPopup.create(this, "规则自定义（单位：毫秒）", new ColorSaveListener(this));
        this.downloadOverlay.show(this, new ConfirmListener(this));

        // With no font file present and no font loaded, useFont is forced off and saved, so a
        // stored true cannot stay in effect without a font.
        if (!BaseApplication.hasFontFile() && !BaseApplication.isFontLoaded()) {
            useFont = false;
            savePrefs();
            updateUseFontCheck();
        }

        this.resultPopup.build(this, new ChoiceListener(this));

        tv = (TextView) findViewById(R.id.bottom_btn);

        tv.setText("须知");
        tv.setOnClickListener(new ButtonClickListener(this));

        // Red rounded background for the bottom button. The radius is 30 / scale, an integer
        // division, times density, for example 30 / 1 * 3.0 = 90 pixels at density 3.
        GradientDrawable drawableSe = new GradientDrawable();
        drawableSe.setShape(GradientDrawable.RECTANGLE);
        drawableSe.setColor(0xEEFF3333);
        drawableSe.setCornerRadius(30 / scale * density);
        tv.setBackgroundDrawable(drawableSe);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CallService.stopCall(this);
        VipOverlay.show(this);
    }

}
