/*
 * Shows monitoring alerts through TooltipUtil, grouped into five fixed alert ids, one per
 * NOTIFY_TYPE. doNotify picks the id and a display name from the type. It appends the new detail
 * lines to the lines already stored for that id, and sends the whole history with the message.
 * Because detailArray is shared static state, doNotify and clear are synchronized on the class,
 * and clear drops every stored history.
 */
package com.alibaba.mobileim.appmonitor;

import android.app.Application;
import android.util.SparseArray;

import com.alibaba.mobileim.appmonitor.tiptool.AlertMsg;
import com.alibaba.mobileim.appmonitor.tiptool.TooltipUtil;

public class AlertNotification {

	private static int STATIC_NOTIFY_ID = 9999;

	/**
	 * Maps an alert id (a NOTIFY_TYPE code) to the String[] of detail lines shown so far for it.
	 */
	private static SparseArray detailArray = new SparseArray();

	private static String getApplicationName(Application application) {
		int tetint = application.getApplicationInfo().labelRes;
		return tetint == 0 ? application.getPackageName() : application
				.getResources().getString(tetint);
	}

	public static synchronized void clear() {
		detailArray.clear();
	}

	public static synchronized void doNotify(Application application, long time, int level,
			NOTIFY_TYPE type, String msg, String[] detailmsgs) {
		// Starts at 9998, but each of the five cases below replaces it with the type's own code, 0
		// to 4.
		int notid = STATIC_NOTIFY_ID - 1;
		String name = "";
		switch (type) {
		case LOG_WEBLCOME:
			notid = NOTIFY_TYPE.LOG_WEBLCOME.getNotifyid();
			name = "检测助手";

			break;
		case LOGIN:
			notid = NOTIFY_TYPE.LOGIN.getNotifyid();
			name = "登录检查";

			break;
		case MSGSEND:
			notid = NOTIFY_TYPE.MSGSEND.getNotifyid();
			name = "发消息";

			break;
		case MSGRECV:
			notid = NOTIFY_TYPE.MSGRECV.getNotifyid();
			name = "收消息";

			break;
		case ROAMING:
			notid = NOTIFY_TYPE.ROAMING.getNotifyid();
			name = "漫游检查";

			break;

		}
		// Merges with earlier details for this id, oldest first: stored ["a"] plus new ["b"] gives
		// ["a","b"].
		String[] temparray = (String[]) detailArray.get(notid);
		String[] tempall;
		if (temparray != null) {
			tempall = new String[detailmsgs.length + temparray.length];
			System.arraycopy(temparray, 0, tempall, 0, temparray.length);
			System.arraycopy(detailmsgs, 0, tempall, temparray.length,
					detailmsgs.length);
		} else {
			tempall = detailmsgs;
		}
		generateNotify(application, time, level, "", notid, name, msg, tempall);
		// Stores the merged array only after the alert is sent, so the next call for this id
		// builds on it.
		detailArray.put(notid, tempall);
	}

	public static void generateNotify(Application application, long time,
			int level, String avatar, int alertId, String name, String msg,
			String[] details) {
		AlertMsg alertmsg = new AlertMsg();
		alertmsg.time = time;
		alertmsg.setAlertId(alertId);
		alertmsg.setName(name);
		alertmsg.setAvatar(avatar);
		alertmsg.setMsgContent(msg);
		alertmsg.setDetailArray(details);
		alertmsg.setLevel(level);
		TooltipUtil.receMessage(application, alertmsg);
	}

    public static enum NOTIFY_TYPE {

		LOG_WEBLCOME(0), LOGIN(1), MSGSEND(2), MSGRECV(3), ROAMING(4);
		// 定义私有变量
		private final int nCode;

		// 构造函数，枚举类型只能为私有
		private NOTIFY_TYPE(int _nCode) {
			this.nCode = _nCode;
		}

		/**
		 * Reverse lookup from numeric code to constant, scanning values() in order, and returning
		 * null when no constant has that code.
		 */
		public static NOTIFY_TYPE valueOf(int nCode) {
			for (NOTIFY_TYPE c : NOTIFY_TYPE.values()) {
				if (c.getNotifyid() == nCode)
					return c;
			}
			return null;
		}

		public int getNotifyid() {
			return this.nCode;
		}

	}
}
