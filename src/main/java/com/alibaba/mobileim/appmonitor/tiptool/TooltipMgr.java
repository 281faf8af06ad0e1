package com.alibaba.mobileim.appmonitor.tiptool;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The monitor's alerts, one tab (DrawMessage) an alert id in the order they first came, and the
 * floating window (AlertUI) that shows them.
 */
public class TooltipMgr {
	/** 收到一条提醒 */
	public static final int UI_MESSAGE = 4;
	/** 收起窗口 */
	public static final int UI_HIDE = 8;
	/** 没有提醒可显示，关闭窗口 */
	public static final int UI_CLOSE = 10;

	private static final TooltipMgr instance = new TooltipMgr();

	private final List<DrawMessage> messageList = new ArrayList<DrawMessage>();
	private AlertUI alertUI;

	public static TooltipMgr getInstance() {
		return instance;
	}

	public List<DrawMessage> getMessageList() {
		return messageList;
	}

	public AlertUI getAlertUI() {
		return alertUI;
	}

	/**
	 * UI_MESSAGE files data (an AlertMsg) under its tab and shows the window; UI_HIDE and UI_CLOSE
	 * take the window away, UI_CLOSE with the alerts.
	 */
	public void updateUI(Context context, int code, Object data) {
		if (code == UI_MESSAGE && data instanceof AlertMsg) {
			AlertMsg msg = (AlertMsg) data;
			DrawMessage group = null;
			for (DrawMessage m : messageList) {
				if (m.alertId == msg.getAlertId()) {
					group = m;
				}
			}
			if (group == null) {
				group = new DrawMessage(msg.getAlertId(), msg.getName());
				messageList.add(group);
			}
			group.msgList.add(msg);
			if (alertUI == null) {
				alertUI = new AlertUI(context.getApplicationContext());
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, android.graphics.PixelFormat.TRANSLUCENT);
				params.gravity = Gravity.TOP;
				windowManager(context).addView(alertUI, params);
			} else {
				alertUI.onUIupdate();
			}
		} else if (code == UI_HIDE || code == UI_CLOSE) {
			if (code == UI_CLOSE) {
				messageList.clear();
			}
			if (alertUI != null) {
				AlertUI ui = alertUI;
				alertUI = null;
				if (ui.getParent() != null) {
					windowManager(context).removeView(ui);
				}
			}
		}
	}

	private static WindowManager windowManager(Context context) {
		return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * One tab of the window: its alerts, oldest first.
	 */
	public static class DrawMessage {
		public final int alertId;
		public final String name;
		public final ArrayList<AlertMsg> msgList = new ArrayList<AlertMsg>();

		DrawMessage(int alertId, String name) {
			this.alertId = alertId;
			this.name = name;
		}
	}
}
