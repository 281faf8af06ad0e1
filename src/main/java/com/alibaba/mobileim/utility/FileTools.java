/*
 * Static helpers for image and file I/O. They decode bitmaps from paths or byte arrays, retrying
 * up to three times and clearing BitmapCache between failures. They write raw bytes or compressed
 * bitmaps to disk after creating missing folders, and they copy, rename and recursively delete
 * files while summing the bytes removed. They also add ttid and sid query parameters to matching
 * URLs. The path decoders funnel through readBitmap, which opens the file via WXFileTools, and
 * createCalcURL gets ttid from readTTID, which caches it in a static field. Most failures are
 * logged and turned into null, false, zero or a plain return instead of being thrown.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;

public class FileTools {

	public static final String TAG = "FileTools";
	/**
	 * Filled lazily by readTTID from WXUtil.getTTID and reused while non-empty, so every
	 * createCalcURL call after the first shares one value.
	 */
	private static String ttid;

	/**
	 * 根据路径得到图片
	 * 
	 * @param filePath
	 *            文件路径已包含文件名
	 * 
	 * @return 图片
	 */
	public static Bitmap decodeBitmap(String filePath) {
		return decodeBitmap(filePath, null);
	}

	/**
	 * 根据路径得到图片缓存
	 * 
	 * @param filePath
	 * @param option
	 * @return
	 */
	public static Bitmap decodeBitmap(String filePath, Options option) {
		Bitmap bitmap = null;
		// Loops only while no bitmap exists, so there are at most three attempts; a read that
		// returns null without throwing also triggers another attempt.
		for (int i = 0; (bitmap == null) && i < 3; i++) {
			try {
				bitmap = readBitmap(filePath, option);
			} catch (OutOfMemoryError e) {
				WxLog.e(TAG, "decodeBitmap", e);
				// Clearing the shared bitmap cache before the next attempt leaves the retry more
				// free memory.
				BitmapCache.clearCache();
			} catch (Throwable e) {
				WxLog.e(TAG, "decodeBitmap", e);
				BitmapCache.clearCache();
			}
		}
		return bitmap;
	}

	public static File createImageFile(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File imgFile = null;
		try {
			// createTempFile inserts generated characters between prefix and suffix, so two calls
			// in the same millisecond still get distinct names; on IOException, including a folder
			// that could not be created, the method returns null.
			imgFile = File.createTempFile(
					"image_" + System.currentTimeMillis(), ".jpg", dir);
		} catch (IOException e) {
			WxLog.w(TAG, e);
			WxLog.w(TAG, e);
		}
		return imgFile;
	}

	public static File createAudioFile(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File audioFile = null;
		try {
			// An empty suffix gives a file with no extension, whereas a null suffix would make
			// createTempFile use ".tmp".
			audioFile = File.createTempFile(
					"record_" + System.currentTimeMillis(), "", dir);
		} catch (IOException e) {
			WxLog.w(TAG, e);
			WxLog.w(TAG, e);
		}
		return audioFile;
	}

	/**
	 * 根据byte数组生成图片
	 * 
	 * @param data
	 *            二进制数据
	 * @return 图片
	 */
	public static Bitmap decodeBitmap(byte[] data) {
		return decodeBitmap(data, null);
	}

	/**
	 * 根据byte数组生成图片
	 * 
	 * @param data
	 *            二进制数据
	 * 
	 * @return 图片
	 */
	public static Bitmap decodeBitmap(byte[] data, Options opts) {
		Bitmap bitmap = null;
		// One stream over the whole array serves every attempt.
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		for (int i = 0; (bitmap == null) && i < 3; i++) {
			try {
				// reset rewinds to position zero, the default mark, so each retry decodes from the
				// first byte instead of wherever the failed attempt stopped.
				is.reset();
				bitmap = BitmapFactory.decodeStream(is, null, opts);
			} catch (OutOfMemoryError e) {
				WxLog.e(TAG, "decodeBitmap", e);
				BitmapCache.clearCache();
			}
		}
		return bitmap;
	}

	/**
	 * 根据路径得到图片
	 * 
	 * @param filePath
	 *            文件路径已包含文件名
	 * 
	 * @return 图片
	 */
	public static Bitmap readBitmap(String filePath) {
		return readBitmap(filePath, null);
	}

	/**
	 * 根据路径得到图片
	 * 
	 * @param filePath
	 *            文件路径已包含文件名
	 * @param options
	 * @return 图片
	 */
	public static Bitmap readBitmap(String filePath, Options options) {
		// A null path yields null without touching the file system.
		if (filePath == null)
			return null;

		Bitmap bitmap = null;
		InputStream fis = WXFileTools.readFile(filePath);
		if (fis != null) {
			try {
				// Decode errors, OutOfMemoryError included, are logged and leave bitmap null, so
				// callers such as decodeBitmap see a null result instead of an exception.
				bitmap = BitmapFactory.decodeStream(fis, null, options);
			} catch (OutOfMemoryError e) {
				WxLog.w(TAG, e);
			} catch (Throwable e) {
				WxLog.w(TAG, e);
			}

			// The stream is closed whether or not decoding succeeded.
			try {
				fis.close();
			} catch (IOException e) {
				WxLog.w(TAG, e);
				WxLog.w(TAG, e);
			}
		}
		return bitmap;
	}

	/**
	 * 写入文件
	 * 
	 * @param dir
	 *            目录
	 * @param filename
	 *            文件名
	 * @param data
	 *            数据
	 */
	/**
	 * Writes data as the whole content of file, creating its folder; false when the data is
	 * empty or the write fails.
	 */
	public static boolean writeFile(File file, byte[] data) {
		// A null file or null array is rejected the same way as an empty one, before any folder is
		// created.
		if (file == null || data == null || data.length <= 0) {
			return false;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		java.io.FileOutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so after a successful write none of the
			// earlier content remains.
			out = new java.io.FileOutputStream(file);
			out.write(data);
			out.flush();
			return true;
		} catch (java.io.IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (java.io.IOException ignored) {
				}
			}
		}
	}

	public static void writeFile(String dir, String filename, byte[] data) {
		// Null or empty data returns before any folder or file is touched, so an existing file
		// keeps its content.
		if ((data == null) || (data.length <= 0)) {
			return;
		}

		File pathFiles = new File(dir);
		if (!pathFiles.exists()) {
			pathFiles.mkdirs();
		}

		File file = new File(dir, filename);
		// The old file is removed before writing; if the write then fails, nothing is left at that
		// name.
		if (file.exists()) {
			file.delete();
		}

		FileOutputStream fos = null;
		// Failures are only logged, so the caller gets no signal of success or failure.
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
		} catch (FileNotFoundException e) {
			WxLog.w(TAG, e);
			WxLog.w(TAG, e);
		} catch (IOException e) {
			WxLog.w(TAG, e);
			WxLog.w(TAG, e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					WxLog.w(TAG, e);
				}
			}
		}

	}

	/**
	 * Copies source into target with one channel transferTo over the source's full size;
	 * FileOutputStream creates or truncates target first, and failures are only logged.
	 */
	public static void nioTransferCopy(File source, File target) {
		FileChannel in = null;
		FileChannel out = null;
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			inStream = new FileInputStream(source);
			outStream = new FileOutputStream(target);
			in = inStream.getChannel();
			out = outStream.getChannel();
			in.transferTo(0, in.size(), out);
		} catch (IOException e) {
			WxLog.w(TAG, e);
		} finally {
			try {
				if (inStream != null)
					inStream.close();
				if (in != null)
					in.close();
				if (outStream != null)
					outStream.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				WxLog.w(TAG, e);
			}
		}
	}

	/**
	 * No format given, so "JPG" is used; since it is not "PNG", the bitmap is written as JPEG at
	 * quality 100.
	 */
	public static void writeBitmap(String dir, String filename, Bitmap bitmap) {
		writeBitmap(dir, filename, bitmap, "JPG");
	}

	/**
	 * 写入文件
	 * 
	 * @param dir
	 *            目录
	 * @param filename
	 *            文件名
	 * @param bitmap
	 *            图片
	 */
	public static void writeBitmap(String dir, String filename, Bitmap bitmap,
			String stuff) {
		// An empty folder or file name, or a null bitmap, returns without writing.
		if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(filename)
				|| (bitmap == null)) {
			return;
		}
		CompressFormat format = CompressFormat.JPEG;
		// Only the exact upper-case string "PNG" selects PNG; "png" or any other value falls back
		// to JPEG.
		if ("PNG".equals(stuff)) {
			format = CompressFormat.PNG;
		}

		File pathFiles = new File(dir);
		if (!pathFiles.exists()) {
			pathFiles.mkdirs();
		}

		File file = new File(dir, filename);
		if (file.exists()) {
			file.delete();
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(format, 100, fos);
		} catch (FileNotFoundException e) {
			WxLog.w(TAG, e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					WxLog.w(TAG, e);
				}
			}
		}

	}

	public static void writeBitmap(String path, Bitmap bitmap, int quality) {
		if (bitmap == null || path == null) {
			return;
		}

		boolean hasquality = false;
		// The format comes from the path suffix, matched case-sensitively: "a.png" gives PNG,
		// while "a.PNG" or "a.jpg" gives JPEG at the given quality.
		if (path.endsWith(".png")) {
			hasquality = true;
		}
		File file = new File(path);
		boolean newFile = true;
		// For an existing file, output goes to path + ".tmp", with any stale temporary deleted
		// first, so the old image stays in place until a complete replacement exists.
		if (file.exists()) {
			newFile = false;
			file = new File(path + ".tmp");
			file.delete();
		}

		FileOutputStream fos = null;
		// the temporary file only replaces the original after a successful compress
		boolean written = false;
		try {
			fos = new FileOutputStream(file);
			if (hasquality) {
				written = bitmap.compress(CompressFormat.PNG, quality, fos);
			} else {
				written = bitmap.compress(CompressFormat.JPEG, quality, fos);
			}
		} catch (Exception e) {
			WxLog.w(TAG, e);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
					// Rename only after the stream is closed and compress reported success; a new
					// file was written in place and needs no rename.
					if (written && !newFile) {
						file.renameTo(new File(path));
					}
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 删除目录
	 * 
	 * @param dir
	 *            目录
	 * @return 文件大小
	 */
	public static long deleteFile(String dir) {
		long size = 0;
		try {
			// Any Throwable from the recursive delete is printed, and zero is returned.
			size = removeDir(dir);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 删除目录
	 * 
	 * @param dir
	 *            目录
	 * @return 文件大小
	 */
	public static long removeDir(String dir) {
		long size = 0;
		File file = new File(dir);
		size = removeFile(file);
		return size;
	}

	/**
	 * Deletes file, or the whole tree under it, and returns the summed length of the regular files
	 * it met. Example: a folder holding a 10-byte file and a subfolder with a 5-byte file returns
	 * 15. Lengths are counted before delete, whether or not the delete succeeds.
	 */
	public static long removeFile(File file) {
		long size = 0;
		if (file != null) {
			if (file.isFile()) {
				size += file.length();
				file.delete();
			} else {
				File[] fs = file.listFiles();
				// listFiles returns null for a path that is not a directory, such as a missing
				// one, or on an I/O error; the path is then just deleted and adds nothing to the
				// size.
				if (fs == null) {
					file.delete();
				} else {
					for (File f : fs) {
						if (f.isDirectory()) {
							size += removeFile(f);
						} else {
							size += f.length();
							f.delete();
						}
					}
					// The folder goes last, after its entries, because File.delete removes only
					// empty folders.
					file.delete();
				}

			}
		}
		return size;
	}

	public static String createCalcURL(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		// Only URLs containing one of the two host strings and no "ttid=" are rewritten; all other
		// URLs, including empty ones, come back unchanged.
		if ((url.contains("m.taobao.com") || url.contains("m.tmall.com"))
				&& !url.contains("ttid=")) {
			String ttid = readTTID(WangXinApi.getApplication());
			try {
				// If UTF-8 encoding of ttid fails, the original URL is returned untouched.
				ttid = URLEncoder.encode(ttid, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				WxLog.w(TAG, e);
				return url;
			}
			StringBuilder stringBuilder = new StringBuilder();
			// sid is optional: an empty value adds no sid parameter, and if encoding fails the
			// unencoded sid is used.
			String sid = MtopServiceManager.getInstance().getSid();
			if (!TextUtils.isEmpty(sid)) {
				try {
					sid = URLEncoder.encode(sid, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					WxLog.w(TAG, e);
				} catch (Exception e) {
					WxLog.w(TAG, e);
				}
			}
			// With ttid T and sid S: "h/p?x=1" becomes "h/p?ttid=T&sid=S&x=1"; "h/p?&x=1" becomes
			// the same string because its leading & is reused; "h/p" with no '?' becomes
			// "h/p?ttid=T&sid=S".
			int lastIndex = url.lastIndexOf("?");
			if (lastIndex > 0) {
				String prefix = url.substring(0, lastIndex + 1);
				String last = "";
				if (url.length() > lastIndex + 1) {
					last = url.substring(lastIndex + 1);
				}
				if (!last.startsWith("&")) {
					stringBuilder.append(prefix).append("ttid=").append(ttid);
					if (!TextUtils.isEmpty(sid)) {
						stringBuilder.append("&sid=").append(sid);
					}
					stringBuilder.append("&").append(last);
				} else {
					stringBuilder.append(prefix).append("ttid=").append(ttid);
					if (!TextUtils.isEmpty(sid)) {
						stringBuilder.append("&sid=").append(sid);
					}
					stringBuilder.append(last);
				}

			} else {
				stringBuilder.append(url).append("?ttid=").append(ttid);
				if (!TextUtils.isEmpty(sid)) {
					stringBuilder.append("&sid=").append(sid);
				}
			}
			url = stringBuilder.toString();
		}
		return url;
	}

	/**
	 * Caches the first non-empty value from WXUtil.getTTID in the static field; an empty result is
	 * fetched again on the next call.
	 */
	public static String readTTID(Context context) {
		if (TextUtils.isEmpty(ttid)) {
			ttid = WXUtil.getTTID();
		}
		return ttid;
	}

	/**
	 * Acts only when pathName exists and the target does not. It first creates the target empty
	 * with createNewFile, then calls renameTo onto it, and returns true only when both steps
	 * succeed.
	 */
	public static boolean renameFile(String pathName, String reportLogPath,
			String reportLogFile) {
		boolean success = false;
		File file = new File(pathName);
		if (file.exists()) {
			File destFile = new File(reportLogPath, reportLogFile);
			if (!destFile.exists()) {
				boolean isCreate = false;
				try {
					isCreate = destFile.createNewFile();
				} catch (IOException e) {
					WxLog.w(TAG, e);
				}
				if (isCreate && file.renameTo(destFile)) {
					success = true;
				}
			}
		}
		return success;

	}

	/**
	 * Copies srcFile into desFile in 1024-byte chunks, truncating any existing content. It returns
	 * true only after the whole source has been read and flushed, false on any IOException, and
	 * both streams are closed in every case.
	 */
	public static boolean copyFile(File srcFile, File desFile) {
		boolean success = false;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			desFile.createNewFile();
			fis = new FileInputStream(srcFile);
			if (fis != null) {
				fos = new FileOutputStream(desFile);
				byte[] bs = new byte[1024];
				int len = -1;
				while ((len = fis.read(bs)) != -1) {
					fos.write(bs, 0, len);
				}
				fos.flush();
				success = true;

			}
		} catch (IOException e) {
			WxLog.w(TAG, e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					WxLog.w(TAG, e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					WxLog.w(TAG, e);
				}
			}
		}
		return success;
	}

	/**
	 * Returns an open stream only for an existing regular file, else null; the caller must close
	 * it.
	 */
	public static InputStream readFile(String filepath) {
		InputStream is = null;
		File file = new File(filepath);
		if ((file.exists() && file.isFile())) {
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				WxLog.w(TAG, e);
				WxLog.w(TAG, e);
			}
		}
		return is;
	}

	/**
	 * Returns 0 for an empty path or a missing file, otherwise File.length in bytes.
	 */
	public static long getFileSize(String filePath) {
		long fileSize = 0;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				fileSize = file.length();
			}

		}
		return fileSize;
	}

}
