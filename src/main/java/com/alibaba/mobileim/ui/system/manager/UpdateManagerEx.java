/*
 * Runs the in-app upgrade flow: it checks for a newer version, shows the query, update and install
 * dialogs one at a time, downloads the APK through AsyncDownloadInstallFileTask and, once the MD5
 * matches, renames the temp file to Wangxin.apk and offers to install it. The optional target path
 * runs updateClient → onCanUpdate → getUpdateDlg → doUpdate → onFinishUpdate and reports progress
 * in a notification. The forced path runs forceUpdateClient → getForceUpdateDlg →
 * asyncGetConfigForForceUpdate → doForceUpdate → onFinishForceUpdate and reports progress in the
 * dialog's own progress bar. Both paths share isDownloading, downloadTask, currDlg and the
 * "downloadVer" preference, which records the version the saved Wangxin.apk belongs to.
 */
package com.alibaba.mobileim.ui.system.manager;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.UpdateProgressBar;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.setting.SettingActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;

/**
 * 升级包管理类，负责显示升级弹窗、下载进度等相关逻辑
 */
public class UpdateManagerEx implements FinishUpdateListener {

	private static final String TAG = "UpdateManagerEx";

	/**
	 * 单例
	 */
	private static UpdateManagerEx mInstance;

	/**
	 * 异步下载任务
	 */
	private AsyncDownloadInstallFileTask downloadTask;

	/**
	 * 普通升级数据
	 */
	private NormalUpdateConfig normalConf;
	/**
	 * 指定版本升级数据
	 */
	private TargetUpdateConfig targetConf;
	/**
	 * updateNotification
	 */
	private NotificationCompat.Builder updateNotification;
	/**
	 * updateNotificationManager
	 */
	private NotificationManager updateNotificationManager;
	/**
	 * updatePendingIntent
	 */
	private PendingIntent updatePendingIntent;

	/**
	 * IMChannel context
	 */
	private Context applicationContext;

	/**
	 * handler
	 */
	private Handler handler = new Handler();

	/**
	 * 是否正在下载升级包
	 */
	private boolean isDownloading = false;
	/**
	 * 当前activity
	 */
	private WeakReference<Activity> mActivity;

	/**
	 * 当前正显示的对话框
	 */
	private CoAlertDialog currDlg;

	/**
	 * 强制升级对话框views
	 */
	private ForceUpdateDlgViews currForceViews;

	/**
	 * 对外单例静态方法。
	 * 
	 * @return
	 */
	public static UpdateManagerEx getInstance() {
		// Built lazily from the application returned by IMChannel, so the instance keeps the
		// application context rather than an activity; its Handler binds to the looper of the
		// thread that makes the first call.
		if (mInstance == null) {
			mInstance = new UpdateManagerEx(IMChannel.getApplication());
		}
		return mInstance;
	}
	
	/**
	 * After this, the next getInstance builds a fresh instance, which runs necessaryInit again and
	 * starts with no configs, no task and isDownloading false.
	 */
	public static void destroy(){
		mInstance=null;
	}

	/**
	 * 私有构造函数
	 * @param ctx
	 */
	private UpdateManagerEx(Context ctx) {
		applicationContext = ctx;
		updateNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new NotificationCompat.Builder(ctx);
		// The notification tap reopens MainTabActivity with CLEAR_TOP, so it returns to an
		// existing main tab rather than stacking a new one; the same builder and pending intent
		// are reused for every target download.
		Intent updateintent = new Intent(ctx, MainTabActivity.class);
		updateintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		updatePendingIntent = PendingIntent.getActivity(ctx, 0, updateintent, 0);
		necessaryInit();
	}

	/**
	 * 初始化操作
	 */
	private void necessaryInit() {
		String currVer = UpdateUitls.getVerName(applicationContext);
		String downloadVer = PrefsTools.getStringPrefs(applicationContext, "downloadVer", "0");
		// If the recorded downloaded version equals the running one, the saved APK is the version
		// already installed. Example: running 5.2.0 with downloadVer 5.2.0 deletes Wangxin.apk and
		// resets the preference to "0", so hasInstallFileForNormal cannot report it as ready to
		// install.
		if (TextUtils.equals(currVer, downloadVer)) {
			File file = new File(UpdateUitls.getApkDir(), "Wangxin.apk");
			if (file != null && file.exists()) {
				file.delete();
			}
			//重置版本信息。 目的在于即使 获取的新版本号/Md5跟原先一样， 也需要重新下载，确保下载文件完整。
			PrefsTools.setStringPrefs(applicationContext, "downloadVer", "0");
		}

	}

