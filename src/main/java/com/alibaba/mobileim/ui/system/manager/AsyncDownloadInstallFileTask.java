/*
 * Downloads an update package over HTTP on a background thread, resuming into a per-URL temporary
 * file when it already holds bytes, and computes an MD5 of the whole content as it goes.
 * doInBackground takes the URL, expected size and expected MD5, then downloadFile streams the body
 * and reports progress through publishProgress. onProgressUpdate redraws either a progress bar or
 * a status-bar notification. onPostExecute compares the computed digest with the expected one and
 * either offers an install intent or reports failure to the listener. Cancel and failure flags are
 * shared between the worker and UI threads, and mid-download failures are reported through the
 * handler.
 */
package com.alibaba.mobileim.ui.system.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.NotificationCompat.Builder;
import android.webkit.URLUtil;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.UpdateProgressBar;
import com.alibaba.mobileim.utility.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Expects three params in order: the String URL, a Long total size and the String expected MD5.
 * The result is the saved package File, or null.
 */
public class AsyncDownloadInstallFileTask extends AsyncTask<Object, Integer, File> {

	private Handler handler;
	/**
	 * Divisor for converting a byte count into a percentage in downloadPublishProgress.
	 */
	private long totalSize = 0;
	private String targetMd5;
	/**
	 * Volatile so the worker's read loop sees a cancellation set from another thread.
	 */
	private volatile boolean isCanceled = false;

	private static final String UPDATE_SAVENAME = "Wangxin.apk";
	private static final String UPDATE_TEMPNAME = "Wangxin.tmp";

	private static final String TAG = "AsyncDownloadInstallFileTask";
	/**
	 * Last percentage actually shown; starts at 0.
	 */
	private int preProgress;
	/**
	 * Hex digest handed over by finishDownload. It stays null unless a 200 or 206 body was read to
	 * the end, and onPostExecute then takes the failure branch.
	 */
	private String md5;
	private UpdateProgressBar updateProgressBar;// mSettingUpdate
	private FinishUpdateListener listener;

	private Context context;
	private String appname;

	/**
	 * Lets onPostExecute tell a failure, already notified by downloadFailNotify, apart from a user
	 * cancel.
	 */
	private boolean isFailed = false;
	private NotificationManager updateNotificationManager = null;
	private Builder updateNotification = null;
	private PendingIntent updatePendingIntent = null;

	/**
	 * Progress-bar mode: no notification or pending intent is set, so results go to the
	 * forced-update callbacks.
	 */
	public AsyncDownloadInstallFileTask(Handler handler,
			UpdateProgressBar mSettingUpdate, FinishUpdateListener listener,
			Context context) {
		this.handler = handler;
		this.updateProgressBar = mSettingUpdate;
		this.listener = listener;
		this.context = context;
		appname = context.getResources().getString(R.string.app_name);
	}

	/**
	 * Notification mode: a non-null pending intent and builder route results to the normal update
	 * callbacks.
	 */
	public AsyncDownloadInstallFileTask(Handler handler,
			FinishUpdateListener listener,
			NotificationManager updateNotificationManager,
			Builder updateNotification, Context context,
			PendingIntent updatePendingIntent) {
		this.handler = handler;
		this.listener = listener;
		this.context = context;
		this.updateNotificationManager = updateNotificationManager;
		this.updateNotification = updateNotification;
		this.updatePendingIntent = updatePendingIntent;
		appname = context.getResources().getString(R.string.app_name);

	}

