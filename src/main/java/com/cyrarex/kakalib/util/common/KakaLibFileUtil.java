package com.cyrarex.kakalib.util.common;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.cyrarex.kakalib.util.KakaLibLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @description: 文件操作工具类。
 * 
 */
public class KakaLibFileUtil {

	private static final String TAG = "FileUtil";

	/**
	 * @Title: getUsableSpace
	 * @Description:获取可用的存储空间
	 * @return 返回可用的存储空间 返回类型
	 */
	public static long getUsableSpace() {
		StatFs stats = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// The cast comes before the multiply to avoid int overflow. E.g. 1,000,000 blocks × 4096
		// bytes = 4,096,000,000, above the int max of 2,147,483,647.
		long availableBlocks = (long) stats.getAvailableBlocks() * stats.getBlockSize();
		return availableBlocks;
	}

	/**
	 * @Title: isSDcardMount
	 * @Description: 判断外部存储是否可以使用。
	 * @return boolean 返回 true 可用 false 不可用
	 */
	public static boolean isSDcardMount() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * @Title: checkAndMkdirs
	 * @Description: 检查文件夹是否存在，如果不存在就创建文件夹。
	 * @param path
	 *            文件夹路径
	 * @return true 可用 false 不可用
	 */
	public static boolean checkAndMkdirs(String path) {
		File file = null;
		if (!TextUtils.isEmpty(path)) {
			file = new File(path);
		}
		return checkAndMkdirs(file);
	}

	/**
	 * @Title: checkAndMkdirs
	 * @Description: 检查文件夹是否存在，如果不存在就创建文件夹。
	 * @param dir 为null时返回false
	 * @return true 可用  false 不可用
	 */
	public static boolean checkAndMkdirs(File dir) {
		if (null != dir) {
			if (null != dir && !dir.exists()) {
				dir.mkdirs();
			}
			// Success is judged by exists(), not by mkdirs(), so a folder that another thread has
			// just created still counts.
			if (null != dir && dir.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @Title: checkParentAndMkdirs
	 * @Description: 创建父级文件夹
	 * @param file
	 * @return boolean 返回类型
	 */
	public static boolean checkParentAndMkdirs(File file) {
		if (null != file) {
			// A file with no parent (a bare relative name) gives false.
			File parentFile = file.getParentFile();
			if (null != parentFile && !parentFile.exists()) {
				parentFile.mkdirs();
			}
			if (null != parentFile && parentFile.exists()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isFileExists(String path) {
		if (!TextUtils.isEmpty(path)) {
			return isFileExists(new File(path));
		}
		return false;
	}

	public static boolean isFileExists(File file) {
		return (null != file && file.exists());
	}

	/**
	 * @Title: copyFile
	 * @Description: 复制文件。
	 * @param srcFile
	 * @param destFile
	 * @throws FileNotFoundException
	 * @return boolean 返回类型
	 */
	public static boolean copyFile(File srcFile, File destFile)
			throws FileNotFoundException {
		InputStream srcInputStream = new FileInputStream(srcFile);
		return copyFile(srcInputStream, destFile);
	}

	public static boolean moveFile(File src, File dest) throws FileNotFoundException {
		// renameTo's behaviour when the target already exists depends on the platform, so the
		// target is removed first. A null src throws NullPointerException.
		if(dest != null && dest.exists()) {
			dest.delete();
		}
		return src.renameTo(dest);
	}
	
	
	/**
	 * @Title: copyFile
	 * @Description: 复制文件。
	 * @param srcFile
	 *            输入流，复制结束后会被关闭。
	 * @param destFile
	 *            拷贝到的文件
	 * @return boolean 返回类型
	 */
	public static boolean copyFile(InputStream srcFile, File destFile) {
		if (null == srcFile || null == destFile
				|| (destFile.exists() && !destFile.canWrite())) {
			if (srcFile != null)
				try {
					srcFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			return false;
		}

		// The parent folder must exist before FileOutputStream can create destFile.
		checkParentAndMkdirs(destFile);
		
		try {
			FileOutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer=new byte[1024];
				int len=0;
				// read returns -1 at end of stream, which ends the loop.
				while ((len = srcFile.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			KakaLibLog.Loge(TAG, e.getLocalizedMessage());
		} catch (IOException e) {
			KakaLibLog.Loge(TAG, e.getLocalizedMessage());
		}finally{
			// The input stream is closed here once the copy has been attempted, whether it
			// succeeded or failed.
			if(srcFile != null)
				try {
					srcFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return false;
	}

	 
	
	/**
	 * @Title: copyFile
	 * @Description: 复制文件
	 * @param srcByte 复制的字节数组
	 * @param destFile 目标文件
	 * @return boolean 返回类型
	 */
	public static boolean copyFile(byte[] srcByte, File destFile) {
		// A null array returns false without touching destFile. An empty array creates or
		// truncates destFile to zero length.
		if(srcByte != null  ){ 
			checkParentAndMkdirs(destFile);
			try {
				OutputStream out =new FileOutputStream(destFile);
				try {
					out.write(srcByte);
				} finally {
					out.close();
				}
				return true;
			} catch (FileNotFoundException e) {
				KakaLibLog.Loge(TAG, e.getLocalizedMessage());
			} catch (IOException e) {
				KakaLibLog.Loge(TAG, e.getLocalizedMessage());
			}
			 
		}
		return false;
	}

	/**
	 * @Title: copyFile
	 * @Description: 复制文件。
	 * @param srcFilePath
	 * @param destFilePath
	 * @throws FileNotFoundException
	 * @return boolean 返回类型
	 */
	public static boolean copyFile(String srcFilePath, String destFilePath)
			throws FileNotFoundException {

		return copyFile(new File(srcFilePath), new File(destFilePath));
	}

	/**
	 * @Title: deleteFile
	 * @Description: 删除文件。
	 * @param file
	 *            删除的文件
	 * @return boolean 返回类型
	 */
	public static boolean deleteFile(File file) {
		boolean result = false;
		try {
			if (null != file && file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					File[] files = file.listFiles();
					// Children are deleted first because File.delete fails on a folder that is not
					// empty. If listFiles returns null, the exception is swallowed and false is
					// returned.
					for (File childFile : files) {
						deleteFile(childFile);
					}
					file.delete();
				}
			}
			// A null or non-existent file also gives true.
			result = true;
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * @Title: deleteFile
	 * @Description: 删除文件。
	 * @param path
	 *            文件的路径
	 * @return boolean 返回类型
	 */
	public static boolean deleteFile(String path) {
		return deleteFile(new File(path));
	}

}
