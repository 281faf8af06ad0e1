/*
 * Handles the result of the account SDK's login and turns it into a session for the IM account,
 * then opens the main screen. The SDK calls filterLogin, which stores the response and starts
 * LoginWXTask. That task's background step parses the response, passes the nick to the analytics
 * and security SDKs, saves a history entry and session cookies, and starts the IM login with
 * WangXinLoginCallback. The SDK login is finished through superPreFinishLogin, either right after
 * the task when it cannot go on or in startMainTab once the IM login succeeds; an IM login failure
 * reopens the login screen instead. A single shared instance is registered with the SDK by
 * prepare, and a static receiver set up by initLogin reacts to kick-off, account-out and
 * main-tab-exit broadcasts, reading the static loginAccount.
 */
package com.alibaba.mobileim.gingko.loginmember.biz.api;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.db.LoginHistoryOperater;
import com.ali.user.mobile.login.AbsNotifyFinishCaller;
import com.ali.user.mobile.login.DefaultLoginCaller;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.login.model.LoginReturnData;
import com.ali.user.mobile.rpc.login.model.MtopMloginServiceLoginResponseData;
import com.ali.user.mobile.ui.custom.activity.LoginActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.service.InetIOService;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.AlarmReceiver;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.loginmember.LoginResponseData;
import com.alibaba.mobileim.gingko.loginmember.data.taobao.TaobaoActionReceiver;
import com.alibaba.mobileim.gingko.loginmember.data.taobao.TaobaoLoginFragment;
import com.alibaba.mobileim.gingko.loginmember.data.taobao.TaobaoUIConfig;
import com.alibaba.mobileim.gingko.presenter.account.ILoginResult;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceUtil;
import com.alibaba.mobileim.gingko.presenter.mtop.SecurityInfo;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.mobileim.ui.common.Utility;
import com.alibaba.mobileim.ui.login.GuideActivity;
import com.alibaba.mobileim.ui.login.GuideConstants;
import com.alibaba.mobileim.ui.login.WangXinAccountLoginFragment;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.util.MsgArriveRateStatisticsManager;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.dp.DeviceSecuritySDK;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.datacollection.IDataCollectionComponent;
import com.ut.mini.UTAnalytics;

import java.util.List;

import mtopsdk.mtop.intf.Mtop;

public class LoginCaller extends DefaultLoginCaller {

	private static final String TAG = "LoginCaller";

	Bundle bundle;
	/**
	 * Response from the latest filterLogin call, read later by the background task, onPostExecute,
	 * the failure callback and startMainTab.
	 */
	private MtopMloginServiceLoginResponseData unifyLoginRes;
	/**
	 * Completion notifier from the same call, handed back to the base class when the login is
	 * finished or failed.
	 */
	private AbsNotifyFinishCaller notifyCaller;
	/**
	 * Bound to the main looper so the callback's toasts and screen starts run on the UI thread,
	 * whatever thread the login result arrives on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Account looked up by the prefixed nick; null when the lookup finds nothing, which
	 * onPostExecute treats as a failed IM login.
	 */
	private IWangXinAccount mWangXinAccount;
	/**
	 * Parsed form of returnValue.data; a null here makes onPostExecute finish the SDK login
	 * without an IM login.
	 */
	private LoginResponseData data;
	/**
	 * Set after prepare's first registration so later calls skip registering unless the SDK
	 * reports no caller.
	 */
	private volatile boolean init = false;
	/**
	 * Application context, not an Activity, which is why every startActivity here adds
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	Context context = IMChannel.getApplication();
	private int mode = 0;

	/**
	 * Lazy holder: the JVM creates the single LoginCaller when instance() first touches Holder,
	 * and class initialization makes that creation thread-safe.
	 */
	static class Holder {
		public static LoginCaller loginCaller;
		static {
			loginCaller = new LoginCaller();
		}

	}

	public static LoginCaller instance() {
		return Holder.loginCaller;
	}
	
	/**
	 * Registers the static mOffReceiver on the local broadcast bus, so only broadcasts sent inside
	 * this process reach it.
	 */
	public static void initLogin(Context context){
		WxLog.d(TAG, "initLogin()");
		// 监听登录状态
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.alibaba.mobileim.kickoff");
		filter.addAction("com.alibaba.mobileim.accountout");
		filter.addAction("com.alibaba.mobileim.mainTabExit");
		LocalBroadcastManager.getInstance(context).registerReceiver(
				mOffReceiver, filter);
	}