	/**
	 * Keeps at most one dialog on screen; a null argument only closes the previous dialog, which
	 * is how getUpdateDlg returning null for a finished activity is handled.
	 */
	private void showThisDialog(CoAlertDialog dlg) {
		//先隐藏上一个
		if (currDlg != null && currDlg.isShowing()) {
			// A failing dismiss is logged and ignored, so the new dialog is still shown.
			try {
				currDlg.dismiss();
			} catch (Exception e) {
				WxLog.e(TAG, "showThisDialog: ");
			}
		}
		currDlg = null;
		//显示当前
		if (dlg == null) {
			return;
		}
		currDlg = dlg;
		currDlg.show();
	}

	/**
	 * currDlg is not cleared here; showThisDialog later checks isShowing before dismissing, so the
	 * stale reference causes no second dismiss.
	 */
	private void hideDialog() {
		if (currDlg != null) {
			currDlg.dismiss();
		}
	}

	/**
	 * 
	 * @param activity
	 */
	private void showTargetUpdateDlg(final Activity activity) {
		// Posted to the handler so the dialog is built on the handler's thread; the activity is
		// checked again inside the runnable because it may have finished between the post and the
		// run.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (activity == null || activity.isFinishing()) {
					return;
				}

				UpdateDlgParameter param = new UpdateDlgParameter();
				// targetConf is read without a null check, so this relies on onCanUpdate having
				// set it before posting.
				param.fileSize = targetConf.getFileSize();
				param.desc = targetConf.getNewVerInfo();
				param.newVerName = targetConf.getVerName();
				CoAlertDialog dialog = getUpdateDlg(activity, param);
				showThisDialog(dialog);
			}
		});
	}

	/**
	 * 
	 * @param activity
	 */
	private void showQueryUpdateDlg(final Activity activity) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				CoAlertDialog dialog = getQueryUpdateDlg(activity);
				showThisDialog(dialog);
			}
		});
	}

	/**
	 * 
	 * @param activity
	 */
	private void showInstallDlg(final Activity activity) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				CoAlertDialog dialog = getInstalllDlg(activity);
				showThisDialog(dialog);
			}
		});
	}

	/**
	 * 暴露给外部，弹出强制升级对话框
	 */
	public void forceUpdateClient(final Activity activity) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				// Recorded so that doInstall can start the installer from this activity later.
				mActivity = new WeakReference<Activity>(activity);
				final CoAlertDialog dialog = getForceUpdateDlg(activity);
				showThisDialog(dialog);
			}
		});
	}

	/**
	 * 外部提供的接口函数
	 * 
	 * @param activity
	 * @param bySystem
	 *            是 表示 系统自动升级
	 *            否 表示 用户手动刷新
	 */
	public void updateClient(final Activity activity, final boolean bySystem) {

		// A null or finishing activity ends the call before anything is recorded or queried.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// getPossibleTargetVersion returns whether a query is now in flight; its listener
		// callbacks may arrive on another thread, so each one re-posts its work to the handler
		// before touching targetConf or dialogs.
		mActivity = new WeakReference<Activity>(activity);

		//正在下载，用户手动点击更新
		if (!bySystem && isDownloading) {
			// A manual check during a download only shows a toast and starts no new query; a check
			// made by the system is not stopped here.
			NotificationUtils
					.showToast(
							applicationContext.getResources().getString(R.string.setting_update_hint),
							applicationContext);
			return;
		}

		//优先查询是否有指定版本更新
		boolean isQuerying = CommonJsonInterpretUtil.getPossibleTargetVersion(applicationContext,
				bySystem, new TargetVersionInterpret.OnTargetVerUpdateListener() {

					@Override
					public void onCanUpdate(final TargetUpdateConfig config) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								//设置targetConf存储targetConf信息
								targetConf = config;
								// targetConf is set just before this because
								// hasInstallFileForTarget and the update dialog both read it; a
								// matching saved APK skips the download and goes straight to the
								// install dialog.
								if (hasInstallFileForTarget()) {
									showInstallDlg(activity);
								} else {
									showTargetUpdateDlg(activity);
								}
								String apkName = config.getVerName();
								//从版本名中截取最新的版本号
								if (!TextUtils.isEmpty(apkName)) {
									// Keeps the part before the first underscore as the latest
									// version: "5.3.0_1234" stores "5.3.0", and a name without an
									// underscore is stored whole.
									int index = apkName.indexOf('_');
									String latestVer = index >= 0 ? apkName.substring(0, index) : apkName;
									if (!TextUtils.isEmpty(latestVer)) {
										PrefsTools.setStringPrefs(SysUtil.sApp,
												"app_latest_ver", latestVer);
									}
								}
								// Stores the check time and a positive result, which other screens
								// read as the recent-check flag.
								PrefsTools.setLongPrefs(
										applicationContext,
										PrefsTools.LAST_CHECK_NEW_VERSION_QUERYTIME,
										System.currentTimeMillis());
								PrefsTools.setBooleanPrefs(applicationContext,
										PrefsTools.HAS_NEW_VERSION_WITHIN_24H, true);
							}
						});

					}

					@Override
					public void onCanNotUpdate(final String content) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Clearing targetConf makes hasTargetUpdate, and so checkUpdate,
								// return false; hideDialog closes the query dialog if one is open.
								targetConf = null;
								hideDialog();

								if (!bySystem) {
									NotificationUtils.showToast(content, applicationContext);
								}
								PrefsTools.setLongPrefs(applicationContext,
										PrefsTools.LAST_CHECK_NEW_VERSION_QUERYTIME,
										System.currentTimeMillis());
								PrefsTools
										.setBooleanPrefs(
												applicationContext,
												PrefsTools.HAS_NEW_VERSION_WITHIN_24H,
												false);
							}
						});

					}
				});

		// The query dialog is shown only for manual checks; showThisDialog later replaces it with
		// the update or install dialog, or onCanNotUpdate hides it.
		if (isQuerying) {
			//用户手动检查时显示正在查询更新的对话框
			if (!bySystem) {
				showQueryUpdateDlg(activity);
			}
		}
	}

	/**
	 * 
	 * 事先查询准备好配置的升级对话框 
	 * 
	 * @param activity
	 * @return
	 */
	private CoAlertDialog getUpdateDlg(final Activity activity, UpdateDlgParameter param) {
		// Returns null for a gone activity, which showThisDialog treats as "close the previous
		// dialog only".
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		View updateDetail = View.inflate(activity, R.layout.setting_update_dialog, null);
		fillUpdateContent(updateDetail, param);
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(activity);
		builder.setTitle(applicationContext.getResources().getString(R.string.find_new_version));
		builder.setView(updateDetail);
		// The positive button starts the download through doUpdate before closing the dialog.
		builder.setPositiveButton(R.string.setting_download_install, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TBS.Adv.ctrlClicked("WangXin_AboutWx", CT.Button, "UpYes");
				doUpdate(activity);
				dialog.dismiss();
			}
		});

		// Cancel and back are allowed unless a target update marked as forced is present; in that
		// case the download button is the only way out of the dialog.
		if (!hasTargetUpdate() || !targetConf.isForceUpdate()) {
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TBS.Adv.ctrlClicked("WangXin_AboutWx", CT.Button, "UpNo");
					if (dialog != null) {

						// A decline is reported only when a target config exists.
						if (hasTargetUpdate()) {
							CommonJsonInterpretUtil.reportUserChoice(applicationContext, false, null);
						}
						dialog.dismiss();
					}
				}
			});
		} else {
			builder.setCancelable(false);
		}
		// Outside touches never close this dialog, whether or not it is cancelable.
		CoAlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(false);
		return dlg;
	}

	/**
	 * 获取安装对话框
	 * @param activity
	 * @return
	 */
	private CoAlertDialog getInstalllDlg(final Activity activity) {
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(activity);
		builder.setMessage(applicationContext.getResources().getString(R.string.has_newest_installl_file))
				.setCancelable(true)
				.setTitle(R.string.setting_hint)
				.setPositiveButton(R.string.setting_install, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {

						// Removes the progress notification before handing the APK to the
						// installer.
						updateNotificationManager.cancel(R.id.setting_update_progress);
						doInstall();
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.setting_next, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
					}
				});
		CoAlertDialog alert = builder.create();
		return alert;
	}

	/**
	 * 获取检查更新 对话框
	 * @param activity
	 * @return
	 */
	private CoAlertDialog getQueryUpdateDlg(Activity activity) {
		// Only the content text and the download-failure area are hidden; the rest of the layout
		// shows while the query runs. Back cancels the dialog, but an outside touch does not.
		View dlg = View.inflate(activity, R.layout.setting_update_query_dialog, null);
		//文本描述先不可见
		TextView textView = (TextView) dlg.findViewById(R.id.setting_update_content_text);
		textView.setVisibility(View.GONE);
		//先隐藏下载失败消息
		RelativeLayout layout = (RelativeLayout) dlg.findViewById(R.id.setting_update_download_fail_layout);
		layout.setVisibility(View.GONE);
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(activity);
		builder.setView(dlg);
		CoAlertDialog queryDlg = builder.create();
		queryDlg.setCanceledOnTouchOutside(false);
		queryDlg.setCancelable(true);
		return queryDlg;
	}



	/**
	 * 获取强制升级对话框
	 * @param activity
	 * @return
	 */
	private CoAlertDialog getForceUpdateDlg(final Activity activity) {
		// The progress area stays hidden until doForceUpdate reveals it. These views are kept in
		// currForceViews so that the download callbacks can update this dialog.
		View dlg = View.inflate(activity, R.layout.setting_force_update_dialog, null);
		currForceViews = new ForceUpdateDlgViews();
		RelativeLayout downloadLayout = (RelativeLayout) dlg.findViewById(R.id.setting_update_progress_layout);
		downloadLayout.setVisibility(View.GONE);
		Button btn = (Button) dlg.findViewById(R.id.setting_update_button);
		UpdateProgressBar mProgressBar = (UpdateProgressBar) dlg.findViewById(R.id.setting_update_install_progress);
		currForceViews.button = btn;
		currForceViews.processLayout = downloadLayout;
		currForceViews.progressBar = mProgressBar;
		// The activity stored as the button tag is the fallback doInstall uses when the weak
		// mActivity reference has been cleared.
		currForceViews.button.setTag(activity);
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(activity);
		builder.setView(dlg);
		CoAlertDialog forceUpdateDlg = builder.create();
		forceUpdateDlg.setTitle(R.string.important_upgrade);
		forceUpdateDlg.setIcon(R.drawable.icon);
		forceUpdateDlg.setCanceledOnTouchOutside(false);
		forceUpdateDlg.setCancelable(false);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the account's newest version is missing or equals the running version, the
				// dialog just closes.
				boolean canForceUpdate = canForceUpdate();
				if (!canForceUpdate) {
					hideDialog();
					return;
				}
				// A Wangxin.apk already recorded for the newest version goes straight to the
				// install dialog instead of fetching the config again.
				if (!hasInstallFileForNormal()) {
					TBS.Adv.ctrlClicked("强制升级弹窗", CT.Button, "强制升级按钮点击");
					// 异步获取升级配置
					asyncGetConfigForForceUpdate();

				} else {
					showInstallDlg(activity);
				}
			}
		});
		return forceUpdateDlg;
	}


	/**
	 * 进行下载升级包的方法调用
	 * @param activity
	 */
	private void doUpdate(Activity activity) {
		// Stops with a toast when UpdateUitls reports that the update file cannot be stored.
		if (!UpdateUitls.canStoreUpdateFile()) {
			Toast.makeText(applicationContext, R.string.storage_not_enough, Toast.LENGTH_SHORT).show();
			return;
		}

		// Any existing task that is not yet cancelled, or that is still downloading, is cancelled
		// first, so only one task writes the APK at a time.
		boolean needDel = false;
		if (downloadTask != null && !downloadTask.isCanceled()) {
			needDel = true;
		} else if (downloadTask != null && isDownloading) {
			needDel = true;
		}
		if (needDel) { //先clear
			downloadTask.setCanceled(true);
		}
		// Without a target config nothing is downloaded here; only the earlier cancellation takes
		// effect.
		if (hasTargetUpdate()) {
			String downloadUrl = targetConf.getApkUrl();
			long size = targetConf.getFileSize();
			String md5 = targetConf.getFileMD5();
			CommonJsonInterpretUtil.reportUserChoice(applicationContext, true, null);
			// Deletes every file in the APK directory except the temp file named for this URL,
			// which also removes an older Wangxin.apk.
			clearTempFiles(UpdateUitls.getApkTempFileName(downloadUrl));
			updateNotification.setSmallIcon(R.drawable.notification_bg);
			updateNotification.setTicker("开始下载");
			updateNotification.setContentTitle(applicationContext.getResources().getString(R.string.app_name));
			updateNotification.setContentText("0%");
			updateNotification.setContentIntent(updatePendingIntent);
			updateNotification.setWhen(System.currentTimeMillis());
			updateNotification.setAutoCancel(true);
			updateNotification.setOnlyAlertOnce(true);
			// A determinate bar on a 0–100 scale starting at 0, ongoing until the task changes it.
			updateNotification.setProgress(100, 0, false);
			updateNotification.setOngoing(true);
			updateNotificationManager.notify(R.id.setting_update_progress, updateNotification.build());
			// This constructor gives the task the notification builder and manager for its
			// progress, and this object as the listener whose completion methods are below.
			downloadTask = new AsyncDownloadInstallFileTask(handler, this, updateNotificationManager,
					updateNotification, activity, updatePendingIntent);
			downloadTask.execute(downloadUrl, size, md5);
			isDownloading = true;
		}
	}

	/**
	 * 进行下载升级包的方法调用
	 */
	private void doForceUpdate() {
		// Relies on normalConf having been filled by getNormalUpdateConfig, which
		// asyncGetConfigForForceUpdate does before posting here.
		if (!UpdateUitls.canStoreUpdateFile()) {
			Toast.makeText(applicationContext, R.string.storage_not_enough, Toast.LENGTH_SHORT).show();
			return;
		}

		clearTempFiles(UpdateUitls.getApkTempFileName(normalConf.getDownloadUrl()));
		boolean needDel = false;
		if (downloadTask != null && !downloadTask.isCanceled()) {
			needDel = true;
		} else if (downloadTask != null && isDownloading) {
			needDel = true;
		}
		if (needDel) { //先clear
			downloadTask.setCanceled(true);
		}

		// Resetting downloadVer keeps hasInstallFileForNormal false until onFinishForceUpdate
		// records the new version.
		PrefsTools.setStringPrefs(applicationContext, "downloadVer", "0");
		// This constructor sends progress to the dialog's progress bar instead of a notification.
		downloadTask = new AsyncDownloadInstallFileTask(handler, currForceViews.progressBar, this, applicationContext);
		downloadTask.execute(normalConf.getDownloadUrl(), normalConf.getFileSize(), normalConf.getMd5());
		isDownloading = true;

		// Shows the progress area and greys out the button so that it cannot start a second
		// download; onFinishForceUpdate or onForceUpdateFailed make it usable again.
		if (currForceViews.processLayout != null) {
			currForceViews.processLayout.setVisibility(View.VISIBLE);
		}

		if (currForceViews.button != null) {
			currForceViews.button.setBackgroundResource(R.drawable.button_invalid);
			currForceViews.button.setClickable(false);
			currForceViews.button.setTextColor(applicationContext.getResources().getColor(
					R.color.one_secondary_text_black_color));
		}
	}

	/**
	 * 进行安装Apk文件
	 */
	private void doInstall() {

		// ACTION_VIEW with the package-archive MIME type opens the system installer on
		// Wangxin.apk.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(UpdateUitls.getApkDir(), "Wangxin.apk")),
				"application/vnd.android.package-archive");
		// mActivity is set by updateClient or forceUpdateClient; if its activity was collected,
		// the activity stored in the force dialog button's tag is used instead.
		Activity currActivity = mActivity.get();
		if (currActivity != null) {
			currActivity.startActivity(intent);
		} else if (currForceViews.button != null) {
			Activity activity = (Activity) currForceViews.button.getTag();
			if (activity != null) {
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * 对于强制更新的普通升级进行异步调用。
	 */
	private void asyncGetConfigForForceUpdate() {
		// Runs only when an account exists; the network fetch runs on the pool thread and every UI
		// step is posted back to the handler.
		final IWangXinAccount account = WangXinApi.getInstance().getAccount();
		if (account != null) {
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

				@Override
				public void run() {
					// A false result has already shown a toast when no data came back; a parse
					// failure ends here silently.
					boolean suc = getNormalUpdateConfig(account.getNewestUrl());
					if (suc) {
						// When the fetched config names the running version, the user sees the
						// "already newest" toast instead of a download.
						boolean isNewVersion = !TextUtils.equals(UpdateUitls.getVerName(applicationContext),
								normalConf.getVersionName());
						if (isNewVersion) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									doForceUpdate();
								}
							});
						} else {
							handler.post(new Runnable() {

								@Override
								public void run() {
									NotificationUtils.showToast(applicationContext.getResources().getString(
											R.string.setting_version_new_text), applicationContext);
								}
							});
						}
					}
				}

			});

		}
	}

	/**
	 * 从服务器获取普通版本的升级配置文件。
	 * 
	 * @param url
	 * @return
	 */
	private boolean getNormalUpdateConfig(String url) {
		// A blocking HTTP request, so callers must be off the main thread, as
		// asyncGetConfigForForceUpdate is.
		byte[] contentBytes = HttpChannel.getInstance().syncRequestResource(url);
		String content = "";
		if (contentBytes == null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					NotificationUtils.showToast(applicationContext.getResources().getString(R.string.net_null),
							applicationContext);
				}
			});
			return false;
		} else {
			try {
				content = new String(contentBytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return false;
			}
			// normalConf is reused across calls, and the result is whatever parseConfigFromContent
			// reports.
			if (normalConf == null) {
				normalConf = new NormalUpdateConfig();
			}
			boolean res = normalConf.parseConfigFromContent(content);
			return res;
		}
	}

	/**
	 * 判断当前是否能进行强制更新
	 * 
	 * @return
	 */
	private boolean canForceUpdate() {
		// True only when an account exists, both versions are non-null and they differ: "5.2.0"
		// against "5.3.0" gives true, and equal strings give false.
		boolean flag = false;
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		if (account != null) {
			String cur_ver = UpdateUitls.getVerName(applicationContext);
			String newestVer = account.getNewestVersion();

			if (cur_ver != null && newestVer != null && !TextUtils.equals(cur_ver, newestVer)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 是否已经下载过新版本了，如果已经下载过了就不需要再次下载。
	 * @return
	 */
	private boolean hasInstallFileForNormal() {
		// The file alone is not enough: downloadVer must also equal the account's newest version,
		// which doForceUpdate resets to "0" for the length of a download.
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		boolean flag = false;
		if (account != null) {
			File file = new File(UpdateUitls.getApkDir(), "Wangxin.apk");
			if (file.exists()) {
				String ver = PrefsTools.getStringPrefs(applicationContext, "downloadVer", "0");
				flag = TextUtils.equals(ver, account.getNewestVersion());
			}
		}
		return flag;
	}

	/**
	 * 已下载的安装包是否与指定版本的MD5一致
	 * @return
	 */
	private boolean hasInstallFileForTarget() {
		boolean flag = false;
		if (hasTargetUpdate()) {
			String recommendFileMD5 = UpdateUitls.getFileMD5(UpdateUitls.getApkDir(), "Wangxin.apk");
			// An empty computed MD5 never counts as a match, even when the config's MD5 is empty
			// too.
			if (!TextUtils.isEmpty(recommendFileMD5) && TextUtils.equals(targetConf.getFileMD5(), recommendFileMD5)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 
	 * @param updateDetail
	 * @param param
	 */
	private void fillUpdateContent(View updateDetail, UpdateDlgParameter param) {
		if (updateDetail != null) {
			TextView message = (TextView) updateDetail.findViewById(R.id.setting_update_new_content);
			TextView pathSize = (TextView) updateDetail.findViewById(R.id.setting_update_patchSize);
			TextView textDate = (TextView) updateDetail.findViewById(R.id.setting_update_time);
			TextView textVersion = (TextView) updateDetail.findViewById(R.id.setting_update_version_content);
			message.setMovementMethod(new ScrollingMovementMethod());
			message.setText(param.desc);
			// The size is shown in MB with one or two decimals in the default locale: 5,242,880
			// bytes gives "5.0MB", and 3,500,000 bytes (3.3378…) gives "3.34MB".
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(1);
			nf.setMaximumFractionDigits(2);
			nf.setMaximumIntegerDigits(10);
			nf.setMinimumIntegerDigits(1);
			pathSize.setText(applicationContext.getResources().getString(R.string.setting_software_size)
					+ nf.format(param.fileSize * 1.0 / (1024 * 1024)) + "MB");
			if (!TextUtils.isEmpty(param.newVerName)) {
				// Shows the part before the first underscore: "5.3.0_1234" is displayed as
				// "5.3.0".
				String[] str = param.newVerName.split("_");
				if (str != null && str.length > 0) {
					textVersion.setText(str[0]);
				} else {
					textVersion.setText(param.newVerName);
				}
			} else {
				textVersion.setText("");
			}

			textDate.setVisibility(View.GONE);
		}
	}

	/**
	 * 仅在设置页面返回是否存在指定版本更新。
	 * 
	 * @param activity
	 */
	public boolean checkUpdate(Activity activity) {
		if (activity instanceof SettingActivity) {
			return hasTargetUpdate();
		}
		return false;
	}

	/**
	 * 清理除具体文件外的其他文件（含缓存、及apk文件）
	 */
	private void clearTempFiles(String obj) {
		// Does nothing when UpdateUitls reports the SD card is not ready or the directory is
		// missing.
		if (!UpdateUitls.isSDCardReady()) {
			return;
		}
		// Files are kept only when their absolute path equals this built path; any other file in
		// the directory is deleted.
		String pathName = UpdateUitls.getApkDir() + File.separator + obj;
		File dir = new File(UpdateUitls.getApkDir());
		if (dir == null || !dir.exists()) {
			return;
		}
		try {
			// A SecurityException stops the loop and is ignored, so some files may remain.
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					if (!TextUtils.equals(pathName, file.getAbsolutePath())) {
						file.delete();
					}
				}
			}
		} catch (SecurityException e) {
		}
	}

	/**
	 * 检测当前是否存在新版本
	 * @return
	 */
	private boolean hasTargetUpdate() {
		// The presence of targetConf alone means a target update is available; onCanUpdate sets it
		// and onCanNotUpdate clears it.
		if (targetConf != null) {
			return true;
		}
		return false;
	}

	/**
	 * This overload does nothing; the target download's completion is handled by the overload that
	 * also receives a context.
	 */
	@Override
	public void onFinishUpdate(String md5) {
	}

	@Override
	public void onFinishUpdate(String md5, Context context) {
		// With a target config, the expected MD5, version name and URL come from it; without one,
		// they keep their initial values.
		String currentVer = null;
		String md5_new = "";
		String verName = "";
		String downloadUrl = "";
		if (hasTargetUpdate()) {
			md5_new = targetConf.getFileMD5();
			verName = targetConf.getVerName();
			downloadUrl = targetConf.getApkUrl();
		}

		if (TextUtils.equals(md5, md5_new)) {
			//文件完整
			//将临时文件重命名为安装包
			File file_new = new File(UpdateUitls.getApkDir(), "Wangxin.apk");
			File file_old = new File(UpdateUitls.getApkDir(), UpdateUitls.getApkTempFileName(downloadUrl));
			boolean flag = false;
			// With the SD card ready, a plain rename is used; otherwise UpdateUitls.renameApkFile
			// is used and the temp file is deleted either way. The version is recorded in
			// downloadVer only when the rename succeeds.
			if (UpdateUitls.isSDCardReady()) {
				flag = file_old.renameTo(file_new);
				if (flag) {
					currentVer = verName;
					PrefsTools.setStringPrefs(applicationContext, "downloadVer", currentVer);
				}
			} else {
				if (file_old.exists()) {
					//重命名临时文件
					flag = UpdateUitls.renameApkFile(applicationContext, file_old.getAbsolutePath());
					if (flag) {
						currentVer = verName;
						PrefsTools.setStringPrefs(applicationContext, "downloadVer", currentVer);
					}
				}
				//删除临时文件
				file_old.delete();
			}
			//提示直接安装这个安装包
			if (flag) {
				// The context is cast to Activity, so this callback must be given an activity.
				showInstallDlg((Activity) context);
			}
		} else {
			// On an MD5 mismatch the temp file is deleted, so the next doUpdate starts from
			// nothing.
			File file_del = new File(UpdateUitls.getApkDir(), UpdateUitls.getApkTempFileName(downloadUrl));
			if (file_del != null && file_del.exists()) {
				file_del.delete();
			}
		}
		// Cleared on every outcome, so a manual check no longer gets the "downloading" toast.
		isDownloading = false;
	}

	@Override
	public void onUpdateFailed() {
		// Only clears the flag; the next doUpdate creates a new task.
		isDownloading = false;
	}

	@Override
	public void onFinishForceUpdate(String md5) {
		// Same MD5 and rename steps as the target path, but against normalConf, with progress
		// shown in the force dialog.
		if (TextUtils.equals(md5, normalConf.getMd5())) {
			//文件完整
			//将临时文件重命名为安装包
			File file_new = new File(UpdateUitls.getApkDir(), "Wangxin.apk");
			File file_old = new File(UpdateUitls.getApkDir(),
					UpdateUitls.getApkTempFileName(normalConf.getDownloadUrl()));
			boolean flag = false;
			if (UpdateUitls.isSDCardReady()) {
				flag = file_old.renameTo(file_new);
			} else {
				flag = UpdateUitls.renameApkFile(applicationContext, file_old.getAbsolutePath());
			}
			// On success the new version is recorded for hasInstallFileForNormal, the bar is
			// filled to 100, and the button turns into an install button.
			if (flag) {
				PrefsTools.setStringPrefs(applicationContext, "downloadVer", normalConf.getVersionName());
				if (currForceViews.progressBar != null) {
					currForceViews.progressBar.setProgress(100);
					currForceViews.progressBar.setText("下载完成");
					currForceViews.progressBar.invalidate();
				}
				if (currForceViews.button != null) {
					currForceViews.button.setText(R.string.setting_install);
					currForceViews.button.setTextColor(Color.WHITE);
					currForceViews.button.setBackgroundResource(R.drawable.btn_blue);
					// setOnClickListener makes the button clickable again and replaces the
					// fetch-and-download listener, so later taps only install.
					currForceViews.button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							doInstall();
						}
					});
				}
			} else {
				// A failed rename takes the same path as a failed download: a toast and a
				// re-enabled button.
				onForceUpdateFailed();
			}
		} else {
			// On an MD5 mismatch the temp file is removed and the button is re-enabled, so a retry
			// fetches the config and downloads again.
			NotificationUtils.showToast(applicationContext.getResources().getString(R.string.setting_download_fail),
					applicationContext);
			File file_del = new File(UpdateUitls.getApkDir(), UpdateUitls.getApkTempFileName(normalConf
					.getDownloadUrl()));
			if (file_del != null && file_del.exists()) {
				file_del.delete();
			}
			if (currForceViews.button != null) {
				currForceViews.button.setClickable(true);
			}
		}
		// Cleared on every outcome of the forced download.
		isDownloading = false;
	}

	@Override
	public void onForceUpdateFailed() {
		// Re-enables the force button so the user can retry, and clears the downloading flag.
		NotificationUtils.showToast(applicationContext.getResources().getString(R.string.setting_download_fail),
				applicationContext);
		//恢复强制升级按钮可点击
		if (currForceViews.button != null) {
			currForceViews.button.setClickable(true);
		}
		isDownloading = false;
	}

	/**
	 * 升级对话框的传参实体类
	 */
	private class UpdateDlgParameter {
		/**
		 * fileSize is in bytes; fillUpdateContent divides it by 1024*1024 to show MB.
		 */
		long fileSize;
		String desc;
		String newVerName;
	};

	/**
	 * 强制升级对话框视图包装类。
	 */
	private class ForceUpdateDlgViews {
		/**
		 * These hold the views of the most recently built force dialog; each getForceUpdateDlg
		 * call replaces them, so the download callbacks update the latest dialog.
		 */
		Button button;
		UpdateProgressBar progressBar;
		RelativeLayout processLayout;
	}

}
