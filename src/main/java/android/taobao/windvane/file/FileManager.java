package android.taobao.windvane.file;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.mobileim.xblink.util.TaoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Folders and files of the hybrid container: the web cache and the installed web apps.
 */
public class FileManager {

	private static final String TAG = "FileManager";

	/**
	 * The folder (created) for dirName in the app's internal files, under packageName when given.
	 */
	public static String createInnerStorage(Application context, String packageName, String dirName) {
		File base = context.getFilesDir();
		if (!TextUtils.isEmpty(packageName)) {
			base = new File(base, packageName);
		}
		File dir = new File(base, dirName);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * The folder (created) for dirName on the SD card when sdcard is true and one is mounted,
	 * else in internal storage.
	 */
	public static String createBaseDir(Application context, String packageName, String dirName, boolean sdcard) {
		File base = null;
		if (sdcard && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			base = context.getExternalFilesDir(null);
		}
		if (base == null) {
			return createInnerStorage(context, packageName, dirName);
		}
		if (!TextUtils.isEmpty(packageName)) {
			base = new File(base, packageName);
		}
		File dir = new File(base, dirName);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Copies the stream into target, replacing it; the stream is left open.
	 */
	public static boolean copyFile(InputStream in, File target) {
		if (in == null || target == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			out = new FileOutputStream(target);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			TaoLog.e(TAG, "copyFile failed: " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}

	/**
	 * Unpacks the zip file into dir; entries that would leave dir are skipped.
	 */
	public static boolean unzip(String zipPath, String dir) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipPath);
			File root = new File(dir).getCanonicalFile();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(root, entry.getName()).getCanonicalFile();
				if (!target.equals(root) && !target.getPath().startsWith(root.getPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					InputStream in = zip.getInputStream(entry);
					try {
						if (!copyFile(in, target)) {
							return false;
						}
					} finally {
						in.close();
					}
				}
			}
			return true;
		} catch (IOException e) {
			TaoLog.e(TAG, "unzip failed: " + e.getMessage());
			return false;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}
}
