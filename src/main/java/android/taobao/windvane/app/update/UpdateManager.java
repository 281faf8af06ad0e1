/*
 * Asks a server API whether a newer version of a web app exists and, depending on the caller's
 * choice, either reports it or downloads and installs the new package. checkUpdate starts a
 * ConfigDownloader thread with token 6. Its callback parses the reply and, if the offered version
 * is newer than the installed one, posts a message to a main-looper Handler. handleMessage then
 * either calls the UpdateListener or calls update, which starts a second download with token 7.
 * That download's callback writes the zip to the cache directory and installs it. The app,
 * listener and onlyCheck fields are shared across these steps.
 */
package android.taobao.windvane.app.update;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.windvane.app.AppContainer;
import android.taobao.windvane.app.ContainerManager;
import android.taobao.windvane.app.WebAppInfo;
import com.alibaba.mobileim.xblink.connect.WebListener;
import com.alibaba.mobileim.xblink.connect.api.ApiResponse;
import android.taobao.windvane.connect.mtop.TaoApiRequest;
import android.taobao.windvane.file.FileManager;
import com.alibaba.mobileim.xblink.util.CommonUtils;
import com.alibaba.mobileim.xblink.util.TaoLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新相关的管理类
 */
public class UpdateManager implements Handler.Callback, WebListener {

	private static final String TAG = "UpdateManager";
	
	/**
	 * Holds the application context taken from whatever context is passed in; it supplies the
	 * cache directory for downloaded packages and the context for parsed AppContainer objects.
	 */
	private Application mContext;
	private static final int WHAT_CALL_LISTENER = 1;
	private static final int WHAT_DO_UPDAYE = 2;
	private Handler mHandler;
	private WebAppInfo app;
	private UpdateListener mListener;
	private boolean onlyCheck;
	

	public UpdateManager(Context context) {
		this.mContext = (Application) context.getApplicationContext();
		// Bound to the main looper, so handleMessage, and with it the UpdateListener call and the
		// start of the package download, runs on the UI thread even though callback runs on a
		// download thread.
		mHandler = new Handler(Looper.getMainLooper(), this);
	}
	

	public void checkUpdate(WebAppInfo app, boolean onlyCheck, UpdateListener listener) {
		if (app == null) {
			return;
		}
		// These fields are read later by callback and handleMessage on other threads, so each
		// reply is handled with whatever values the most recent call stored.
		this.app = app;
		this.mListener = listener;
		this.onlyCheck = onlyCheck;
		TaoApiRequest tschkUp = new TaoApiRequest();
		tschkUp.addParams("api", "mtop.taobao.windvane.nativeapp");
		tschkUp.addParams("v", "1.0");

		tschkUp.addDataParam("appName", app.getName());
		tschkUp.addDataParam("seqId", app.getSeqId() + "");
		tschkUp.addDataParam("version", app.getVersion());
		tschkUp.addDataParam("osv", app.getOsv());
		tschkUp.addDataParam("p", "android");

		String checkUpdateUrl = tschkUp.genRequestUrl();
		if (TaoLog.getLogStatus()) {
			TaoLog.d(TAG, "checkUpdate: checkUpdateUrl=" + checkUpdateUrl);
		}
		Thread updateChecker = new Thread(new ConfigDownloader(checkUpdateUrl, this, 6));//6: update check
		updateChecker.start();
	}

	public void update(String updateUrl) {
		if (TaoLog.getLogStatus()) {
			TaoLog.d(TAG, "update: updateUrl=" + updateUrl);
		}
		Thread updateChecker = new Thread(new ConfigDownloader(updateUrl, this, 7));
		updateChecker.start();
	}

	// /////////////以下为ConfigDownloader中的WebListener回调
	/**
	 * 更新相关url访问的回调，callback运行在 未切换到UI的线程
	 */
	@Override
	public void callback(byte[] data, Map<String, String> header_fields, int token) {
		// A failed download arrives as null data, so both the check and the install stop here with
		// only a warning logged.
		if (data == null || data.length == 0) {
			TaoLog.w(TAG, "callback: update fail data is null. ");
			return;
		}
		if (token == 6) {// check update 的回调
			String response = null;
			try {
				response = new String(data, "utf-8");
				if (TaoLog.getLogStatus())
					TaoLog.d(TAG, "callback: update check. content=" + response + ";token=" + token);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If UTF-8 decoding failed, response is still null and parse returns null, so no
			// update is reported.
			WebAppInfo appInfo = null;
			try {
				appInfo = parse(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (appInfo != null) {// 有更新
				// The installed copy is looked up by the host the server returned, not by the app
				// passed to checkUpdate.
				AppContainer oldContainer = (AppContainer) ContainerManager.getInstance().getApps().get(appInfo.getHost());
				// An update is acted on when no app with that host is installed, or when comparing
				// the installed version with the offered one gives a negative result; otherwise
				// nothing is posted and the listener is not called.
				if (oldContainer == null || CommonUtils.compareVer(oldContainer.getVersion(), appInfo.getVersion()) < 0) {// 可更新
					Message msg = Message.obtain();
					if(onlyCheck){
						msg.what = WHAT_CALL_LISTENER;
						msg.obj = appInfo;
					}else{
						msg.what = WHAT_DO_UPDAYE;
						msg.obj = appInfo.getDownloadUrl();
					}
					mHandler.sendMessage(msg);
				}
			}
		} else if (token == 7) {// update 的回调
			if (TaoLog.getLogStatus())
				TaoLog.d(TAG, "callback: update do. token=" + token);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			// The temporary zip is named by the current time in milliseconds under the app cache
			// directory, e.g. <cacheDir>/<millis>.zip, and is deleted right after install returns.
			File file = new File(mContext.getCacheDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".zip");
			FileManager.copyFile(bis, file);
			//installed
			ContainerManager.getInstance().install(file, 1);
			file.delete();
		}
	}

	/**
	 * Returns null when the response is null, the API result is not successful or the data has no
	 * name key. Once name is present, seqId, name, version, host, osv and downloadurl must all
	 * exist or org.json throws JSONException, which callback catches and treats as no update; time
	 * alone is optional and becomes an empty string when absent.
	 */
	private AppContainer parse(String response) throws JSONException {
		AppContainer container = null;
		if (response != null) {
			ApiResponse ar = new ApiResponse();
			boolean success = ar.parseResult(response).success;
			if (success) {
				JSONObject json = ar.data;
				if (json.has("name")) {
					container = new AppContainer(mContext);
					container.setSeqId(json.getInt("seqId"));
					container.setName(json.getString("name"));
					container.setVersion(json.getString("version"));
					container.setHost(json.getString("host"));
					container.setOsv(json.getString("osv"));
					container.setDownloadUrl(json.getString("downloadurl"));
					container.setTime(json.optString("time"));
				}
			}
		}
		return container;
	}


	@Override
	public boolean handleMessage(Message msg) {
		// Returns true only for the two message types posted by callback; any other what value is
		// left unhandled.
		boolean result = false;
		switch (msg.what) {
		case WHAT_CALL_LISTENER : //检查完成回调listener
			if(mListener != null){
				// The listener receives the app originally passed to checkUpdate and the newly
				// parsed info.
				mListener.onUpdate(app, (WebAppInfo)msg.obj);
			}
			result = true;
			break;
		case WHAT_DO_UPDAYE :
			String url = (String)msg.obj;
			// Runs on the main thread but only starts a download thread, so the download itself
			// happens off the UI thread.
			update(url);
			result = true;
			break;
		}
		return result;
	}
}