	/**
	 * Makes this singleton the SDK's login caller. The UI config is replaced on every call, while
	 * registration and the action receiver are redone only the first time or when the SDK has lost
	 * its caller; unregistering first keeps one caller in place.
	 */
	public synchronized void prepare() {
		AliUserLogin.mUIConfig = new TaobaoUIConfig();
		if (!init || AliUserLogin.getOnLoginCaller() == null) {
			AliUserLogin.unRegistLoginCaller(IMChannel.getApplication());
			AliUserLogin.registOnLoginCaller(IMChannel.getApplication(), this);
			registerAliuserActionReceiver();
			init = true;
		}

	}
	
	TaobaoActionReceiver receiver;
	private void registerAliuserActionReceiver() {
			try {
				// Locking on the class guards the null check so concurrent callers create at most
				// one TaobaoActionReceiver; any error is only logged, and prepare still sets init
				// afterwards.
				synchronized (LoginCaller.class) {
					if (receiver == null) {
						IntentFilter intentFilter = new IntentFilter();
						intentFilter
								.addAction("com.ali.user.sdk.login.CANCEL");
						intentFilter
								.addAction("com.ali.user.sdk.login.FAIL");
						intentFilter
								.addAction("com.ali.user.sdk.login.SUCCESS");
						intentFilter.addAction("com.ali.user.sdk.login.OPEN");
						intentFilter.addAction("com.ali.user.sdk.biz.inited.action");
						intentFilter.setPriority(1000);
						receiver = new TaobaoActionReceiver();
						LocalBroadcastManager.getInstance(
								IMChannel.getApplication()).registerReceiver(
								receiver, intentFilter);
					}
				}
			} catch (Throwable e) {
				WxLog.e(TAG, e.getMessage());
			}
	}

	/**
	 * Does the post-login work off the main thread, then decides on the main thread whether the
	 * SDK login can be finished right away.
	 */
	private class LoginWXTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (unifyLoginRes != null && unifyLoginRes.returnValue != null) {
				if (IMChannel.DEBUG) {
					WxLog.i(TAG, "AliuserSDK response data=" + unifyLoginRes.returnValue);
				}
				// fastjson maps the data string onto LoginResponseData; a null result returns
				// early, leaving the IM login unstarted.
				data = JSON.parseObject(unifyLoginRes.returnValue.data,LoginResponseData.class);
				if (data == null) {
					WxLog.e(TAG, "filterLogin unifyLoginRes data is emply");
					return null;
				}
				
				// 登录成功之后，发送登录结果
				UTAnalytics.getInstance().updateUserAccount(data.nick, data.userId);
				DeviceSecuritySDK.getInstance(context).sendLoginResult(data.nick);
				//新的安全sdk
				SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(context);
				if (securityGuardManager != null) {
					IDataCollectionComponent dcc = securityGuardManager.getDataCollectionComp();
					if (dcc != null) {
						dcc.setNick(data.nick);
					}
				}

				// Kept in the static field so mOffReceiver and the callback can read it; when
				// non-empty it is replaced by the addCnhHupanPrefix form before the account
				// lookup.
				loginAccount = data.nick;
				// 登录旺信
				if (!TextUtils.isEmpty(loginAccount)) {
					loginAccount = AccountUtils.addCnhHupanPrefix(loginAccount);
					mWangXinAccount = WangXinApi.getInstance().getAccount(loginAccount);
					if (mWangXinAccount != null) {
						// The IM login uses the nick with the SSO token as a havana_token password
						// rather than a user password.
						YWLoginParam loginParam = YWLoginParam.createLoginParam(data.nick,data.havanaSsoToken);
						loginParam.setPwdType(YWPwdType.havana_token);
						mWangXinAccount.login(new WangXinLoginCallback(),loginParam,30000L);
						// reInit runs right after the login is started, not after it succeeds, so
						// the mtop service is bound to this account even if that login later
						// fails.
						MtopServiceManager.getInstance().reInit(context,mWangXinAccount);
					} else {
						WxLog.e(TAG, "mWangXinAccount is emply ");
					}
					AppMonitorWrapper.alarmCommitSuccessWithNetStatus("Login_LoginCaller","UnifyLogin");
				}
				
