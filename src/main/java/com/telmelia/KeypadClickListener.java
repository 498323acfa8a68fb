/*
 * Routes the keypad and action buttons of the query screen by view id. Digit keys go through
 * appendDigit, delete drops the last character, query runs the local lookup, the result view
 * copies its text to the clipboard, and the clip key pastes a filtered number from the clipboard.
 * All state lives in the query activity: this listener reads inputNumber and areaResult and writes
 * through setInputNumber, queryLocal and noteView.
 */
package com.telmelia;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

final class KeypadClickListener implements View.OnClickListener {
	final QueryActivity activity;

	KeypadClickListener(QueryActivity queryActivity) {
		this.activity = queryActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.number_result:
			// Copying is offered only once a lookup has filled areaResult; an empty result leaves
			// the clipboard untouched.
			if (this.activity.areaResult.length() > 0) {
				String copied = this.activity.resultView.getText().toString();
				if ((copied != null) && (copied.length() > 0)) {
					((ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(copied);
					AppUtils.showToast(this.activity.getApplicationContext(), "已复制");
				}
			}
			break;
		case R.id.number_6:
			this.activity.appendDigit(6);
			break;
		case R.id.number_7:
			this.activity.appendDigit(7);
			break;
		case R.id.number_4:
			this.activity.appendDigit(4);
			break;
		case R.id.number_5:
			this.activity.appendDigit(5);
			break;
		case R.id.number_query:
			// Query runs only for a non-empty input whose area is still empty or whose last result
			// contains 未知 ("unknown"), so pressing it again on a found result does nothing.
			if ((this.activity.inputNumber.length() > 0)
					&& ((this.activity.areaResult.length() == 0) || (this.activity.areaResult.contains("未知")))) {
				this.activity.queryLocal();
			}
			break;
		case R.id.number_delete:
			if (this.activity.inputNumber.length() > 0) {
				this.activity.setInputNumber(
						this.activity.inputNumber.substring(0, this.activity.inputNumber.length() - 1));
			}
			break;
		case R.id.number_1:
			this.activity.appendDigit(1);
			break;
		case R.id.number_2:
			this.activity.appendDigit(2);
			break;
		case R.id.number_3:
			this.activity.appendDigit(3);
			break;
		case R.id.number_8:
			this.activity.appendDigit(8);
			break;
		case R.id.number_9:
			this.activity.appendDigit(9);
			break;
		case R.id.number_clip:
			try {
				// Any failure while reading the clipboard, such as it holding no text, ends in the
				// catch below, which shows a note instead of changing the input.
				String clipText = ((ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString()
						.trim();
				if ((clipText != null) && (clipText.length() > 0)) {
					// Only the first 20 characters are scanned, so a long paste keeps at most 20
					// characters.
					if (clipText.length() > 20) {
						clipText = clipText.substring(0, 20);
					}

					// Keep only digits and plus signs from the pasted text
					int index = 0;
					String digits = "";
					while (index < clipText.length()) {
						String ch = clipText.substring(index, index + 1);
						// Single-character strings compare by character code, so this range
						// matches exactly the ASCII digits. Example: "+86 138-0000" becomes
						// "+861380000".
						if ((ch.compareTo("0") >= 0) && (ch.compareTo("9") <= 0)) {
							digits = digits + ch;
						} else if (ch.equals("+")) {
							digits = digits + ch;
						}
						index += 1;
					}

					this.activity.setInputNumber(digits);
				}
			} catch (Exception ignore) {
				this.activity.noteView.setText("粘贴失败，请输入");
			}
			break;
		case R.id.number_0:
			this.activity.appendDigit(0);
			break;
		}
	}
}
