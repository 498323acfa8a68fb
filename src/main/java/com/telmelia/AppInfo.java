/*
 * One app list entry, filled field by field by SelfAppHandler from the fetched list text.
 */
package com.telmelia;

final class AppInfo {
	final SelfAppActivity activity;
	
	AppInfo(SelfAppActivity activity) {
		this.activity = activity;
	}
	
	String packageName;
	int version;
	int iconVersion;
    String iconUrl;
    String apkUrl;
}
