/*
 * Static helpers shared by the app's screens. They replace a colour's alpha, read the status bar
 * height through reflection, copy the installed package file to external storage and offer it in a
 * share chooser, resolve a phone number to a contact name, and show toasts. The only shared state
 * is the last toast, which each new toast call cancels before replacing it.
 */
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
    /**
     * Ends with a slash, so shareApk appends the file name directly to build the target path.
     */
    static final String backupDir = Environment.getExternalStorageDirectory() + "/.BackupSelfApk/";
    static Toast toast;

    /**
     * Keeps the red, green and blue channels of color and swaps in the given alpha, with a
     * negative alpha clamped to 0. For example, blendAlpha(Color.WHITE, 20) gives 0x14FFFFFF and
     * blendAlpha(Color.WHITE, -5) gives fully transparent white.
     */
    public static int blendAlpha(int color, int alpha) {
        if (alpha < 0) {
            alpha = 0;
        }
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Reads the status_bar_height field of the internal dimen class by reflection to get a
     * resource id, then resolves it to pixels. Any failure along the way leaves the result at 0.
     */
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        try {
            Class<?> cls = Class.forName("com.android.internal.R$dimen");
            Object dimen = cls.newInstance();
            int resourceId = Integer.parseInt(cls.getField("status_bar_height").get(dimen).toString());
            height = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
        }
        return height;
    }

    /**
     * Copies the installed package file named by sourceDir into backupDir as appName plus ".apk",
     * creating the directory first if needed, then opens a share chooser with a file URI to the
     * copy. Any exception prints its trace and shows a failure toast instead of the chooser.
     */
    public static void shareApk(Context context, String appName) {
        try {
            File dir = new File(backupDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File source = new File(context.getApplicationInfo().sourceDir);
            File target = new File(backupDir + appName + ".apk");
            target.createNewFile();
            FileInputStream fileInputStream = new FileInputStream(source);
            FileOutputStream fileOutputStream = new FileOutputStream(target);
            // 256 KiB per read. A read returning -1 at end of stream, or 0, ends the copy and
            // moves on to closing the streams and sharing.
            byte[] buffer = new byte[262144];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read > 0) {
                    fileOutputStream.write(buffer, 0, read);
                } else {
                    fileInputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/apk");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(target));
                    context.startActivity(Intent.createChooser(intent, "分享-" + appName));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(context, "无法导出apk文件");
        }
    }

    /**
     * Tries an exact match on the data1 column of the phone data table first. Only when that finds
     * no row does it query the PhoneLookup filter URI. A null or empty name, or any exception,
     * makes it return the number itself, so callers always get a non-empty label when the number
     * is non-empty.
     */
    static String lookupContactName(Context context, String number) {
        String name = "";
        Cursor cursor;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = {"display_name"};
            cursor = contentResolver.query(uri, projection, "data1 = ?", new String[]{number}, null);
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                name = cursor.getString(0);
            } else {
                // The first cursor is closed before the variable is reused for the fallback query,
                // and the shared close below then handles whichever cursor is current.
                cursor.close();
                cursor = contentResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number), projection, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToPosition(0);
                    name = cursor.getString(0);
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        if (name == null || name.length() == 0) {
            return number;
        }
        return name;
    }

    /**
     * Cancelling the previous toast makes rapid calls replace the message on screen instead of
     * queuing them one after another.
     */
    public static void showToast(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
