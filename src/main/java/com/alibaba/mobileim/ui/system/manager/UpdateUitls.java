/*
 * Helpers for downloading and installing app updates and hotpatches. They pick a storage directory
 * based on whether external storage is mounted, check there is room for an update or patch, name
 * and checksum downloaded files, and copy a finished temporary download into the app-private saved
 * update file. Any state they read comes from the Android environment or the app's API singleton;
 * the only mutable field is the public version code.
 */
package com.alibaba.mobileim.ui.system.manager;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class UpdateUitls {
    private static final String TAG = "UpdateUitls";
	
	private static final long INTERNAL_STOREAGE_SIZE = 10 * 1024 * 1024;
	private static final long INTERNAL_HOTPATCH_SIZE = 1 * 1024 * 1024;
	public static final String UPDATE_SAVENAME = "Wangxin.apk";
	public static final String UPDATE_TEMPNAME = "Wangxin.tmp";

	public static int verCode = -1;

	public static String getVerName(Context context) {
	    return IMChannel.getIMVersion();
	}
	
	public static String getVerNameWithPostfix() {
	    return IMChannel.getIMVersionCode();
	}

    /**
     * Returns 10 when the current connection is Wi-Fi and 1 for every other state.
     */
    public static int getCurrentNetworkType() {
        if (WangXinApi.getInstance().getNetWorkState().isWifiNetWork()) {
            return 10;
        }
		return 1;
	}
	
	public static String getAppName(Context context) {
		return context.getResources().getText(R.string.app_name).toString();
	}

	public static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Each byte becomes two lowercase hex digits, high nibble first. The masks keep sign extension
	 * out, so byte -1 (0xff) gives index 15 for both nibbles and yields "ff".
	 */
	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

    /**
     * A null or empty URL falls back to the fixed temp name. Otherwise the name comes from the
     * URL's MD5-based file name, so each URL gets its own temp file.
     */
    public static String getApkTempFileName(String url) {
        if(!TextUtils.isEmpty(url)) {
            return Util.getMD5FileName(url) + ".tmp";
        } else {
            return UPDATE_TEMPNAME;
        }
    }

	/**
	 * Reads the file in 1 KB chunks into an MD5 digest and returns it as hex. It returns null if
	 * the file is absent or any exception occurs, since the catch leaves value unset.
	 */
	public static String getFileMD5(String dirPath, String filePath) {
		String value = null;
		File file = new File(dirPath, filePath);
		if (file == null || !file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.reset();
			in = new FileInputStream(file);
			byte[] byteArray = new byte[1024];
			int bytesRead = 0;
			while ((bytesRead = in.read(byteArray)) != -1) {
				digester.update(byteArray, 0, bytesRead);
			}
			value = toHexString(digester.digest());

		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
                    WxLog.w(TAG, e);
                }
			}
		}
		return value;
	}

	/**
	 * Uses the configured external path when external storage is mounted; otherwise it uses the
	 * app's internal files directory.
	 */
	public static String getApkDir() {
		if (isSDCardReady()) {
			return Constants.apkFileRootPath;
		} else {
			return WangXinApi.getApplication().getFilesDir().getAbsolutePath();
		}
	}

	/**
	 * A mounted external card passes immediately; otherwise internal storage needs at least 10 MiB
	 * free.
	 */
	public static boolean canStoreUpdateFile() {
		if (isSDCardReady() || getInternalStorageAvailableSize() >= INTERNAL_STOREAGE_SIZE) {
			return true;
		}
		return false;
	}

	public static boolean canStoreHotpatch() {
		if (isSDCardReady() || getInternalStorageAvailableSize() >= INTERNAL_HOTPATCH_SIZE) {
			return true;
		}
		return false;
	}

	/**
	 * Free space is available blocks times block size, for example 2560 blocks of 4096 bytes,
	 * which is exactly 10 MiB.
	 */
	private static long getInternalStorageAvailableSize() {
		File root = Environment.getDataDirectory();
		StatFs sf = new StatFs(root.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize;
	}

	/**
	 * Any exception while reading the storage state counts as not mounted.
	 */
	public static boolean isSDCardReady() {
		boolean sdCardExist = false;
		try {
			sdCardExist = TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
		}
		return sdCardExist;
	}
	/**
	 * Deletes any saved APK in the update directory, then copies the temp file into app-private
	 * storage under the saved name. It returns true only if the whole copy finishes without an
	 * exception.
	 */
	public static boolean renameApkFile(Context mContext, String tempFileName) {
        boolean ret = false;
        try {
            File oldFile = new File(getApkDir(), UPDATE_SAVENAME);
            if (oldFile != null && oldFile.exists()) {
                oldFile.delete();
            }
            String apkPath = UPDATE_SAVENAME;
            FileOutputStream os = mContext.openFileOutput(apkPath, Context.MODE_PRIVATE);
            FileInputStream in = null;
            try {
                in = new FileInputStream(tempFileName);
                int count;
                byte[] mData = new byte[1024];
                while ((count = in.read(mData)) != -1) {
                    os.write(mData, 0, count);
                }
                os.flush();
            } finally {
                // The nested finally closes the output stream even when closing the input throws.
                try {
                    if (in != null) {
                        in.close();
                    }
                } finally {
                    os.close();
                }
            }
            ret = true;
        } catch (Exception e) {
            WxLog.w(TAG, e);
        }
        return ret;
    }

}
