/*
 * One lazily created instance keeps the asset table in memory, while mobile places are read from
 * disk at every lookup. lookup normalizes the number first and then takes one of three paths: the
 * mobile path, the area-code path for numbers starting with 0, or an exact table match.
 */
package com.telmelia;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Local lookup. Mobiles are read from the files QueryActivity.saveNumberIfAbsent writes (file =
 * first 3 digits, line = next 4 digits + place); area codes and special numbers from the asset
 * table "area_code.txt" ("0755 广东.深圳", "10086 中国移动客服"). Unknown numbers give "".
 */
final class NumberLocator {
	/**
	 * Each entry ends with a comma, so a three-digit prefix plus a comma matches exactly one whole
	 * entry.
	 */
	static final String MOBILE = "134,135,136,137,138,139,147,150,151,152,157,158,159,172,178,182,183,184,187,188,195,197,198,";
	static final String UNICOM = "130,131,132,145,155,156,166,171,175,176,185,186,196,";
	static final String TELECOM = "133,149,153,173,177,180,181,189,190,191,193,199,";
	private static NumberLocator instance;
	private final HashMap<String, String> table = new HashMap<String, String>();

	private NumberLocator(Context context) {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("area_code.txt"), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				int space = line.indexOf(' ');
				// Lines with no space, or starting with one, are skipped; an unreadable asset
				// leaves the table empty or partly filled.
				if (space > 0)
					table.put(line.substring(0, space), line.substring(space + 1).trim());
			}
			br.close();
		} catch (Exception e) {
		}
	}

	static NumberLocator getInstance(Context context) {
		if (instance == null)
			instance = new NumberLocator(context.getApplicationContext());
		return instance;
	}

	/**
	 * The digits of a mobile number of 7 to 11 digits once a +86, 0086 or 86 prefix is dropped;
	 * null for anything else.
	 */
	static String normalizeMobile(String number) {
		if (number == null)
			return null;
		if (number.startsWith("+86"))
			number = number.substring(3);
		else if (number.startsWith("0086"))
			number = number.substring(4);
		else if (number.startsWith("86"))
			number = number.substring(2);
		// Length is checked first, so charAt is never reached on a short string. "+8613800138000"
		// becomes "13800138000", and "10086" is too short.
		if (number.length() < 7 || number.length() > 11 || number.charAt(0) != '1' || number.charAt(1) < '3')
			return null;
		for (int i = 0; i < number.length(); i++) {
			if (number.charAt(i) < '0' || number.charAt(i) > '9')
				return null;
		}
		return number;
	}

	/**
	 * The carrier of a mobile number from its first three digits; "" otherwise.
	 */
	static String localArea(String number) {
		String mobile = normalizeMobile(number);
		if (mobile == null)
			return "";
		String prefix = mobile.substring(0, 3) + ",";
		if (MOBILE.contains(prefix))
			return "移动";
		if (UNICOM.contains(prefix))
			return "联通";
		if (TELECOM.contains(prefix))
			return "电信";
		return "";
	}

	/**
	 * forCall false puts the area code in front of an area's place ("0755 广东.深圳");
	 * withCarrier appends " " and the carrier of a mobile.
	 */
	final String lookup(String number, boolean forCall, boolean withCarrier) {
		String mobile = normalizeMobile(number);
		if (mobile != null) {
			String place = readMobile(mobile);
			String carrier = localArea(mobile);
			if (place.length() > 0 && withCarrier && carrier.length() > 0)
				place = place + " " + carrier;
			return place;
		}
		if (number == null)
			return "";
		if (number.startsWith("0")) {
			// Three-digit codes are tried before four-digit ones: "075512345678" finds "0755" only
			// if "075" is absent.
			for (int len = 3; len <= 4 && len <= number.length(); len++) {
				String place = table.get(number.substring(0, len));
				if (place != null)
					return forCall ? place : number.substring(0, len) + " " + place;
			}
			return "";
		}
		// Short service numbers such as "10086" end up here as exact keys.
		String name = table.get(number);
		return name == null ? "" : name;
	}

	private static String readMobile(String mobile) {
		// "13800138000" is looked up in file "138" under the key "0013".
		String key = mobile.substring(3, 7);
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(QueryActivity.storageDir + mobile.substring(0, 3)))));
			String line;
			while ((line = br.readLine()) != null) {
				// The first line that starts with the key and has text after it wins; that text is
				// trimmed.
				if (line.startsWith(key) && line.length() > key.length()) {
					br.close();
					return line.substring(key.length()).trim();
				}
			}
			br.close();
		} catch (Exception e) {
		}
		return "";
	}
}
