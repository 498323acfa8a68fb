package com.telmelia;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

final class AppUtils {
    static final String appDir = Environment.getExternalStorageDirectory() + "/aaa/";
    static final String backupDir = Environment.getExternalStorageDirectory() + "/.BackupSelfApk/";
    static Toast toast;

    public static int blendAlpha(int i, int i2) {
        if (i2 < 0) {
            i2 = 0;
        }
        return Color.argb(i2, (16711680 & i) >> 16, (65280 & i) >> 8, i & 255);
    }

    public static int getStatusBarHeight(Context context) {
        int i = 0;
        try {
            Class<?> cls = Class.forName("com.android.internal.R$dimen");
            Object newInstance = cls.newInstance();
            int parseInt = Integer.parseInt(cls.getField("status_bar_height").get(newInstance).toString());
            i = context.getResources().getDimensionPixelSize(parseInt);
        } catch (Exception e) {
        }
        return i;
    }

    public static void shareApk(Context context, String str) {
        try {
            String str2 = String.valueOf(backupDir) + str + ".apk";
            String str3 = context.getApplicationInfo().sourceDir;
            File file = new File(backupDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File file2 = new File(str3);
            File file3 = new File(str2);
            file3.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(file2);
            FileOutputStream fileOutputStream = new FileOutputStream(file3);
            byte[] bArr = new byte[262144];
            while (true) {
                int read = fileInputStream.read(bArr);
                if (read > 0) {
                    fileOutputStream.write(bArr, 0, read);
                } else {
                    fileInputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("application/apk");
                    intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(str2)));
                    context.startActivity(Intent.createChooser(intent, "分享-" + str));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(context, "无法导出apk文件");
        }
    }

    static String lookupContactName(Context context, String str) {
        String str2 = "";
        Cursor query;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] strArr = {"display_name"};
            query = contentResolver.query(uri, strArr, "data1 = ?", new String[]{str}, null);
            if (query.getCount() > 0) {
                query.moveToPosition(0);
                str2 = query.getString(0);
            } else {
                query.close();
                query = contentResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, str), strArr, null, null, null);
                if (query.getCount() > 0) {
                    query.moveToPosition(0);
                    str2 = query.getString(0);
                }
            }
            query.close();
        } catch (Exception e) {
        }
        if (str2 == null || str2.length() == 0) {
            return str;
        }
        return str2;
    }

    public static void showToast(Context context, String str) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, str, 0);
        toast.show();
    }
}
