/*
 * Decides at app start whether to open the main tab or go to login, and when a splash banner is
 * due it loads the banner bitmap and delays the main tab. initVersionApp runs on a pool thread: it
 * reads banner settings from the "lightServiceNewFile" preferences, may start a background
 * FutureTask that loads the bitmap, then resolves the saved account under the WangXinApi.obj lock.
 * The chosen next step reaches the handler's thread, where showActivity either runs it at once or
 * delays it. The futureTask and mAccountList fields are written on the pool thread and read by the
 * later handler-run steps.
 */
package com.alibaba.mobileim.ui.login.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.banner.BannerList;
import com.alibaba.mobileim.gingko.model.banner.DataList;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.utility.CommonUtil;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.login.GuideActivity;
import com.alibaba.mobileim.ui.login.GuideConstants;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.taobao.login4android.Login;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class AppInitPresenter {
	/**
	 * Delay in milliseconds before the main tab opens when a banner bitmap was loaded.
	 */
	private static final long ACTIIVTY_SHOW_TIME = 3000;
	private Activity context;
	private static final String TAG = "AppInitPresenter";
	/**
	 * Lets internalStartMainTab accept an account without a token; the constructor sets it false.
	 */
	private boolean isSsoLogin = false;
	/**
	 * The no-argument constructor binds it to the Looper of the thread that builds this presenter,
	 * and every navigation step is posted through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Result of the last getAccounts(1) query; filled by initAppInternal and reused by
	 * internalStartMainTab when not empty.
	 */
	private List<IWangXinAccount> mAccountList;

	public AppInitPresenter(Activity context) {
		this.context = context;
		this.isSsoLogin = false;
	}
	
	/**
	 * Returns immediately, since all work runs on a WXThreadPoolMgr thread. The bundle must be
	 * non-null if the main tab is reached, because internalStartMainTab reads "isShare" from it.
	 */
	public void initVersionApp(final Bundle bundle) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences pref = PrefsTools.getPreferences(IMChannel.getApplication(), "lightServiceNewFile");
		        
				String city = pref.getString("ls_city", "");
				
				final String content = pref.getString("bannerSplashContent", "");
				long tryToShowBannerTime = pref.getLong("lastTryToShowBannerSplashTime", 0);
				
		        long curTime = System.currentTimeMillis();
		        boolean tryToShow = false;
		        
		        // The recorded try time gates the banner. Examples: a stored value of 0 gives
		        // true. A try yesterday at 23:00 with now at 08:00 falls on different days, so
		        // true. A try earlier today gives false, and a try later than now also gives
		        // false.
		        if(tryToShowBannerTime == 0
		        		|| (curTime > tryToShowBannerTime && !CommonUtil.isInSameDay(tryToShowBannerTime, curTime)))
		        	tryToShow = true;
		        	
		        if(!TextUtils.isEmpty(content) && tryToShow){
		        	BannerList bannerList = null;
		        	try{
		        		// A NoSuchMethodError leaves bannerList null, so no banner is loaded;
		        		// other exceptions are not caught here.
		        		bannerList = JSONWrapper.fromJson(content, BannerList.class);
		        	}catch (NoSuchMethodError e) {}
		        	
		        	if(bannerList != null && bannerList.getDataList().size() > 0){
		        		// An empty stored city is replaced by a fixed default name, so only
		        		// entries carrying exactly that city string can match.
		        		if(TextUtils.isEmpty(city))
		        			city = "全国";
		        		DataList today = null;
		        		// Takes the first entry in list order whose city matches and whose window
		        		// contains now, with both bounds inclusive.
		        		for(DataList data : bannerList.getDataList()){
		        			long startTime;
		        			long expiredTime;
		        			try {
		        				// A missing time leaves that side of the window open: a null start
		        				// becomes 0 and a null expiry becomes Long.MAX_VALUE. For example,
		        				// start "1000" with no expiry matches any now ≥ 1000. Entries
		        				// whose times fail to parse are skipped.
		        				startTime = data.getStartTime() != null ? Long.parseLong(data.getStartTime()) : 0;
		        				expiredTime = data.getExpiredTime() != null ? Long.parseLong(data.getExpiredTime()) : Long.MAX_VALUE;
		        			} catch (NumberFormatException e) {
		        				continue;
		        			}
		        			long now = System.currentTimeMillis();
		        			if(TextUtils.equals(data.getCity(), city)
		        					&& now <= expiredTime && now >= startTime){
		        				today = data;
		        				break;
		        			}
		        		}
		        		
		        		//找到今天的图，则下载
		        		final DataList todayData = today;
		        		if(todayData != null){
		        			try{
		        				final String url = todayData.getMainPic();
		        				// The cache file name comes from the MD5 of the URL. A cached file
		        				// is decoded without network access. Otherwise the image is
		        				// downloaded only when the URL is valid and storage is mounted,
		        				// then decoded and written to the cache. The result is null when
		        				// neither path yields data.
		        				futureTask = new FutureTask<Bitmap>(new Callable<Bitmap>() {
									
									@Override
									public Bitmap call() throws Exception {
										Bitmap bitmap = null;
										byte[] buff = null;
										String fileName = WXUtil.getMD5FileName(url);
										if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) 
												&& new File(Constants.imageRootPath, fileName).exists()){
											bitmap = FileTools.decodeBitmap(Constants.imageRootPath+File.separator+fileName);
											buff = null;
										}else if(URLUtil.isValidUrl(url)&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
											buff = HttpChannel.getInstance().downloadFile(null, url, null);
											if (buff != null && buff.length > 0) {
										        bitmap = FileTools.decodeBitmap(buff);
										        FileTools.writeFile(Constants.imageRootPath, fileName, buff);
										    }
										}
										return bitmap;
									}
								});
		        				// Not awaited, so the account lookup below proceeds in parallel
		        				// with the download.
		        				WXThreadPoolMgr.getInstance().doAsyncRun(futureTask);
		        			}catch (Exception e) {
		        				e.printStackTrace();
							}
		        			
		        		}
		        		
		        	}
		        }
		        
				
				// Account resolution holds WangXinApi.obj, so it does not interleave with other
				// code synchronized on that object.
				synchronized (WangXinApi.obj) {
					initAppInternal(bundle);
				}
			}
		}, true);
	}

	private void initAppInternal(final Bundle bundle) {
		WxLog.d(TAG, "initAppInternal: begin");
		// Names failing isSupportP2PImAccount get the prefix before lookup; internalStartMainTab
		// repeats the same rule.
		String accountName = IMPrefsTools.getStringPrefs(context, "account");
		if(!AccountUtils.isSupportP2PImAccount(accountName)){
			accountName = AccountUtils.addCnhHupanPrefix(accountName);
		}
		
		IWangXinAccount mAccount = WangXinApi.getInstance().getAccount(accountName);
		// When the saved name has no account, the first entry returned by getAccounts(1) is looked
		// up by its lid.
		if (mAccount == null) {
			mAccountList = WangXinApi.getInstance().getAccounts(1);
			if(mAccountList != null && mAccountList.size() > 0){
				mAccount = WangXinApi.getInstance().getAccount(mAccountList.get(0).getLid());
				if(mAccount == null){
					WxLog.d(TAG, "initAppInternal, account=null after query db!");
				}
			}
		}
		if(mAccount == null){
			WxLog.d(TAG, "initAppInternal, account=null");
		} else {
			// Token and sid are logged only as empty or "***", never their values.
			WxLog.d(TAG, "initAppInternal, accountName:" + accountName + " initState:" 
					+ mAccount.getInitState() + " lid:" + mAccount.getLid() + " token:"
					+ (TextUtils.isEmpty(mAccount.getToken()) ? "" : "***") + " sid:"
					+ (TextUtils.isEmpty(mAccount.getSid()) ? "" : "***") + " hasLogout:"
					+ PrefsTools.getBooleanPrefs(context, "hasLoginOut"));
		}

		// A non-idle init state opens the main tab. An account with lid, token and sid all set and
		// hasLoginOut false also opens it. Anything else goes to login through showActivity with
		// isMainTab false, which runs it at once.
		if (mAccount != null
				&& mAccount.getInitState() != WXType.WXInitState.idle) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					startMainTab(true, bundle);
				}
			});
		} else if (mAccount != null && !TextUtils.isEmpty(mAccount.getLid())
				&& !TextUtils.isEmpty(mAccount.getToken())
				&& !TextUtils.isEmpty(mAccount.getSid())
				&& !PrefsTools.getBooleanPrefs(context, "hasLoginOut")) {
			WxLog.d(TAG, "initAppInternal: startMainTab");
			// Called on the pool thread; startMainTab only stores the bundle and posts, so the
			// main tab still opens on the handler's thread.
			startMainTab(true, bundle);
		} else {
			WxLog.d(TAG, "SplashActivity start startLogin");
			handler.post(new Runnable() {
				public void run() {
					showActivity(new Runnable() {
						
						@Override
						public void run() {
							startLoginActivity();
						}
					}, bundle, false);
				}
			});
		}
	}
	
	/**
	 * Stays null when no banner is due or no entry matches, and showActivity then runs its task
	 * without delay.
	 */
	private FutureTask<Bitmap > futureTask;
	
	private void showActivity(final Runnable task, final Bundle bundle, final boolean isMainTab){
		
		try {
			// get() is called only once the banner task has ended, so it does not block. Only the
			// main-tab path with a decoded banner records today's try and delays the task by
			// ACTIIVTY_SHOW_TIME; every other case, including a failed or unfinished task, runs it at once.
			if(futureTask != null && futureTask.isDone() && futureTask.get() != null && isMainTab) {
				//设置下次尝试显示banner的时间
				SharedPreferences.Editor editor = PrefsTools.getPreferences(IMChannel.getApplication(), "lightServiceNewFile").edit();
				// Storing this time makes initVersionApp skip the banner on later launches the
				// same day.
				editor.putLong("lastTryToShowBannerSplashTime", System.currentTimeMillis());
				editor.commit();
				
				handler.postDelayed(task, ACTIIVTY_SHOW_TIME);
				
			} else
				task.run();
		} catch (InterruptedException | ExecutionException e) {
			WxLog.w(TAG, e);
			task.run();
		}
		
	}

	private int tryTime;
	private Bundle showMainTabBundle;
	
	private Runnable tryToShowMainTabRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(tryTime < ACTIIVTY_SHOW_TIME
					&& TextUtils.isEmpty(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId())){
				tryTime += 20;
				handler.postDelayed(tryToShowMainTabRunnable, 20);
				return;
			}
			
			showMainTabImpl(showMainTabBundle);
		}
	};

	private void showMainTabImpl(final Bundle bundle) {
		// Passing isMainTab as true allows the banner delay. The splash Activity is finished right
		// after the next Activity is started, even if starting it failed.
		showActivity(new Runnable() {
			
			@Override
			public void run() {
				internalStartMainTab(bundle);
				context.finish();
			}
		}, bundle, true);
	}
	
	private void startMainTab(boolean isFirstStart, final Bundle bundle) {
		showMainTabBundle = bundle;
		
		// Because it always posts, showMainTabImpl runs on the handler's thread whatever thread
		// calls this.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showMainTabImpl(bundle);
			}
		});
	}

	/**
	 * 将原始intent中分享相关的信息复制到新的intent中
	 * @param intent 目标intent
	 * @param sourceIntent 原始intent
	 */
	private void copyInfoFromOriginalIntent(Intent intent,
			Intent sourceIntent) {
		String action = sourceIntent.getAction();
		String mimeType = sourceIntent.getType();
		
		if (Intent.ACTION_SEND.equals(action) && mimeType != null) {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(mimeType);
            if ("text/plain".equals(mimeType)) {
            	intent.putExtra(Intent.EXTRA_TEXT, sourceIntent.getStringExtra(Intent.EXTRA_TEXT));
            } else if (mimeType.startsWith("image/")) {
            	intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) sourceIntent.getParcelableExtra(Intent.EXTRA_STREAM));
            }
        }
	}
	
	private void internalStartMainTab(final Bundle bundle) {
		WxLog.d(TAG, "SplashActivity start startMainTab");
		// Resolves the account again at navigation time with the same prefix rule and
		// first-account fallback; mAccountList is queried again only when it is null or empty.
		String accountName = IMPrefsTools.getStringPrefs(context, "account");
		if(!AccountUtils.isSupportP2PImAccount(accountName)){
			accountName = AccountUtils.addCnhHupanPrefix(accountName);
		}
		IWangXinAccount mAccount = WangXinApi.getInstance().getAccount(accountName);
		if(mAccount == null){
			if(mAccountList == null || mAccountList.size() == 0){
				mAccountList = WangXinApi.getInstance().getAccounts(1);
			}
			if(mAccountList != null && mAccountList.size() > 0){
				mAccount = WangXinApi.getInstance().getAccount(mAccountList.get(0).getLid());
				if(mAccount == null){
					WxLog.d(TAG, "internalStartMainTab, account=null after query db!");
				}
			}
		}
		
		// Only lid and token (or isSsoLogin) are required here; any other case falls back to
		// login.
		if (mAccount != null && !TextUtils.isEmpty(mAccount.getLid())
				&& (!TextUtils.isEmpty(mAccount.getToken()) || isSsoLogin)) {
			WxLog.d(TAG, "accountId = " + mAccount.getLid() + ", loginState = " + mAccount.getLoginState());
			// The guide shows while the stored guide version is below 440 and showGuide is set;
			// storing 440 afterwards makes it appear once.
			if (PrefsTools.getGuideVersion(context) < 440
					&& GuideConstants.showGuide) {
				Intent intent = null;
				// Share launches put the bundle's entries in as top-level extras with the SHARE
				// action. Other launches nest the bundle under "extra" and copy any ACTION_SEND
				// data from the launching intent.
				if (bundle.getBoolean("isShare")) {
					intent = new Intent();
					intent.setClass(context, GuideActivity.class);
					BaseActivity.setMyAction(intent, "com.alibaba.mobileim.SHARE");
					intent.putExtras(bundle);
					context.startActivity(intent);
					PrefsTools.setGuideVersion(context,
							440);
				} else {
					intent = new Intent();
					intent.setClass(context, GuideActivity.class);
					copyInfoFromOriginalIntent(intent, context.getIntent());
					intent.putExtra("extra", bundle);
					context.startActivity(intent);
					PrefsTools.setGuideVersion(context,
							440);
				}
			} else {
				if (bundle.getBoolean("isShare")) {
					Intent intent = new Intent(context, MainTabActivity.class);
					BaseActivity.setMyAction(intent, "com.alibaba.mobileim.SHARE");
					intent.putExtras(bundle);
					// FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainTabActivity in the task and
					// clears the activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.overridePendingTransition(R.anim.slide_right_in,
							R.anim.aliwx_alpha_fade_out);
					context.startActivity(intent);
				} else {
					try {
						Intent intent = new Intent(context,
								MainTabActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						copyInfoFromOriginalIntent(intent, context.getIntent());
						intent.putExtra("extra", bundle);
						context.overridePendingTransition(R.anim.slide_right_in,
								R.anim.aliwx_alpha_fade_out);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
						WxLog.e(TAG, "internalStartMainTab: " + e);
					}
				}
			}
		} else {
			WxLog.d(TAG, "account = " + mAccount + ", start AliUserLogin");
			startLoginActivity();
		}
	}

	private void startLoginActivity() {
		// Logs out through the Login library and sets the transition; this method starts no intent
		// itself.
		Login.logout(IMChannel.getApplication());
		context.overridePendingTransition(R.anim.slide_right_in, R.anim.aliwx_alpha_fade_out);
	}
}
