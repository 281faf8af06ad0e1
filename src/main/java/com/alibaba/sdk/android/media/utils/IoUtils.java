/*
 * Static helpers for files and streams: read whole or partial files into byte arrays through
 * streams or memory mapping, save bitmaps and raw bytes under a directory on external storage, and
 * turn streams into bytes or UTF-8 text. Save methods first check isCanSave, which requires
 * mounted external storage, then get their target from getFile, which creates the directory when
 * it is missing. The stream-based readers and getMappedByteBuffer log failures through MediaLog
 * and return null. getBytesByMappedBuffer, getBytes on a buffer and the save methods let
 * exceptions reach the caller.
 */
package com.alibaba.sdk.android.media.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.sdk.android.media.Config;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public final class IoUtils {
	
	private static final String TAG = "IoUtils";
	
	public static byte[] getBytesByMappedBuffer(File file) throws Exception {
		// Start 0 with capacity -1 maps the file from its beginning.
		return getBytesByMappedBuffer(file, 0, -1);
	}
	
	@SuppressWarnings("resource")
	public static byte[] getBytesByMappedBuffer(File file, int startPosition, int capacity) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		try {
			if(capacity == -1) {
				// A capacity of -1 means the byte count that available() reports.
				capacity = fis.available();
			}
			FileChannel fc = fis.getChannel(); 
			// The mapped region is copied into a heap array, so the returned bytes do not depend
			// on the mapping.
			MappedByteBuffer mappedBuffer = fc.map(FileChannel.MapMode.READ_ONLY, startPosition, capacity);
			byte[] bytes = new byte[capacity];
			mappedBuffer.get(bytes);
			fc.close();
			return bytes;
		} finally {
			fis.close();
		}
	}
	
	public static byte[] getBytes(File file, int bufferSize) {  
		byte[] buffer = null;  
		FileInputStream fis = null;
		try {  
			fis = new FileInputStream(file);
			// Collects chunks of bufferSize bytes; the initial 1000 is only a starting capacity
			// that grows as needed.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[bufferSize];
			int n;
			while((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			// Stays null when opening or reading fails, since those exceptions are only logged.
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			MediaLog.printStack(e);
		} catch (IOException e) {
			MediaLog.printStack(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					MediaLog.printStack(e);
				}
			}
		}
		return buffer;  
	}

	public static byte[] getBytes(File file) {
		FileInputStream fis = null;
		byte[] bytes = null;
		try {
			fis = new FileInputStream(file);
			// Sizes the array from available() and fills it with a single read call.
			bytes = new byte[fis.available()];
			fis.read(bytes);
		} catch (Exception e) {
			MediaLog.printStack(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					MediaLog.printStack(e);
				}
			}
		}

		return bytes;
	}
	
	public static boolean isBlankFile(String filePath) {
		return isBlankFile(new File(filePath));
	}
	
	public static boolean isBlankFile(File file) {
		// True for a null file, a directory, a missing path or a zero-length file.
		return (file == null || file.isDirectory() || !file.exists() || file.length() == 0) ? true : false;
	}
	
	public static MappedByteBuffer getMappedByteBuffer(File file) {
		MappedByteBuffer buffer = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			FileChannel fc = fis.getChannel();
			// The mapping stays valid after the stream is closed in finally, because a mapping
			// does not depend on the channel that created it.
			buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
		} catch (Exception e) {
			MediaLog.e(TAG, "Exception---getMappedByteBuffer(...):"+e.toString());
			buffer = null;
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return buffer;
	}
	
	public static byte[] getBytes(MappedByteBuffer buffer, int position, int lenght)  throws Exception {
		byte[] bytes = new byte[lenght];
		// Moves the shared buffer's position to position + lenght; reading past the limit throws
		// BufferUnderflowException.
		buffer.position(position);
		buffer.get(bytes);
		return bytes;
	}
	

	public static File saveBitamp(Bitmap bitmap, String localPath, String fileName) throws Exception {
		// Saves as PNG at quality 100.
		return saveBitamp(bitmap, 100, localPath, fileName);
	}

	public static File saveBitamp(Bitmap bitmap, CompressFormat format, int quality, String localPath, String fileName) throws Exception {
		File file = null;
		// Returns null for a null bitmap or a quality of 0 or below, and also when storage is not
		// mounted.
		if (bitmap == null || quality <= 0) {
			return file;
		}
		if(isCanSave()) {
			file = getFile(localPath, fileName);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			try {
				bitmap.compress(format, quality, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			// The bitmap is recycled only after a successful write, so callers cannot draw it
			// afterwards; if compress throws, it is left intact.
			bitmap.recycle();
		}
		return file;
	}

	public static File saveBitamp(Bitmap bitmap, int quality, String localPath, String fileName) throws Exception {

		return saveBitamp(bitmap, CompressFormat.PNG, quality, localPath, fileName);
	}
	
	public static void saveBytes(byte[] data, String localPath, String fileName) throws IOException {

		// Does nothing when external storage is not mounted, and no error reaches the caller.
		if(isCanSave()) {
			FileOutputStream fos = new FileOutputStream(getFile(localPath, fileName));
			try {
				fos.write(data);
				fos.flush();
			} finally {
				fos.close();
			}
		}
	}

	public static File getFile(String localPath, String fileName) {
		
		// An empty or null localPath yields null.
		return TextUtils.isEmpty(localPath) ? null : getFile(new File(localPath), fileName);
	}

	public static File getFile(File path, String fileName) {

		if (!path.exists()) {
			// mkdir creates only the last path component, so a missing parent leaves the directory
			// uncreated.
			path.mkdir();
		}
		return new File(path , fileName);
	}

	public static boolean isCanSave() {

		boolean tag = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		if (!tag) {
			MediaLog.e(TAG, " isCanSave()--:mounted state error");
		}
		return tag;
	}

	public static void deleteFile(File file) {

		if (file != null && file.exists()) {
			file.delete();
		}
	}
	
	public static String toString(InputStream is) throws Exception {
		return toString(toBytes(is));
	}
	
	public static String toString(byte[] bytes) throws Exception {
		return new String(bytes, "UTF-8");
	}
	
	/**
	 * The stream is always closed, including on success. Read errors are logged and give a null
	 * result rather than an exception.
	 */
	public static byte[] toBytes(InputStream is) throws Exception {

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[Config.BUFFER_SIZE];
			int size = 0;

			while ((size = is.read(buffer)) != -1) {
				baos.write(buffer, 0, size);
			}

			return baos.toByteArray();

		} catch (Exception e) {
	        MediaLog.printStack(e);
		} finally {
			is.close();
		}

		return null;
	}
	
}
