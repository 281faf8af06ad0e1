/*
 * Loads a T on a background thread from an address. It first tries to decode a local file named by
 * the address's MD5 file name. If that yields null, it downloads the bytes and decodes them
 * instead. Download progress comes in through the IWxCallback onProgress and is republished as
 * AsyncTask progress for the UI thread.
 */
package com.alibaba.mobileim.kit.common;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;

/**
 * 异步加载文件：先按本地文件解码，没有再下载后解码。地址可在构造时给出，也可作为execute的参数
 */
public abstract class IMAsyncLoadFileTask<T> extends AsyncTask<String, Integer, T> implements IWxCallback {

	protected String url;
	protected String md5Name;

	public IMAsyncLoadFileTask(String aUrl) {
		url = aUrl;
	}

	@Override
	public void onSuccess(Object... result) {
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
	}

	@Override
	public void onProgress(int progress) {
		publishProgress(progress);
	}

	@Override
	protected T doInBackground(String... params) {
		// Exactly one execute argument replaces the address given to the constructor; any other
		// count keeps the constructor's address.
		if (params != null && params.length == 1) {
			url = params[0];
		}
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// md5Name is stored on the task before decoding, so subclasses can read it.
		md5Name = WXUtil.getMD5FileName(url);
		T data = decode(url, md5Name);
		if (data != null) {
			return data;
		}
		String loadUrl = url;
		// An address without a scheme, such as one starting with //, is retried with "http:" put
		// in front. Any other invalid address yields null without a download.
		if (!URLUtil.isValidUrl(loadUrl)) {
			if (URLUtil.isHttpUrl("http:" + loadUrl)) {
				loadUrl = "http:" + loadUrl;
			} else {
				return null;
			}
		}
		byte[] buffer = HttpChannel.getInstance().downloadFile(loadUrl, this);
		if (buffer != null && buffer.length > 0) {
			// The bytes are decoded under the original address, not the one with the prefix.
			return decode(url, buffer);
		}
		return null;
	}

	/**
	 * 通过本地文件解析
	 */
	abstract protected T decode(String url, String fileName);

	/**
	 * 通过下载的数据解析，并保存
	 */
	abstract protected T decode(String url, byte[] data);
}
