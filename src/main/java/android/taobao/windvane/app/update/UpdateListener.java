package android.taobao.windvane.app.update;

import android.taobao.windvane.app.WebAppInfo;

/**
 * Told when a check finds a newer version of a web app.
 */
public interface UpdateListener {

	void onUpdate(WebAppInfo app, WebAppInfo newVersion);
}
