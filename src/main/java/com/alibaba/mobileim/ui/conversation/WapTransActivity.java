/*
 * Receives a deep-link intent, checks for an active network, parses the URI's scheme, host, path
 * and query parameters into fields, then opens a chat, logistics list, order page, hybrid web
 * page, main tab screen or generic action, and finishes itself. The P2PCONVERSATION, LOGISTICS,
 * TRIDEORDER, H5, PLUGIN and PLUGINLIST hosts are handled directly in onCreate. Other hosts go to
 * directTargetAction, which matches the two web hosts and their paths, or the "wangwang" scheme.
 * Conversation and contacts targets first pass through isCurrentAccountIsLogined, which may switch
 * accounts or start an asynchronous login; on success LoginResult calls directTargetAction again,
 * so the parsed fields must stay set until that callback runs.
 */
package com.alibaba.mobileim.ui.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.order.DeliveryNotify;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.presenter.account.ILoginResult;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.TBSActivity;
import com.alibaba.mobileim.ui.common.Utility;
import com.alibaba.mobileim.ui.contact.presenter.PresenterUtil;
import com.alibaba.mobileim.ui.plugin.logistics_cainiao.LogisticsListActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.PrefsTools;
import com.taobao.login4android.Login;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class WapTransActivity extends TBSActivity {
	public static final String M_TAOBAO_HOST = "www.taobao.com";
	public static final String WANGXIN_HOST = "wangxin.taobao.com";
	
	private static final String TAG = "WapTransActivity";
	public static final String M_TAOBAO_CONTACTS = "/go/rgn/wx/contacts.html";
	public static final String WANGXIN_CONTACTS = "/contacts";
	public static final String M_TAOBAO_TALK = "/go/rgn/wx/talkuser.html";
	public static final String WANGXIN_TALK = "/talkUser";
	
	/**
	 * Query parameter keys; ORDER_ID also names the extra put on chat intents to carry a trade id.
	 */
	public static final String SELF_ID = "selfid";
	private final String USER_ID = "userid";
	private final String ITEM_ID = "itemid";
	private final String ORDER_ID = "orderid";
	private final String EXTRA_PARAMS = "extraParams";
	/**
	 * Filled from the incoming URI in onCreate and read later by directTargetAction, possibly only
	 * after a login callback.
	 */
	private String host = null;
	private String method = null;
	private String schema = null;
	private String goodsId = null;
	private String orderId = null;
	private String extraParams = null;
	private Uri uri = null;
	public static final String ACTION_WAP_MAIN = "action_wap_main";
	
	/**
	 * Hosts matched in onCreate; the path constants are compared against uri.getPath() for the H5
	 * and TRIDEORDER hosts.
	 */
	public static String P2PCONVERSATION = "p2pconversation";
	public static String LOGISTICS = "logistics";
	public static String H5 = "h5";
	public static String AUTOLOGIN_OPEN = "/autologinopen";
	public static String OPEN = "/open";
	public static String TRIDEORDER = "trideorder";
	public static String TRIDEORDER_SHIP_REMIND = "/ship_remind";
	public static String TRIDEORDER_DETAIL = "/detail";
    public static String PLUGIN = "plugin";
	public static String PLUGINLIST = "pluginList";
	
	/**
	 * Created with the activity, so runnables posted from login callbacks and logout run on the
	 * thread that created it.
	 */
	private Handler handler = new Handler();
	private String userId = null;
	private String selfId = null;
	private IWangXinAccount mWangXinAccount;
	/**
	 * Static and created only once, but registered on the application context on every onCreate.
	 */
	static BroadcastReceiver mWapHomeKeyEventReceiver;
	public static boolean sOpenByBrower = false;
	
	
	static class WapHomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey";
		static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the home-key reason resets the flag; the recent-apps reason or a missing reason
			// leaves it unchanged.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = null;
				// Reading the extra is guarded so an exception while unpacking extras is logged
				// instead of escaping onReceive.
				try {
				    reason = intent.getStringExtra(SYSTEM_REASON);
				}catch(Exception e){
				    WxLog.e("WXRuntimeException", e.getMessage(), e);
				}
				if (reason != null) {
					boolean isHomeKey = reason.equals(SYSTEM_HOME_KEY);
					if (isHomeKey) {
					    sOpenByBrower = false;
					    WxLog.d(TAG, sOpenByBrower + "");
					}
				}
			}
		}
	}


	/**
	 * 检查当前网络是否可用
	 */
	public boolean isNetworkAvailable(Context context)
	{
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only checks that some network is reported as active, not that it is connected or
		// reachable.
		return connectivity.getActiveNetworkInfo() != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        // Page tracking is enabled only when the channel is not in debug mode.
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("WangXin_EduceWangXin");// 埋点
        }
		setContentView(R.layout.wap_trans);
		if (mWapHomeKeyEventReceiver==null){
		    mWapHomeKeyEventReceiver = new WapHomeKeyEventBroadCastReceiver();
		}
		
		WangXinApi.getApplication().getApplicationContext()
				.registerReceiver(mWapHomeKeyEventReceiver,
						new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		if (isNetworkAvailable(WapTransActivity.this))
		{
			uri = getIntent().getData();
			if (uri == null)
			{
				Toast.makeText(WapTransActivity.this, getString(R.string.accept_error)
						, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			schema = uri.getScheme();
			host = uri.getHost();
			// selfId becomes a prefixed long id, or the empty string when absent, so the later
			// equals checks never see null.
			selfId = uri.getQueryParameter(SELF_ID);
			if(!TextUtils.isEmpty(selfId)) {
				selfId = AccountUtils.addCnhHupanPrefix(selfId);
			}
			else {
				selfId = "";
			}
			userId = uri.getQueryParameter(USER_ID);
			// A missing userid stops the flow only for the WANGXIN_TALK path; other routes
			// continue with userId null.
			if(!TextUtils.isEmpty(userId)) {
				userId = AccountUtils.addCnhHupanPrefix(userId);
			}else{
				if(WANGXIN_TALK.equals(uri.getPath())){
					finish();
					return;
				}
			}
			goodsId = uri.getQueryParameter(ITEM_ID);
			orderId = uri.getQueryParameter(ORDER_ID);
			extraParams = uri.getQueryParameter(EXTRA_PARAMS);
			WxLog.d(TAG, "uri:" + uri.toString());
			// When the UI is not allowed to run, every link goes straight to the conversation
			// detail, whatever its host.
			if(!com.alibaba.mobileim.gingko.WangXinApi.ifWXUIAllowRun()) {
				directConversationDetail();
            } else if (P2PCONVERSATION.equals(host)) {
            	uri.getPath();
            	String id = uri.getQueryParameter("id");
            	String tradeId = uri.getQueryParameter("tradeId");
                String longId = uri.getQueryParameter("longid");
            	WxLog.d("xianzhen","P2PConversation, id:"+id+" tradeId:"+tradeId);
                // longid takes precedence; otherwise the short id parameter is converted with
                // addCnhHupanPrefix.
                if (TextUtils.isEmpty(longId)) {
                    longId = AccountUtils
                            .addCnhHupanPrefix(id);
                }
                // Public accounts open a Public-type conversation keyed by conversationId; all
                // others open a P2P chat. Either way a non-empty tradeId is forwarded under the
                // orderid extra.
                if (AccountUtils.isCnPublicUserId(longId)) {
                    Intent i = ChattingUtil.getIntent(this);
                    i.putExtra("conversationId",
                            longId);
                    i.putExtra("conversationType", ConversationType.WxConversationType.Public.getValue());
                    if (!TextUtils.isEmpty(tradeId)) {
                        i.putExtra(ORDER_ID, tradeId);
                    }
                    startActivity(i);
                    finish();
                } else {
                    Intent i = ChattingUtil.getP2PIntent(this,longId);
                    if (!TextUtils.isEmpty(tradeId)) {
                        i.putExtra(ORDER_ID, tradeId);
                    }
                    startActivity(i);
                    finish();
                }
			} else if (LOGISTICS.equals(host)) {
				String orderId = uri.getQueryParameter("orderid");
				// The order id only has to parse as a long: "123" passes, while "12a" or a missing
				// parameter (null also throws NumberFormatException) finishes without navigating.
				try {
					Long.parseLong(orderId);
				} catch (NumberFormatException e) {
					WxLog.e(TAG,"oderId invalidate.");
					finish();
					return;
				}
				Intent i = new Intent(this, LogisticsListActivity.class);
				startActivity(i);
				finish();
			} else if (TRIDEORDER.equals(host)) {
				String path = uri.getPath();
				// The delivery notification call runs on a worker thread; its result is shown
				// through a handler created here on the calling thread.
				if (TRIDEORDER_SHIP_REMIND.equals(path)) {
					final String orderStr = uri.getQueryParameter("orderid");
					final Handler handler=new Handler();
					new Thread(new Runnable() {
		                 public void run() {
		                	 DeliveryNotify notify = MtopServiceManager.getInstance().notifyDelivery(orderStr, null);
 		                	 String message;
		                	 // Success shows a fixed localized string; failure shows the message
		                	 // returned by the service.
		                	 if (notify.success) {
		                		 message = IMChannel.getApplication()
		                	 .getResources().getString(R.string.notify_delivery_success);
		                	 }else {
		                		 message = notify.message;
		                	 }
		                	 final String text = message;
		                	 handler.post(new Runnable() {
		                		 public void run() {
		                	 // finish() is called right after the thread starts, so the activity
		                	 // is usually gone when this runs; toast errors are caught and logged.
		                	 try {
							Toast.makeText(WapTransActivity.this, text, Toast.LENGTH_SHORT).show();
		                	 } catch (Exception e) {
		                		 WxLog.w(TAG,e)	;
		                	 }
		                		 }
		                	 });
		                 }   
		             }).start();
				}
				// Not an else-if, but the two path constants differ, so at most one branch runs.
				if (TRIDEORDER_DETAIL.equals(path)) {
					String orderId = uri.getQueryParameter(ORDER_ID);
                    UITransGate.ToOrder(this, "", orderId);
				}
				// Finishes for every TRIDEORDER path, including unknown ones.
				finish();
			} else if (H5.equals(host)) {
				String path = uri.getPath();
				// Only the /autologinopen path asks the hybrid page to log in; /open or any other
				// path opens it without login.
				boolean needLogin = AUTOLOGIN_OPEN.equals(path);
				String url = uri.getQueryParameter("url");
				if (!TextUtils.isEmpty(url)) {
					// The url parameter is decoded once more before being passed as the URL extra.
					url = Uri.decode(url);
				}
				String shownav = uri.getQueryParameter("shownav");
				// The navigation bar is shown only for shownav=1; any other value, or none, hides
				// it.
				boolean showNav = (shownav != null && shownav.equals("1")) ? true : false;
				Intent intent = new Intent();
				intent.setClass(this, CustomHybridActivity.class);
				intent.putExtra("needLogin",needLogin);
				intent.putExtra("URL",url);
				intent.putExtra("need_show_nav", showNav);
				startActivity(intent);
				finish();
			} else if (PLUGIN.equals(host)) {
				finish();
			} else if (PLUGINLIST.equals(host)) {
				finish();
			}
			else {
				directTargetAction();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.qr_no_network)
					, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Runs from onCreate and again from LoginResult.onSuccess, so it re-reads the current account
	 * on each call.
	 */
	private void directTargetAction() {
		mWangXinAccount= WangXinApi.getInstance().getAccount();
		if (host != null && host.equals(WANGXIN_HOST)) {
		    TBS.Adv.ctrlClicked("WangXin_EduceWangXin", CT.Button,  "FromH5HttpContent");
			method = uri.getPath();
            // Talk needs a non-empty userId; contacts needs none; any other path finishes.
            if (WANGXIN_TALK.equals(method)
					&& !(TextUtils.isEmpty(userId))) {
				directConversationDetail();
			} else if (WANGXIN_CONTACTS.equals(method)) {
				directMyWangXin();
			} else {
				finish();
			}
		} else if (host != null && host.equals(M_TAOBAO_HOST)) {
			com.taobao.statistic.TBS.Adv.ctrlClicked("WangXin_EduceWangXin", com.taobao.statistic.CT.Button,  "FromH5Http");
			method = uri.getPath();
			if (M_TAOBAO_TALK.equals(method)
					&& !(TextUtils.isEmpty(userId))) {
				directConversationDetail();
			} else if (M_TAOBAO_CONTACTS.equals(method)) {
				directMyWangXin();
			} else {
				finish();
			}
		} else if ("wangwang".equals(schema)) {
			if (mWangXinAccount == null) {
				finish();
				return;
			}
            ActionUtils.callAction(IMChannel.getApplication(), uri.toString(), mWangXinAccount.getWXContext());
			finish();
		}
	}

	private void directMyWangXin() {
		// Set before the login check, so it stays true even while a login is still pending.
		sOpenByBrower = true;
		// On false, navigation does not happen now; it can resume through LoginResult.onSuccess if
		// a login was started.
		if(isCurrentAccountIsLogined(2)){
			Intent intent = new Intent(this, MainTabActivity.class);
			intent.setAction(ACTION_WAP_MAIN);
			intent.putExtra("caller", "tbbrowser");
			startActivity(intent);
			finish();
		}
	}

	private void directConversationDetail() {
		if(isCurrentAccountIsLogined(1)){
			// Uses the conversation manager of the account WangXinApi currently returns, not
			// necessarily mWangXinAccount.
			PresenterUtil.startConversationInfo(this, WangXinApi.getInstance().getAccount().getConversationManager(), userId, goodsId, orderId, extraParams);
			finish();
		}
	}

	/**
	 * Looks up the cached account, then the one saved under the "account" preference. If selfId
	 * names another account, e.g. logged in as A with selfid=B: when B is among getAccounts(5), A
	 * is logged out and B is logged in; otherwise A is logged out and gotoLoginActivity runs.
	 */
	private boolean isCurrentAccountIsLogined(int appType) {
		if(mWangXinAccount == null) { // 取得当前登录帐号
			String currentAccount = PrefsTools.getStringPrefs(this, "account");
			if(!TextUtils.isEmpty(currentAccount)) {
				mWangXinAccount= WangXinApi.getInstance().getAccount(currentAccount);
			}
		}

		if(mWangXinAccount == null || TextUtils.isEmpty(mWangXinAccount.getLid())) {
			// 当前无帐号登录或者状态异常，登出并关闭当前页面
			gotoLoginActivity(appType);
			return false;
		} else if(!mWangXinAccount.getLid().equals(selfId) && !TextUtils.isEmpty(selfId)) {
			if(!mWangXinAccount.getLid().equals(selfId)) {
				// 帐号不匹配，找到指定帐号登录
				IWangXinAccount selectedAccount = null;
				// If several accounts share the lid, the last one in iteration order is kept.
				for(IWangXinAccount account : WangXinApi.getInstance().getAccounts(5)) {
					if(account.getLid().equals(selfId)) {
						selectedAccount = account;
					}
				}
				if(selectedAccount != null) {
					// 当前帐号不是指定帐号，登出后用指定帐号登录
					logoutCurrentUser(mWangXinAccount);
					mWangXinAccount = WangXinApi.getInstance().getAccount(selectedAccount.getLid());
					return doLoginCurrentAccount(mWangXinAccount);
				} else {
					logoutCurrentUser(mWangXinAccount);
					gotoLoginActivity(appType);
				}
				return false;
			}
		}
		// do login
		return doLoginCurrentAccount(mWangXinAccount);
	}

	private void logoutCurrentUser(final IWangXinAccount account) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				account.loginOut();
				Utility.logout(getApplicationContext());
			}

		});
	}

	/**
	 * success returns true at once; logining or idle triggers another login attempt and returns
	 * false; any other state returns false without action.
	 */
	private boolean doLoginCurrentAccount(IWangXinAccount account) {
		if(account.getLoginState().getValue() == WXType.WXLoginState.success.getValue()) {
			return true;
		} else if(account.getLoginState().getValue() == WXType.WXLoginState.logining.getValue()
				|| account.getLoginState().getValue() == WXType.WXLoginState.idle.getValue()) {
			// 尝试重登录
			login(account);
		}
		return false;
	}

	/**
	 * Logs out through the login library, applies the slide transition, and closes this screen.
	 */
	private void gotoLoginActivity(int appType) {
		Login.logout(this);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		finish();
	}
	private void login(final IWangXinAccount account) {
		if(account == null) {
			finish();
			return;
		}else {
			WxLog.d(TAG, account.getLid() + "relogining");
			// Logs in with the short user id and stored token; an empty token selects the ssoToken
			// password type, otherwise token, with a 30000 ms timeout.
			YWLoginParam param = YWLoginParam.createLoginParam(AccountUtils.getShortUserID(account.getLid()),account.getToken());
			param.setPwdType(TextUtils.isEmpty(account.getToken()) ? YWPwdType.ssoToken : YWPwdType.token);
			account.login(new LoginResult(),
							param,
							30000L);
		}
	}
	/**
	 * Both callbacks post onto handler so their UI work runs on the thread that created the
	 * activity.
	 */
	private class LoginResult implements ILoginResult {

		@Override
		public void onFailed(int errCode, String errInfo) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Login.logout(WapTransActivity.this);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					finish();
				}
			});
		}

		@Override
		public void onSuccess() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					directTargetAction();
				}
			});
		}
	}
}
