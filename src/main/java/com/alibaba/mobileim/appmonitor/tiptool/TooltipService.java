/*
 * Started service that passes the int "command" extra to the TooltipMgr singleton and ignores any
 * other value.
 */
package com.alibaba.mobileim.appmonitor.tiptool;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Carries out TooltipUtil's commands: 4 shows an alert, 2 closes the window and stops.
 */
public class TooltipService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a restart, gives command 0, which does nothing.
		int command = intent == null ? 0 : intent.getIntExtra("command", 0);
		if (command == 4) {
			// updateUI acts only if the "data" extra is an AlertMsg; anything else is dropped.
			TooltipMgr.getInstance().updateUI(this, TooltipMgr.UI_MESSAGE, intent.getSerializableExtra("data"));
		} else if (command == 2) {
			TooltipMgr.getInstance().updateUI(this, TooltipMgr.UI_CLOSE, null);
			// Stopped only after UI_CLOSE has cleared the alerts and removed the window.
			stopSelf();
		}
		// START_NOT_STICKY keeps the system from recreating the service with a null intent after
		// it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding; the service is used only through startService.
		return null;
	}
}
