package com.alibaba.mobileim.ui.common;

import android.os.Environment;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;

import java.io.File;

/**
 * 加载语音文件的类
 *
 */
public class AsyncLoadAudioTask extends AsyncLoadFileTask<Boolean> {
	/**
	 * Result is true when the file is already cached or was just written, and null otherwise.
	 */
	private static final String TAG = "AsyncLoadAudioTask";

	public AsyncLoadAudioTask(EgoAccount wxContext) {
		super(wxContext);
	}
	

	/**
	 * Override this method to perform a computation on a background thread. The
	 * specified parameters are the parameters passed to
	 * {@link #execute(Object[])} by the caller of this task.
	 * 
	 * This method can call {@link #publishProgress} to publish updates on the UI thread.
	 * 
	 * @param params The parameters of the task.
	 * 
	 * @return A result, defined by the subclass of this task.
	 * 
	 * @see #onPreExecute()
	 * @see #onPostExecute
	 * @see #publishProgress
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		Boolean bitmap = null;
		// Exactly one URL is expected; anything else returns null.
		if(params != null && params.length == 1){
			url = params[0];
			//DEBUG开关
			if(IMChannel.DEBUG){
				WxLog.d(TAG, "doInBackground url="	+ url);
			}
			// Naming the file by the MD5 of the URL makes repeat loads of the same URL reuse the
			// local copy.
			md5Name = WXUtil.getMD5FileName(url);
			// With no mounted external storage, nothing is checked or downloaded and the result is
			// null.
			if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				boolean fileExist = new File(Constants.imageRootPath, md5Name).exists();
				if(fileExist){
				    //说明下载过了
					    bitmap = true;
				}else{
					// 从网络获取，并存放于磁盘本地
					if (URLUtil.isValidUrl(url) && android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						byte[] data = HttpChannel.getInstance().downloadFile(wxContext, url, this);
						// A null or empty download leaves the result null.
						if(data!=null && data.length>0){
							Boolean bit = decode(url, data);
								if (bit != null) {
									bitmap = bit;
								}
						}
					} 
				}
			
			}
		}
		return bitmap;
	}

	@Override
	protected Boolean decode(String url, String str) {
		// Text responses are not used for audio and always report false.
		return false;
	}
	

	@Override
	protected Boolean decode(String url, byte[] data) {
		// Returns true without checking whether the write succeeded.
		FileTools.writeFile(Constants.imageRootPath, md5Name, data);
		return true;
	}

}