	/**
	 * Only resets the flag, unlike setCanceled, which also drops the listener, handler and
	 * progress bar.
	 */
	private synchronized void setCancel(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	@Override
	protected File doInBackground(Object... params) {
		File updFile = new File(UpdateUitls.getApkDir(), UPDATE_SAVENAME);
		String URL = (String) params[0];
		totalSize = (Long) params[1];
		targetMd5 = (String) params[2];
		// An invalid URL returns before any download; md5 stays null, so onPostExecute reports
		// failure.
		if (!URLUtil.isValidUrl(URL))
			return null;
		// Start the download with both flags cleared.
		setCancel(false);
		isFailed = false;
		requestInstallFile(URL);
		if (updFile != null && updFile.exists())
			return updFile;
		else
			return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (!isCanceled) {
			int curProgress = values[0];
			// 不再每1%都更新，改成每5%更新一次显示
			if (curProgress - preProgress >= 5) {
				if (updateProgressBar != null) {
					updateProgressBar.setProgress(curProgress);
				}
				if (updateNotification != null) {
					// 显示状态栏通知
					updateNotification.setWhen(System.currentTimeMillis());
					updateNotification.setContentTitle(appname + "升级");
					updateNotification.setContentText("已下载:" + curProgress + "%");
					updateNotification.setContentIntent(updatePendingIntent);
					// Determinate bar with a maximum of 100, matching the percentage scale.
					updateNotification.setProgress(100, curProgress, false);
					updateNotificationManager.notify(
							R.id.setting_update_progress,
							updateNotification.build());
				}
				preProgress = curProgress;
			}
		}
	}

	@Override
	protected void onPostExecute(File updFile) {
		// 下载完成,安装更新
		if (!isCanceled && !isFailed) {
			// Install only when the computed digest matches the expected one, ignoring hex letter
			// case.
			if (md5 != null && md5.equalsIgnoreCase(targetMd5)) {
				Uri installUri = Uri.fromFile(new File(
						UpdateUitls.getApkDir(), UPDATE_SAVENAME));
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(installUri,
						"application/vnd.android.package-archive");
				// A non-null pending intent marks notification mode; it is replaced with one that
				// opens the package installer.
				if (updatePendingIntent != null) {
					updatePendingIntent = PendingIntent.getActivity(context, 0,
							installIntent, 0);
					updateNotification
							.setDefaults(Notification.DEFAULT_SOUND);
					updateNotification.setContentTitle(appname);
					updateNotification.setContentText("下载完成,点击安装。").setProgress(
							0, 0, false);
					updateNotification.setContentIntent(updatePendingIntent);
					updateNotificationManager.notify(
							R.id.setting_update_progress,
							updateNotification.build());
				}
				// The same pending-intent check chooses between the normal and forced finish
				// callbacks.
				if (listener != null) {
					if (updatePendingIntent != null) {
						listener.onFinishUpdate(md5, context);
					} else {
						listener.onFinishForceUpdate(md5);

					}
				}
			} else {
				if (updateNotification != null) {
					updateNotification.setWhen(System.currentTimeMillis());
					updateNotification.setContentTitle(appname);
					updateNotification.setContentText("下载失败");
					updateNotification.setContentIntent(updatePendingIntent);
					updateNotificationManager.notify(
							R.id.setting_update_progress,
							updateNotification.build());
				}
				if (listener != null) {
					// Here notification mode is detected through the builder rather than the
					// pending intent.
					if (updateNotification != null) {
						listener.onUpdateFailed();
					} else {
						listener.onForceUpdateFailed();

					}
				}
			}
			// Drop the listener so no later path can call it again.
			listener = null;
		} else {
			listener = null;
			handler = null;
			// 取消下载，如果下载中出错，则会在其错误处理中取消通知
			if (updateNotificationManager != null && !isFailed) {
				updateNotificationManager.cancel(R.id.setting_update_progress);
			}
		}
		updateProgressBar = null;
	}

	// 设置进度
	public void downloadPublishProgress(long downloadedSize) {
		// Example: 512000 of 1024000 bytes gives 0.5 × 100 = 50.
		publishProgress((int) (((float) downloadedSize / (float) totalSize) * 100));
	};

	// 下载失败通知
	public void downloadFailNotify() {
		// Also sets the cancel flag, so the read loop stops and onPostExecute skips both the
		// install and failure branches.
		setCancel(true);
		isFailed = true;
		// If setCanceled has cleared the handler, no failure notification or callback is produced.
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (updateNotification != null) {
						updateNotification.setWhen(System.currentTimeMillis());
						updateNotification.setContentTitle(appname);
						updateNotification.setContentText("下载失败");
						updateNotification.setContentIntent(updatePendingIntent);
						updateNotificationManager.notify(
								R.id.setting_update_progress,
								updateNotification.build());
					}
					if (listener != null) {
						if (updateNotification != null) {
							listener.onUpdateFailed();
						} else {
							listener.onForceUpdateFailed();
						}
					}

				}

			});
		}
	}

	public void finishDownload(String md5) {
		this.md5 = md5;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	// 设置是否取消了下载
	public synchronized void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
		// 在回调未执行前做个保护，避免不可预知的错误
		listener = null;
		handler = null;
		updateProgressBar = null;
	}

	private boolean requestInstallFile(final String URL) {
		// Creates the root directory tree if it is absent.
		File updDir = new File(Constants.apkFileRootPath);
		if (!updDir.exists()) {
			updDir.mkdirs();
		}
		return downloadFile(URL);
	}

	/**
	 * 30-second connect and socket read timeouts.
	 */
	private HttpClient createHttpClient() {
		HttpClient httpClient = new DefaultHttpClient();
		// Set timeout handling.
		httpClient.getParams().setParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 30 * 1000);
		httpClient.getParams().setParameter(
				HttpConnectionParams.SO_TIMEOUT, 30 * 1000);

		return httpClient;
	}

	private boolean downloadFile(String URL) {

		InputStream is = null;
		RandomAccessFile os = null;
		HttpClient client = null;
		// Removes any earlier finished package from the root path before downloading again.
		File updFile = new File(Constants.apkFileRootPath, UPDATE_SAVENAME);
		if (updFile.exists())
			updFile.delete();

		long downloadSize = 0;
		// The temp name is derived from the URL, so a retry of the same URL resumes the same file.
		String tempFileName = UpdateUitls.getApkTempFileName(URL);
		String filePath = UpdateUitls.getApkDir() + File.separator
				+ tempFileName;

		try {
			// Mode "rw" creates the file if needed; its current length is the resume offset.
			os = new RandomAccessFile(filePath, "rw");// 打开临时文件
			downloadSize = os.length();
			os.seek(downloadSize);// 移动到文件尾进行追加
		} catch (FileNotFoundException e) {
			WxLog.i(TAG, "FileNotFoundException");
			e.printStackTrace();
		} catch (IOException e) {
			WxLog.i(TAG, "IOException");
			WxLog.w(TAG, e);
		}

		client = createHttpClient();
		if (client != null) {
			try {
				HttpGet get = new HttpGet(URL);
				// 如果已经下载了部分内容，则从已下载的位置继续下载
				get.setHeader("User-Agent", HttpChannel.getUserAgent() );
				// Example: with 4096 bytes already held, the header is "bytes=4096-".
				if (downloadSize > 0)
					get.addHeader("Range", "bytes=" + downloadSize + "-");

				if (get != null) {
					HttpResponse resp = client.execute(get);// 发送请求
					// A 200 carries the full body, so earlier partial data is discarded and
					// writing restarts at zero.
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 服务器返回完整内容，清空已下载的临时数据
						os.setLength(0);
						is = resp.getEntity().getContent();
						byte[] data = new byte[1024];
						int realSize = 0;

						long downloadedSize = 0;
						int recvCount = 0;

						MessageDigest digestMD5 = null;
						try {
							digestMD5 = MessageDigest.getInstance("MD5");
							digestMD5.reset();
						} catch (NoSuchAlgorithmException e) {
							WxLog.w(TAG, "NoSuchAlgorithmException", e);
							WxLog.w(TAG, e);
						}

						while ((realSize = is.read(data)) != -1) {
							// 检查是否被停止，停止则不再继续
							if (isCanceled())
								break;
							os.write(data, 0, realSize);
							downloadedSize += realSize;
							recvCount++;
							digestMD5.update(data, 0, realSize);
							// Reports about every 50 reads of up to 1024 bytes each.
							if (recvCount % 50 == 0) {
								downloadPublishProgress(downloadedSize);
							}
						}

						// A cancelled download keeps its partial temp file, so a later request can
						// resume from it.
						if (isCanceled())
							return false;

						// 正常完成
						String retMD5 = WXUtil.toHexString(digestMD5.digest());
						finishDownload(retMD5);
						if (os != null) {
							os.close();// 文件写入完成，关闭输出流
						}
					} else if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {

						is = resp.getEntity().getContent();
						byte[] data = new byte[1024];
						int realSize = 0;

						int recvCount = 0;

						MessageDigest digestMD5 = null;
						try {
							digestMD5 = MessageDigest.getInstance("MD5");
							digestMD5.reset();
						} catch (NoSuchAlgorithmException e) {
							WxLog.w(TAG, "NoSuchAlgorithmException", e);
							WxLog.w(TAG, e);
						}

						// 首先更新下之前下载过的部分数据
						FileInputStream inputTemFile = new FileInputStream(
								UpdateUitls.getApkDir() + File.separator
										+ tempFileName);
						// On a 206 the digest must cover the bytes already on disk, so the temp
						// file is hashed before new data is appended.
						while ((realSize = inputTemFile.read(data)) != -1) {
							digestMD5.update(data, 0, realSize);
						}
						if (inputTemFile != null) {
							inputTemFile.close();
						}

						while ((realSize = is.read(data)) != -1) {
							// 检查是否被停止，停止则不再继续
							if (isCanceled())
								break;
							os.write(data, 0, realSize);
							// Counting continues from the resume offset, so the percentage
							// reflects the whole file.
							downloadSize += realSize;
							recvCount++;
							digestMD5.update(data, 0, realSize);
							if (recvCount % 50 == 0) {
								downloadPublishProgress(downloadSize);
							}
						}

						if (isCanceled())
							return false;

						// 正常完成
						String retMD5 = WXUtil.toHexString(digestMD5.digest());
						finishDownload(retMD5);
						if (os != null) {
							os.close();// 文件写入完成，关闭输出流
						}
					} else if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
						// 无效的请求字节
						File file = new File(UpdateUitls.getApkDir(),
								tempFileName);
						// A 416 means the saved offset is not valid for the server's content;
						// deleting the temp file makes the next attempt start from zero.
						if (file.exists()) {
							file.delete();
						};
						return false;
					} else {
						// Any other status is logged and treated as a failed download, without a
						// failure notification.
						WxLog.w(TAG,
								"response.getStatusLine().getStatusCode() + "
										+ resp.getStatusLine().getStatusCode()
										+ "URL:" + URL);
						return false;
					}
				} else
					return false;
			} catch (ClientProtocolException e) {
				WxLog.w(TAG, e);
				WxLog.i(TAG, "ClientProtocolException");
				downloadFailNotify();
				return false;
			} catch (IOException e) {
				WxLog.w(TAG, e);
				WxLog.i(TAG, "IOException");
				downloadFailNotify();
				return false;
			} catch (Exception e) {
				// 其他异常
				WxLog.w(TAG, "Exception", e);
				WxLog.w(TAG, e);
				downloadFailNotify();
				return false;
			} catch (OutOfMemoryError e) {
				// 内存不足
				WxLog.e(TAG, "OutOfMemoryError", e);
				WxLog.w(TAG, e);
				return false;
			} finally {
				// Runs on every exit, including the early returns, closing both streams and
				// shutting down the connection manager.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						WxLog.w(TAG, e);
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						WxLog.w(TAG, e);
					}
				}
				if (client != null) {
					client.getConnectionManager().shutdown();// 释放连接资源

				}
			}
		} else
			return false;
		// Reached after a 200 or 206 body completes; doInBackground ignores this value and checks
		// for the file instead.
		return true;
	}

}
