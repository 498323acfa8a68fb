/*
 * Shows the outcome of an online lookup on the query screen, reading the number, result, info and
 * mark strings from the message bundle. For what = 1 it builds an HTML result from the online
 * location, the local area and optional info and mark lines. It saves a newly found location when
 * the local database has none or only an unknown one. Any other what sets the area to unknown and
 * reports either no data (0) or a network failure. Either way showingResult ends true.
 */
package com.telmelia;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

final class QueryResultHandler2 extends Handler {
	final QueryActivity activity;

	QueryResultHandler2(QueryActivity queryActivity) {
		this.activity = queryActivity;
	}

	@Override
	public final void handleMessage(Message message) {
		String number = message.getData().getString("number");
		String location = NumberLocator.localArea(number);

		if (message.what == 1) {
			String onlineLocation = message.getData().getString("result");
			String infoName = message.getData().getString("info");
			String marker = message.getData().getString("mark");
			String infoLine = "";

			if ((infoName != null) && (infoName.length() > 0)) {
				infoLine = "<font color='#0099ff'>" + infoName + "</font><br/>";
			}

			// The mark is read as "label,count"; for example "X,12" produces the line 已有12人标记为X.
			if ((marker != null) && (marker.length() > 3)) {
				String[] markerParts = marker.split(",", -1);
				infoLine = infoLine + "已有<font color='red'>" + markerParts[1] + "</font>人标记为<font color='red'>"
						+ markerParts[0] + "</font>";
			}

			this.activity.areaResult = onlineLocation + " " + location;

			// A non-empty local area means an ordinary number: without an info line only its first
			// seven digits are shown, with one the full number.
			if (location.length() > 0) {
				String markerLine = number.substring(0, 7) + "<br/>" + this.activity.areaResult + "<br/>" + infoLine;
				if (infoLine.length() > 0) {
					markerLine = number + "<br/>" + this.activity.areaResult + "<br/>" + infoLine;
				}

				this.activity.resultView.setText(Html.fromHtml(markerLine));

				NumberLocator locator = NumberLocator.getInstance(this.activity.getApplicationContext());
				String savedValue = locator.lookup(number, false, false);

				if ((savedValue.length() == 0) || (savedValue.contains("未知"))) {
					// The online location is stored under the seven-digit prefix.
					if (QueryActivity.saveNumberIfAbsent(number.substring(0, 7), onlineLocation)) {
						this.activity.noteView.setText("已保存归属地，点击结果可复制");
					} else {
						this.activity.noteView.setText("保存失败，点击结果可复制");
					}
				} else {
					this.activity.noteView.setText("已查询，点击结果可复制");
				}
			} else {
				// Length 1 happens only when onlineLocation was empty too, leaving just the
				// joining space.
				if (this.activity.areaResult.length() == 1) {
					this.activity.areaResult = "特殊号码";
				}

				String specialLine = number + "<br/>" + this.activity.areaResult + "<br/>" + infoLine;
				this.activity.resultView.setText(Html.fromHtml(specialLine));
				this.activity.noteView.setText("已查询，点击结果可复制");
			}
		} else {
			this.activity.areaResult = "未知归属地";

			if (location.length() > 0) {
				// Same prefix rule as above: the first seven digits when a local area exists,
				// otherwise the full number.
				this.activity.resultView.setText(number.substring(0, 7) + "\n未知归属地");
			} else {
				this.activity.resultView.setText(number + "\n未知归属地");
			}

			if (message.what == 0) {
				this.activity.noteView.setText("查询不到，服务器暂无数据");
			} else {
				this.activity.noteView.setText("网络连接失败");
			}
		}

		this.activity.showingResult = true;
	}
}
