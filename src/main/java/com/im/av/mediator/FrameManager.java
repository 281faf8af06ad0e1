/*
 * Keeps one shared helper for video frame images, stored as files named by integer index under
 * framePics on external storage, and for the decode tasks running on them. Tasks are registered
 * and removed by file path in a map guarded by a ReentrantLock. Frames are read back at full size
 * or scaled, optionally passed through FilterProcessor, and the directory can be trimmed to a
 * recorded length or emptied.
 */
package com.im.av.mediator;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.im.av.util.IMFrameUtil;
import com.taobao.av.util.DeviceUtils;
import com.taobao.media.MediaEncoder;
import com.taobao.sport.activity.editor.filter.processor.FilterProcessor;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 采用单例模式来构建抽图管理类，实现在其他类需要用到的时候直接实现getInstance方法即可获取单例对象
 * 用单例的一个好处就是，在其他类可以统一使用单例接口来访问相应的方法，而不需要将其传参传来传去
 * 
 */
public class FrameManager {

	public static final int SHOT_FRAME_INTERVAL = 3;// 抽帧的时间间隔

	public static final String FRAME_DIR = Environment
			.getExternalStorageDirectory().getPath() + "/framePics";// 抽取到的视频帧的默认存放目录

	public static final String FRAME_FILTERED_PATH_PRE = Environment
			.getExternalStorageDirectory().getPath();// 经过滤镜处理过后的抽取到的视频帧的图片存放位置的前缀

	/**
	 * Volatile so that the double-checked getInstance never hands out a partly built instance.
	 */
	public static volatile FrameManager mInstance = null;

	/**
	 * Running decode tasks keyed by frame file path; adding the same path again replaces the
	 * earlier task.
	 */
	private HashMap<String, FrameMediator.DecodeToBitMapTask> mDoingTasks = new HashMap<String, FrameMediator.DecodeToBitMapTask>();

	private String TAG = "FramePicManager";

	private ReentrantLock lock = new ReentrantLock();

	private FrameManager() {
	};

	// 双重检查锁定懒加载
	public static FrameManager getInstance() {
		if (mInstance == null) {
			synchronized (FrameManager.class) {
				if (mInstance == null) {
					mInstance = new FrameManager();
				}
			}
		}
		return mInstance;
	}

	public void addDoingTask(String filePath, FrameMediator.DecodeToBitMapTask task) {
		lock.lock();
		mDoingTasks.put(filePath, task);
		lock.unlock();
	}

	public void removeDoingTask(String filePath) {
		lock.lock();
		mDoingTasks.remove(filePath);
		lock.unlock();
	}

	public void removeAllDoingTask() {
		lock.lock();
		mDoingTasks.clear();
		lock.unlock();
	}

	/**
	 * Returns the map itself, not a copy, and does not take the lock.
	 */
	public HashMap<String, FrameMediator.DecodeToBitMapTask> getDoingTasks() {
		return mDoingTasks;
	}

	/**
	 * Cancels every registered task with interruption allowed but leaves the entries in place;
	 * removeDoingTask or removeAllDoingTask clears them.
	 */
	public void stopDoingTasks() {
		lock.lock();
		for (Map.Entry<String, FrameMediator.DecodeToBitMapTask> entry : mDoingTasks.entrySet()) {
			entry.getValue().cancel(true);
		}
		lock.unlock();
	}

