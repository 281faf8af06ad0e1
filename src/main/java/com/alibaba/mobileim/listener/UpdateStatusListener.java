package com.alibaba.mobileim.listener;

import android.os.Handler;
import android.os.Message;

/**
 * Hears the result of a check for a newer client: 1 the answer could not be read, 2 no newer
 * version, 3 a newer version (its info), 4 no network.
 */
public interface UpdateStatusListener {
	void onUpdateStatus(int status, UpdateInfo updateInfo);

	/** what the update server tells of a newer version */
	class UpdateInfo {
		public String newVersion;
		public String updateUrl;
		public String desc;
		public String descLink;

		public UpdateInfo(String newVersion, String updateUrl, String desc, String descLink) {
			this.newVersion = newVersion;
			this.updateUrl = updateUrl;
			this.desc = desc;
			this.descLink = descLink;
		}
	}

	/** one result, carried to the listener on the handler's thread */
	class UpdateStatus {
		final int status;
		final UpdateInfo info;

		UpdateStatus(int status, UpdateInfo info) {
			this.status = status;
			this.info = info;
		}

		public void notifyListener() {
			UpdateStatusListener listener = UpdateStatusListenerMgr.listener;
			if (listener != null) {
				listener.onUpdateStatus(status, info);
			}
		}
	}

	/** the one listener waiting for a check */
	class UpdateStatusListenerMgr {
		static UpdateStatusListener listener;

		public static void setListener(UpdateStatusListener l) {
			listener = l;
		}

		public static void removeListener() {
			listener = null;
		}

		public static void notifyStatus(Handler handler, int status, UpdateInfo info) {
			Message msg = handler.obtainMessage();
			msg.obj = new UpdateStatus(status, info);
			handler.sendMessage(msg);
		}
	}
}
