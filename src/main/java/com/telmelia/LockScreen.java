/*
 * Device-admin receiver with static helpers for screen locking. isAdminActive, lockScreen and
 * removeAdmin each lazily cache the DevicePolicyManager and this receiver's ComponentName, so any
 * of them can run first with any Context. requestAdmin reads the cached component without setting
 * it, so one of those helpers must have run first. LockActivity does this by calling isAdminActive
 * before it. lockScreen and removeAdmin act only while admin is active. The receiver callbacks
 * only call super.
 */
package com.telmelia;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class LockScreen extends DeviceAdminReceiver {
	static ComponentName adminComponent;
	static DevicePolicyManager policyManager;
	static KeyguardManager.KeyguardLock keyguardLock;
	static KeyguardManager keyguardManager;
	static SharedPreferences prefs;
	
	static void requestAdmin(Activity activity) {
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "“快捷锁屏”需激活才能使用，激活后可能无法卸载软件，可在系统设置 - 安全 - 设备管理器里取消激活。");
		// Request code 1. The explanation text is shown on the system's activation screen.
		activity.startActivityForResult(intent, 1);
	}
	
	static boolean isAdminActive(Context context) {
		if (policyManager == null)
			policyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (policyManager != null) {
			if (adminComponent == null)
				adminComponent = new ComponentName(context, LockScreen.class);
			return policyManager.isAdminActive(adminComponent);
		} else
			return false;
	}
	
	static void lockScreen(Context context) {
		if (policyManager == null)
			policyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (policyManager != null) {
			if (adminComponent == null)
				adminComponent = new ComponentName(context, LockScreen.class);
			if (policyManager.isAdminActive(adminComponent)) {
				// The keyguard lock is created once and reused by later calls.
				if (keyguardLock == null) {
					keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
					keyguardLock = keyguardManager.newKeyguardLock("");
				}
				// These prefs are cached separately from BaseApplication's and read here on the
				// first lock.
				if (prefs == null)
					prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// "lockLightMode" disables the keyguard around lockNow and re-enables it right
				// after. This needs a keyguard lock and API 14+.
				boolean needFix = prefs.getBoolean("lockLightMode", false);
				if ((keyguardLock == null) || (Build.VERSION.SDK_INT < 14))
					needFix = false;
				if (needFix) 
					keyguardLock.disableKeyguard();
				policyManager.lockNow();
				if (needFix)
					keyguardLock.reenableKeyguard();
			}
		}
	}
	
	static void removeAdmin(Context context) {
		if (policyManager == null)
			policyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (policyManager != null) {
			if (adminComponent == null)
				adminComponent = new ComponentName(context, LockScreen.class);
			// Removal is attempted only while admin is active, so an inactive admin is left alone.
			if (policyManager.isAdminActive(adminComponent))
				policyManager.removeActiveAdmin(adminComponent);
		}
	}
	
	@Override
	public void onDisabled(Context context, Intent intent) {
		super.onDisabled(context, intent);
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		super.onEnabled(context, intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
}