				//保存登录账号
				if (unifyLoginRes.returnValue.deviceToken != null) {
					String aesKey = unifyLoginRes.returnValue.deviceToken.key;
					String aesSalt = unifyLoginRes.returnValue.deviceToken.salt;
					HistoryAccount historyAccount = new HistoryAccount(
							unifyLoginRes.returnValue.showLoginId,
							unifyLoginRes.returnValue.mobile,
							data.headPicLink,
							unifyLoginRes.returnValue.hid,
							unifyLoginRes.returnValue.alipayHid != null ? unifyLoginRes.returnValue.alipayHid : 0,
							data.autoLoginToken, data.loginTime, aesKey,
							unifyLoginRes.returnValue.loginType,
							unifyLoginRes.returnValue.taobaoNick,
							unifyLoginRes.returnValue.email,
							unifyLoginRes.returnValue.alipayCrossed);
					if (!TextUtils.isEmpty(unifyLoginRes.returnValue.accountId)) {
						historyAccount.setAccountId(unifyLoginRes.returnValue.accountId);
					}
					LoginHistoryOperater.getInstance().saveHistory(historyAccount,aesSalt);
				}

				// Cookies and session are set even when the account lookup above found nothing.
				initCookies(data);

			} else {
				// No returnValue: a failure is reported with the response's code and message when
				// a response exists; otherwise it is only logged.
				if (unifyLoginRes != null) {
					WxLog.e(TAG, "filterLogin unifyLoginRes data is emply");
					AppMonitorWrapper.alarmCommitFailWithNetStatus("Login_LoginCaller","UnifyLogin",String.valueOf(unifyLoginRes.code),unifyLoginRes.message);
				} else {
					WxLog.e(TAG, "filterLogin unifyLoginRes is emply");
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The no-data path finishes the SDK login here, and so does a failure when no WangXin
			// login could start. Otherwise finishing waits for startMainTab after WangXin login
			// succeeds.
			if (unifyLoginRes == null || unifyLoginRes.returnValue == null || unifyLoginRes.returnValue.data == null || data == null) {
				superPreFinishLogin(unifyLoginRes,notifyCaller);
			} else if (TextUtils.isEmpty(loginAccount) || mWangXinAccount == null) {
				failLogin("旺信登录失败，请重试!", notifyCaller);
			}
		}

	}

	/**
	 * Static so the static receiver can read it; holds the nick of the latest parsed response,
	 * prefixed when non-empty.
	 */
	private static String loginAccount;