	/**
	 * 删除一部分文件，保留[0,currentTotal]之间的文件
	 * 
	 * @param currentTotal
	 */
	public void deleteDeletedVideoFrames(final long currentTotal) {
		long startTime = System.currentTimeMillis();
		Log.d(TAG + "@pub", "deleteDeletedVideoFrames start  ");
		// Milliseconds become whole seconds. For example, 4500 gives 4, so files 5, 6 and higher
		// are deleted and 0 to 4 are kept.
		final int currentTotalS = getCurrentTotalS(currentTotal);
		File file = new File(FRAME_DIR);
		// Creates the directory if it is missing, so listFiles has a directory to scan.
		if (!file.exists()) {
			file.mkdir();
		}
		File[] fileList = file.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				if (filename != null && isInteger(filename)) {
					Integer filecount = Integer.valueOf(filename);
					// When the length is under one second (0), frame 0 is deleted too, leaving no
					// frames.
					if (filecount > currentTotalS
							|| (currentTotalS == 0 && filecount == 0)) {
						return true;
					}
				}
				return false;
			}
		});
		if (fileList != null) {
			for (File pic : fileList) {
				pic.delete();
			}
		}
		Log.d(TAG + "@pub", "deleteDeletedVideoFrames finish  "
				+ (System.currentTimeMillis() - startTime));
	}

	/**
	 * Accepts an optional minus sign followed by digits; a digit string too large for an int then
	 * makes Integer.valueOf throw.
	 */
	private boolean isInteger(String str) {
		return str.matches("\\-?\\d+");
	}

	/**
	 * 
	 * 获取[0,currentTotal]之间的文件的游标currentTotalS
	 * 
	 * @param currentTotal
	 * @return
	 */
	public int getCurrentTotalS(long currentTotal) {
		long resClipCurrent = currentTotal;
		int currentTotalS = (int) (resClipCurrent / 1000);
		return currentTotalS;
	}

	/**
	 * 清空全部的图片文件
	 * 
	 * @return
	 */
	public boolean deleteAllTempFrames() {
		File filePic = new File(FRAME_DIR);
		if (!filePic.exists()) {
			return true;
		} else {
			return deleteContents(filePic);
		}
	}

	/**
	 * Recursively deletes everything inside dir but not dir itself. The result is false if any
	 * delete failed, and true when listing returns null.
	 */
	public static boolean deleteContents(File dir) {
		File[] files = dir.listFiles();
		boolean success = true;
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					success &= deleteContents(file);
				}
				if (!file.delete()) {
					success = false;
				}
			}
		}
		return success;
	}

	/**
	 * 从本地中读取抽取到的原始视频图片帧
	 * 
	 * @param index
	 * @return
	 */
	public Bitmap loadFrame(int index) {
		// Frames are addressed purely by index as the file name, with no extension.
		String path = FRAME_DIR + "/" + index;
		return IMFrameUtil.decodeBitmap(path);
	}

	/**
	 * 加载图片的缩略图
	 * 
	 * @param index
	 * @param picWidth
	 * @param picHeight
	 * @return
	 */
	public Bitmap loadThumnailFrame(int index, int picWidth, int picHeight) {
		String path = FRAME_DIR + "/" + index;

		return IMFrameUtil.decodeBitmap(path, IMFrameUtil
				.generateBitmapOptionsSmartly(path, picWidth, picHeight));
	}

	/**
	 * 加载经过滤镜处理后的视频帧的缩略图
	 * 
	 * @param index
	 * @param picWidth
	 * @param picHeight
	 * @param filterType
	 * @param context
	 * @return
	 */
	public Bitmap loadFilteredThumnailFrame(int index, int picWidth,
			int picHeight, int filterType, Context context) {
		Bitmap bitmap = loadThumnailFrame(index, picWidth, picHeight);
		// A filter type of 0 returns the decoded thumbnail untouched; any other value goes to
		// FilterProcessor.
		if (filterType != 0) {
			FilterProcessor processor = new FilterProcessor(context);
			processor.setBitmap(bitmap);
			bitmap = processor.getProcessedBitmap(filterType);
		}
		return bitmap;
	}

	/**
	 * 加载经过滤镜处理后的视频帧图片
	 * 
	 * @param index
	 * @param filterType
	 * @param context
	 * @return
	 */
	public Bitmap loadFilteredFrame(int index, int filterType, Context context) {
		Bitmap bitmap = loadFrame(index);

		if (filterType != 0) {
			FilterProcessor processor = new FilterProcessor(context);
			processor.setBitmap(bitmap);
			bitmap = processor.getProcessedBitmap(filterType);
		}
		return bitmap;
	}

	/**
	 * 检查是否存在某个抽取好的视频图片文件
	 * 
	 * @param index
	 * @return
	 */
	public boolean isFrameExist(int index) {
		String path = FRAME_DIR + "/" + index;
		File file = new File(path);
		return file.exists() && file.isFile();
	}

	/**
	 * 用本地滤镜处理图片，返回滤镜图片的存放路径
	 * 
	 * @param bitmap
	 * @param type
	 * @return
	 */
	public String saveSingleBitmap(Bitmap bitmap, int type) {
		// The path depends only on type, so calls with the same type share one file name.
		String path = FRAME_FILTERED_PATH_PRE + File.separator + "filter" + type + ".bmp";
		// A null bitmap skips the native filter calls, but the path is still returned.
		if (bitmap != null) {
			// 初始化图片滤镜，得到对应的handler
			long handler = MediaEncoder.initImageFilter(bitmap, type,
					bitmap.getWidth(), bitmap.getHeight());
			if (DeviceUtils.isApkDebugable()) {
				Log.d(TAG + "@pub", "MediaEncoder.initImageFilter handler = "
						+ handler);
			}
			MediaEncoder.stepImage(handler, type);
			if (DeviceUtils.isApkDebugable()) {
				Log.d(TAG + "@pub", "MediaEncoder.stepImage(" + handler + ","
						+ type + ");");
			}
		}
		return path;
	}
}
