package android.taobao.windvane.app;

import android.content.Context;
import android.taobao.windvane.file.FileAccesser;

/**
 * An installed web app, unpacked in its own folder.
 */
public class AppContainer extends WebAppInfo {

	private final Context context;

	public AppContainer(Context context) {
		this.context = context;
	}

	/**
	 * The folder the app's package is unpacked into.
	 */
	public String getAppPath() {
		return FileAccesser.getAppDir(context, getHost()).getAbsolutePath();
	}
}