	/**
	 * 处理被踢下线、账号退出和主页退出广播
	 */
	private static BroadcastReceiver mOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Kick-off: when Util.atApplication(context) is true, it logs out and reopens the
			// login screen, passing the broadcast's extraValue and code 1 through static fields of
			// both login fragments, and exits the app if that throws. Otherwise it only logs out,
			// records an event and stops the wake alarm.
			if ("com.alibaba.mobileim.kickoff".equals(intent.getAction())) {
				if (Util.atApplication(context)) {
					// Logout time in seconds, the same unit onSuccess uses for the login time.
					MsgArriveRateStatisticsManager.getInstance().updateLogoutTime(System.currentTimeMillis()/1000,loginAccount);
					try {
						Utility.logout(context);
						// prepare runs before setupLogn so this caller is registered with the SDK
						// before the login screen opens.
						LoginCaller.instance().prepare();
						AliUserLogin aliUserLogin = new AliUserLogin();
						aliUserLogin.setupLogn(context);
						TaobaoLoginFragment.remark = intent.getStringExtra("extraValue");
						TaobaoLoginFragment.code = 1;
						WangXinAccountLoginFragment.code = 1;
						WangXinAccountLoginFragment.remark = intent.getStringExtra("extraValue");
					} catch (Exception e) {
						WxLog.w(TAG, "mOffReceiver",  e);
						Util.delayExit(0); // 弹出登录页面失败，关掉应用
					}
					return;
				}	
				Utility.logout(context);
				UTWrapper.commitUTEvent(65144,"LoginCaller", "Kick_off");
				AlarmReceiver.stopAwake(context);
			} else if ("com.alibaba.mobileim.accountout".equals(intent.getAction())) {
                WxLog.d(TAG, "ACTION_ACCOUNTOUT");
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				ComponentName cn = null;
				try{
					// Any failure here is logged and leaves cn null, so the whole branch below is
					// skipped.
					List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
						if (runningTaskInfoList != null && runningTaskInfoList.size()>0)
							cn =runningTaskInfoList.get(0).topActivity ;
				}
					catch (Exception e){
						WxLog.w(TAG, "mOffReceiver",  e);
					}
				if (cn != null) {
					String className = cn.getClassName();

					WxLog.d(TAG, "top activity:: " + className);

					if (!TextUtils.isEmpty(className) && className.equals(LoginActivity.class.getName())) {
						WxLog.d(TAG, "in login activity");
					} else {
						String packageName = cn.getPackageName();
						if (!TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName())) {
							LoginCaller.instance().prepare();
							AliUserLogin aliUserLogin = new AliUserLogin();
							aliUserLogin.setupLogn(context);
						}
						Utility.logout(context);
					}
				}

			} else if ("com.alibaba.mobileim.mainTabExit".equals(intent.getAction())) {
				// Only records the exit in a static flag; no logout happens on this action.
				TaobaoLoginFragment.sMainTabExited = true;
			}
		}
	};
	
	/**
	 * 启用Cookies
	 */
	private void initCookies(LoginResponseData res) {
		// Takes each cookie's Domain value and passes it with the full cookie to SetWapCookies,
		// then registers sid and userId with Mtop and saves sid, ecode and auto-login token.
		// Example: in "k=v; Domain=.ex.com; Path=/", Domain starts at 5 and the next ';' is at 19,
		// so 5+7 skips "Domain=" and yields ".ex.com". A cookie with no Domain or no later ';' is
		// skipped. Any exception is printed and stops the remaining steps.
		try {
			String[] cookies = res.cookies;
			if (cookies != null) {
				for (String cookie : cookies) {
					int startDomain = cookie.indexOf("Domain");
					int finishDomain = cookie.indexOf(";", startDomain);
					if (startDomain >= 0 && startDomain + 7 < finishDomain) {
						String domian = cookie.substring(startDomain + 7,
								finishDomain);
						MtopServiceUtil.SetWapCookies(domian, cookie);
					}
				}
			}

			Mtop.instance(IMChannel.getApplication()).registerSessionInfo(res.sid,res.userId);
			MtopServiceManager.getInstance().setGetSidSuc(true);
			MtopServiceManager.getInstance().saveSid(res.nick, res.sid,
					res.ecode, res.autoLoginToken);
			SecurityInfo.getSecurityInfo().updateEcode(res.sid, res.ecode);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 淘宝登录成功回调
	 */
	@Override
	public void filterLogin(MtopMloginServiceLoginResponseData result,
			AbsNotifyFinishCaller notifyCaller) {
		// Replaces the base behaviour: instead of finishing the SDK login here, it keeps the
		// response and notifier in fields and runs LoginWXTask, which finishes later. The task
		// reads these fields, not copies, so they must stay unchanged until that login completes.
		// The start time is stamped in milliseconds and the IM start time is reset.
		AppMonitorWrapper.counterCommitWithNetStatus("Login_LoginCaller","UnifyLogin",1.0);
		Util.sWxStartTime = 0;
		Util.sUnifyLoginStartTime = System.currentTimeMillis();
		this.unifyLoginRes = result;
		this.notifyCaller = notifyCaller;
		LoginWXTask loginTask = new LoginWXTask();
		loginTask.execute();
		return;
	}

	/**
	 * mtop登录结束
	 */
	@Override
	public void postFinishLogin(MtopMloginServiceLoginResponseData result,
			AbsNotifyFinishCaller notifyCaller) {
		super.postFinishLogin(result, notifyCaller);
		WxLog.d(TAG, "postFinishLogin");
	}
	
	public void superPreFinishLogin(MtopMloginServiceLoginResponseData result, AbsNotifyFinishCaller notifyCaller) {
		// Calls the base class filterLogin, bypassing this override, so the SDK runs its own
		// completion with the given response and notifier.
		super.filterLogin(result, notifyCaller);
	}

	/**
	 * 登录失败回调
	 */
	@Override
	public void failLogin(String failInfo, AbsNotifyFinishCaller notifyCaller) {
		super.failLogin(failInfo, notifyCaller);
	}

	public Bundle getBundle() {
		return bundle;
	}
	
	private void startMainTab() {
		// The SDK login is completed before any screen starts. The guide opens once: with a stored
		// guide version below 440 and showGuide set, GuideActivity starts and the version becomes
		// 440, so later logins take the else branch and open MainTabActivity with CLEAR_TOP.
		superPreFinishLogin(unifyLoginRes,notifyCaller);
		Intent intent = new Intent();
		if (PrefsTools.getGuideVersion(context) < 440 && GuideConstants.showGuide) {
            WxLog.d(TAG, "startMainTab showGudie");
			if (intent == null) {
				intent = new Intent();
			}
			intent.setClass(context, GuideActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			PrefsTools.setGuideVersion(context, 440);
		} else {
            WxLog.d(TAG, "startMainTab openMainTab");
			if (intent == null) {
				intent = new Intent();
			}
			intent.setClass(context, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public class WangXinLoginCallback implements ILoginResult {

		@Override
		public void onFailed(final int errCode, final String errMsg) {
			// Failure handling is posted to the main thread because it shows a toast and reopens
			// the login screen. Error codes other than 261 log the IM account out first; the toast
			// shows errMsg, or a default text when it is empty. The SDK login is not finished on
			// this path.
			handler.post(new Runnable(){
				@Override
				public void run() {
					WxLog.e("login", "ww login failed " + errCode + " msg=" + errMsg);
					Log.e("login", "ww login failed " + errCode + " msg=" + errMsg);
					AppMonitorWrapper.alarmCommitFailWithNetStatus("Login_LoginCaller","UnifyLoginAndWxLogin",String.valueOf(unifyLoginRes.code),unifyLoginRes.message);
					if (errCode != 261) {
						if (mWangXinAccount != null) {
							mWangXinAccount.loginOut();
						}
					}
					if (errCode == -2) {
						String userId = loginAccount;
						if (userId == null) {
							userId = PrefsTools.getStringPrefs(context,"account");
						} else {
							userId = AccountUtils.addCnhHupanPrefix(userId);
						}
						String address = PrefsTools.getStringPrefs(context,
								"login_success_address");
						if (!TextUtils.isEmpty(address)) {
							String host = address.split(",")[0];
						}
					}
					if (TextUtils.isEmpty(errMsg)) {
						Toast.makeText(context, "旺信登录失败，请重试!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, ""+errMsg, Toast.LENGTH_SHORT).show();
					}
					AliUserLogin aliUserLogin = new AliUserLogin();
					aliUserLogin.setupLogn(context);
				}
			});
		}

		@Override
		public void onSuccess() {
			AppMonitorWrapper.alarmCommitSuccessWithNetStatus("Login_LoginCaller","UnifyLoginAndWxLogin");
			/**** 登录成功日志 *****/
			if (!TextUtils.isEmpty(loginAccount)) {
				// Login time in seconds from the account's server time, paired with the logout
				// time that mOffReceiver records.
				MsgArriveRateStatisticsManager.getInstance().updateLoginTime(mWangXinAccount.getServerTime()/1000,loginAccount);				
				Intent serviceIntent = new Intent(context,InetIOService.class);
				// With bit 0 of the inet mode set, the inner ternary reduces to
				// getOfflineXpushEnable(). When both hold and XPush is usable for the account, the
				// service is stopped and the app may exit; every other case starts InetIOService
				// and ignores any start error.
				if ((InetIO.getInstance().getInetModeConfig() & 1) != 0
						&& (((InetIO.getInstance().getInetModeConfig() & 1) != 0) ? WXUtil.getOfflineXpushEnable() : true)) {// 明确说用XPush
					if (InetIO.getInstance().isXPushEnable(loginAccount)) {
						IMChannel.setShouldExitApp(true);
						context.stopService(serviceIntent);
					} else {
						WxLog.i(TAG, "XPush不可用!");
						IMChannel.setShouldExitApp(false);
						try {
							context.startService(serviceIntent);
						} catch (Throwable e) {
						}
					}
				} else {
					WxLog.i(TAG, "XPush不可用!");
					IMChannel.setShouldExitApp(false);
					try {
						context.startService(serviceIntent);
					} catch (Throwable e) {
					}	
				}
			}
			/**** 登录成功日志 *****/
			handler.post(new Runnable(){
				@Override
				public void run() {
					startMainTab();
				}
			});
		}

	}

}
