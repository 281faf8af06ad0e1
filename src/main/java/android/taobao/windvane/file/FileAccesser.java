package android.taobao.windvane.file;

import android.content.Context;
import android.taobao.windvane.config.GlobalConfig;

import java.io.File;

/**
 * Files of the installed web apps, each in a folder named by its host.
 */
public class FileAccesser {

	/**
	 * The folder of the app served from host, in the app's internal files.
	 */
	public static File getAppDir(Context context, String host) {
		return new File(context.getFilesDir(), "wvapp" + File.separator + host);
	}

	/**
	 * Deletes the app folder of host with all it holds.
	 */
	public static boolean deleteFile(String host) {
		if (GlobalConfig.context == null || host == null) {
			return false;
		}
		return delete(getAppDir(GlobalConfig.context, host));
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}
}
