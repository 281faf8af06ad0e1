/*
 * Holds one subscription message and parses it from a string of date, title and body separated by
 * "||". The date part may be six digits for hour, minute and second on today's local date, or
 * fourteen digits for a full local timestamp. Any other length takes the time from
 * AppManager.dxServerTime plus the device's elapsed realtime.
 */
package com.alibaba.mobileim.model;

import android.os.SystemClock;

import java.util.Date;

public class SubscribeMsgModel {
	public String body;
	public long date;
	public String title;

	public SubscribeMsgModel(String body,long date,String title) {
		this.body = body;
		this.date = date;
		this.title = title;
	}

	// message format: date||title||body
	public static SubscribeMsgModel getSystemMessageModel(String message) {
		if (message == null)
			return null;

		int nPos = message.indexOf("||");
		String body = null;
		String title = null;
		String dateStr = null;
		// nPos > 0 requires a non-empty date before the first separator; without a second
		// separator the body stays null and null is returned.
		if (nPos > 0) {
			dateStr = message.substring(0, nPos);
			int nPos2 = message.indexOf("||", nPos + 2);
			if (nPos2 > 0) {
				title = message.substring(nPos + 2, nPos2);
				// The body is everything after the second separator, so it may itself contain
				// "||".
				body = message.substring(nPos2 + 2);
			}
		}

		if (body != null) {
			long date = 0;
			// Example: "093015" gives today at 09:30:15 local time; Integer.parseInt throws on
			// non-digits.
			if (dateStr.length() == 6) {
				Date date1 = new Date();
				int year = date1.getYear() + 1900;
				int month = date1.getMonth() + 1;
				int day = date1.getDate();
				int hour = Integer.parseInt(dateStr.substring(0, 2));
				int min = Integer.parseInt(dateStr.substring(2, 4));
				int second = Integer.parseInt(dateStr.substring(4, 6));

				// Hour, minute and second are passed as parsed. Date normalizes
				// out-of-range fields.
				date = new Date(year - 1900, month - 1, day, hour, min, second).getTime();
			} else if (dateStr.length() == 14) {
				// The 14 digits are read as year, month, day, hour, minute and second; Date counts
				// years from 1900 and months from zero, hence the subtractions.
				int year = Integer.parseInt(dateStr.substring(0, 4));
				int month = Integer.parseInt(dateStr.substring(4, 6));
				int day = Integer.parseInt(dateStr.substring(6, 8));
				int hour = Integer.parseInt(dateStr.substring(8, 10));
				int min = Integer.parseInt(dateStr.substring(10, 12));
				int second = Integer.parseInt(dateStr.substring(12, 14));
				date = new Date(year - 1900, month - 1, day, hour, min, second).getTime();
			} else {
				// Any other length falls back to dxServerTime plus the realtime elapsed since
				// boot.
				date = AppManager.dxServerTime + SystemClock.elapsedRealtime();
			}
			return new SubscribeMsgModel(body, date,title);
		}
		return null;
	}
}
