/*
 * Shares to the Weibo client by posting a task to the main thread. The task sends an explicit
 * ACTION_SEND intent to Weibo's component. The text and short link are joined by a newline, and
 * when an image path is set the file is attached as a stream. Launch failures, such as Weibo not
 * being installed, are dropped without any message.
 */
package com.alibaba.mobileim.gingko.sharesdk.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.gingko.sharesdk.data.AppConfig;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;

import java.io.File;

/**
 * 发送文字和图片的分享
 * 
 */
public class ShareToSinaHelper {
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ShareData mShareData;
	private Context mContext = null;

	public ShareToSinaHelper(Context context) {
		mContext = context;
	}

	public void share(final ShareData data) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The data is stored and then read right away on the main thread, so each posted
				// task builds its intent from the data it was given.
				mShareData = data;
				Intent intent = new Intent(Intent.ACTION_SEND);
				// 调用分享窗口显示分享对话框
				intent.setComponent(new ComponentName(
						AppConfig.SINA_PACKAGE_NAME,
						AppConfig.SINA_ACTIVITY_NAME));
				// A null text or link is concatenated as the word null. For example, text "Hi"
				// with no short URL gives "Hi", a newline, then "null".
				intent.putExtra(Intent.EXTRA_TEXT, mShareData.getText() + "\n"
						+ mShareData.getShortURL());
				intent.setType("text/plain");
				if (mShareData.getImgPath() == null) {
					intent.setType("text/plain");
				} else {
					intent.setType("image/*");
					Uri uri = Uri.fromFile(new File(mShareData.getImgPath()));
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				}
				try {
					 // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context
					 // that is not an Activity; without it startActivity throws.
					 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} catch (Exception e) {
					// 无法启动微博时忽略
				}
			}
		});

	}

}
