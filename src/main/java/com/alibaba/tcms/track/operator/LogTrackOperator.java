/*
 * Finds log files in a logcat directory, gzip-compresses the newest uncompressed one under a name
 * made of type, timestamp and device id, and uploads the compressed files that pass a 2097152-byte
 * filter. getLogFileDir uses external storage when it is mounted and the app's internal files
 * directory otherwise, which needs init(context) first. Compression in zipFile and the upload in
 * uploadFile both lock on the class object, so they don't run at the same time. getInstance lazily
 * creates a single shared instance.
 */
package com.alibaba.tcms.track.operator;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.tcms.track.EventTrackManager;
import com.alibaba.tcms.track.SdkBaseInfoHelper;
import com.alibaba.tcms.utils.GzipUtil;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class LogTrackOperator extends BaseOperator{
	
	private Context context;
	private static LogOperator instance;
	
	/**
	 * With type 3, the name becomes 3_<yyyyMMdd_HHmmss>_<deviceId>.
	 */
	protected static final String LOG_TRACK_PREFIX_FORMAT = "%d_%s_%s";
	
	/**
	 * Static synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized LogOperator getInstance() {
		if (instance == null) {
			instance = new LogTrackOperator();
		}
		return instance;
	}
	
	/**
	 * context stays null until init is called.
	 */
	private LogTrackOperator(){
	}

	@Override
	public void writeLog(String message, int level) {
	}

	@Override
	public boolean uploadFile(){
		final File logFileDir = getLogFileDir();
		if (!logFileDir.exists()) {
			EventTrackManager.getEventTrack().commitEvent("21", null, "logFileDirNotExists", logFileDir.getAbsolutePath(), null, null, true, null);
			return false;
		}
		// only already compressed files up to 2 MB are uploaded
		final File[] zippedFiles = logFileDir.listFiles(new ZipFileFilter(2097152L, new FileFilterCallback() {
			@Override
            public boolean callback(File file) {
				String name = file.getName();
				if (name.endsWith(".gz")) {
					return true;
				}
	            return false;
            }
		}));
		
		// listFiles returns null if the path is not a readable directory, so null is treated the
		// same as no matching files.
		if (zippedFiles != null && zippedFiles.length > 0) {
			synchronized(LogTrackOperator.class) {
				return uploadFile(zippedFiles);
			}
		} else {
			EventTrackManager.getEventTrack().commitEvent("21", null, "uploadLogTrackFileEmpty", null, null, null, true, null);
			return false;
		}
	}

	@Override
	public boolean zipFile(final File fileDir, int type, boolean needEnc){
		final File[] files = fileDir.listFiles(new FileFilter() {
			@Override
            public boolean accept(File pathname) {
				String name = pathname.getName();
				// Skips .gz files so earlier outputs, including this method's own .tcms.gz files,
				// are not compressed again.
				if (!name.endsWith(".gz")) {
					return true;
				}
	            return false;
            }
		});
		
		if (files != null && files.length > 0) {
			sort(files);
			final File targetFile;
			// With one file, files.length - 1 is 0, so both branches pick the last element of the
			// sorted array.
			if (files.length > 1) {
				targetFile = files[files.length - 1];
			} else {
				targetFile = files[0];
			}
			if (!targetFile.exists()) {
				EventTrackManager.getEventTrack().commitEvent("21", null, "zipLogTrackFileNotExists", type + "", fileDir.getAbsolutePath() + "", null, true, null);
				return false;
			}
			
			String dateStr;
			String deviceId;
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
			dateStr = dateFormat.format(new Date(System.currentTimeMillis()));
			deviceId = SdkBaseInfoHelper.getInstance().getSdkBaseInfo().deviceId;
			if (TextUtils.isEmpty(deviceId)) {
				// If there is no device id, a random 32-hex-character UUID without dashes is used
				// so the name still has an id part.
				deviceId = UUID.randomUUID().toString().replace("-", "");
			}
			String fileName = String.format(LOG_TRACK_PREFIX_FORMAT, type, dateStr, deviceId);
			// The .tcms.gz suffix ends in .gz, so uploadFile's filter accepts the result and this
			// method's filter skips it.
			String targetPath = fileDir.getAbsolutePath() + File.separator + fileName + ".tcms.gz"; 
			File target = new File(targetPath);
			synchronized (LogTrackOperator.class) {
				GzipUtil.compress(targetFile, target);
			}
			return true;
		} else {
			EventTrackManager.getEventTrack().commitEvent("21", null, "zipLogTrackFileEmpty", type + "", fileDir.getAbsolutePath() + "", null, true, null);
			return false;
		}
	}
	
	@Override
	public File getLogFileDir(){
		String state = Environment.getExternalStorageState();
		File fileDir = null;
		if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
			String rootDirStr = StorageConstant.getDebugLogcatPath();
			File rootDir = new File(rootDirStr);
			if (!rootDir.exists()) {
				rootDir.mkdir();
			}
			// "logcat" is appended with no separator, so it becomes a child folder only if the
			// root path already ends with one.
			String dirPath = rootDirStr + "logcat";
			fileDir = new File(dirPath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
		} else {
			// Uses the context from init; calling this before init fails with a
			// NullPointerException.
			String dirPath = context.getFilesDir().getAbsolutePath() + File.separator + "logcat";
			fileDir = new File(dirPath);
			if (!fileDir.exists()) {
				fileDir.mkdir();
			}
		}
		return fileDir;
	}

	@Override
	public void init(Context context) {
		this.context = context;
	}
	
}
