/*
 * Turns call broadcasts into CallService commands. An outgoing call, or an incoming call while
 * ringing, starts the overlay with a cleaned number and appends a record; idle stops the overlay.
 * Off-hook restarts the overlay as connected only when the static callState shows that an incoming
 * call was started.
 */
package com.telmelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class CallReceiver extends BroadcastReceiver {
	private static String filterNumber(String number) {
		// "@" is the result for a null number or one shorter than 3 characters, so the callers'
		// length ≥ 3 check rejects it. Otherwise only digits and '+' are kept, e.g. "(010) 1234"
		// becomes "0101234".
		String fnumber = "@";
		if (number != null) {
			if (number.length() >= 3) {
				fnumber = "";
				for (int i = 0; i < number.length(); i++) {
					String sub = number.substring(i, i + 1);
					if ((sub.compareTo("0") >= 0) && (sub.compareTo("9") <= 0))
						fnumber += sub;
					else if (sub.equals("+"))
						fnumber += sub;
				}
			}
		}
		return fnumber;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			String number = filterNumber(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
			if (number.length() >= 3) {
				CallService.startCall(context, false, number, null, false);
				RecordActivity.appendRecord(number, null, false);
			}
		} else {
			TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (mTelephonyManager.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				String number = filterNumber(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
				if (number.length() >= 3) {
					CallService.startCall(context, true, number, null, false);
					RecordActivity.appendRecord(number, null, true);
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				CallService.stopCall(context);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// startCall sets 2 only for incoming calls, so an answered outgoing call sends no
				// connected intent.
				if (CallService.callState == 2)
					CallService.startCall(context, true, null, null, true);
				break;
			}
		}
	}
}
