/*
 * An entry activity that another app starts with a user id; it makes sure that user's IM account
 * is logged in and then forwards to a chat, the main tab or a video chat. onCreate checks the
 * network and branches on the intent action. The normal path validates the extras, then runs
 * handleTaobaoIntentImpl. That method logs out a different account and calls login, waiting for
 * the service connection if the UI may not run yet. The ILoginResult callbacks post to the main
 * handler and call gotoTargetActivity or finish. The shared flag hasCanceled, set by the cancel
 * button and the back key, stops any late callback from navigating.
 */
package com.alibaba.mobileim.ui.thirdapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IServiceConnectListener;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.ILoginResult;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.login.YWPwdType;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.Utility;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.login4android.Login;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;

/**
 * The activity is itself the ILoginResult for the normal login; the video path uses
 * WangXinLoginCallback instead.
 */
public class TransActivity extends Activity implements ILoginResult {

    private static final String TAG = "TransActivity";
    public static final String ACTION = "com.alibaba.mobileim.TransActivity";
    /**
     * onCreate compares the incoming intent's action with this value to choose the video-chat
     * branch.
     */
    public static final String ACTION_VIDEO_CHAT = "com.alibaba.mobileim.videoChat";
	public static final String ACTION_WEITAO = "com.alibaba.mobileim.weitao";
    
    private TextView startingTipView;
    private ProgressBar progressBar;
    private Button cancelBtn;
    private String mUserId;
    
    private Handler handler = new Handler();
    /**
     * Login callbacks arrive later on another turn of the handler and check this flag, so a user
     * who already left is not sent onward.
     */
    private boolean hasCanceled = false;
    
    /**
     * Taken from the startup extra; it enables the entry animation and the failure statistics in
     * onFailed.
     */
    boolean firstStartUp = false;
    /**
     * Starts empty. It is forwarded to the chat screen, and a value of tbclient selects app id 3
     * in gotoTargetActivity.
     */
    private String caller = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an active or connecting network the activity shows a toast and ends before any
        // layout is set.
        if (isNetWorkNull()) {
            NotificationUtils.showToast(R.string.net_null, TransActivity.this);
            finish();
            return;
        } 
        hasCanceled = false;
        setContentView(R.layout.loading_mask_layout);
        Intent intent = getIntent();
        if (ACTION_VIDEO_CHAT.equals(intent.getAction())) {
            handleVideoChatAction();
		} else {
            init();
            
            // Each extra read is wrapped so that any exception leaves the field at its default
            // instead of crashing the launch.
            try{caller = intent.getStringExtra(ParamConstant.CALLER);}catch(Exception e){}
            
            try{firstStartUp = intent.getBooleanExtra(ParamConstant.FIRSTSTARTUP, false);}catch(Exception e){firstStartUp=false;}

            String userID=null;
            try{
                userID= intent.getStringExtra(ParamConstant.USERID);
            }catch(Exception e){}
            if(TextUtils.isEmpty(caller) || TextUtils.isEmpty(userID)){
                finish();
                return;
            }
            
            // Only a statistics event; callers other than these two values are still handled
            // normally.
            if(ParamConstant.TBCLIENT.equals(caller))
            {
            	TBS.Adv.ctrlClicked("WangXin_EduceWangXin", CT.Button, "FromTaoBao");
            }else if(ParamConstant.TMCLINET.equals(caller)){
            	TBS.Adv.ctrlClicked("WangXin_EduceWangXin", CT.Button, "FromTmall");
            }
            
            handleTaobaoIntentImpl();
        }
       
    }


	/**
	 * Sets up the loading mask. If the activity is still open after 4000 ms, the tip text changes
	 * and a cancel button appears. When the UI may run and the requested user is already logged
	 * in, the tip is hidden. Otherwise the mask gets a translucent black background and the
	 * spinner is hidden.
	 */
	private void init() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        cancelBtn = (Button) findViewById(R.id.cancel);
        startingTipView = (TextView) findViewById(R.id.start_tip);
        startingTipView.setText(R.string.starting_wx);
        cancelBtn.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                startingTipView.setText(R.string.starting_wx_too_long);
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The flag is set before finish so that a login result arriving afterwards
                        // does not open another screen.
                        hasCanceled = true;
                        finish();
                    }
                });
            }
        }, 4000);
        View v = findViewById(R.id.mask_layout);
        if(WangXinApi.ifWXUIAllowRun()) {
        	Intent intent = getIntent();
            String toUserId = "";
            try {
                // The id is prefixed the same way as in handleTaobaoIntentImpl so it can be
                // compared with the account's lid.
                toUserId = AccountUtils.addCnhHupanPrefix(intent.getStringExtra(ParamConstant.USERID));
            } catch (Exception e) {
            }
            IWangXinAccount mAccount = WangXinApi.getInstance().getAccount();
            if (mAccount != null && mAccount.getWXContext().getLoginState() == WXType.WXLoginState.success
                    && AccountUtils.equalAccount(toUserId, mAccount.getLid())) {
                startingTipView.setVisibility(View.INVISIBLE);
            }else{
            	WxLog.d(TAG, "init 帐号未登录");
            	// The ARGB value has alpha 0xcc, which is 204 of 255, so the mask is about 80%
            	// opaque black.
            	v.setBackgroundColor(0xcc000000);
                progressBar.setVisibility(View.GONE);
            }
        }else{
        	WxLog.d(TAG, "init service未绑定");
        	v.setBackgroundColor(0xcc000000);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity; the flag keeps pending login callbacks from acting.
        hasCanceled = true;
    }
    
    /**
     * Chooses between reusing, replacing or starting a login. If the account is logged in as the
     * requested user, it goes straight to the target and returns. If it is logged in as someone
     * else, or logging in as someone else, that account is logged out and a clear-activity
     * broadcast is sent. Every other case, including an in-progress login of the same user,
     * continues to a fresh login.
     */
    private void handleTaobaoIntentImpl() {
        Intent intent = getIntent();
        try {
            // mUserId is kept in a field because the service listener may call login later, after
            // this method has returned.
            mUserId = AccountUtils.addCnhHupanPrefix(intent.getStringExtra(ParamConstant.USERID));
        } catch (Exception e) {
            mUserId = "";
        }
        
        WxLog.d(TAG, "taobao ID = " + mUserId);
        
        IWangXinAccount mAccount = WangXinApi.getInstance().getAccount();
        
        if (mAccount != null && mAccount.getWXContext() != null) {
        	if (mAccount.getWXContext().getLoginState() == WXType.WXLoginState.success) {
        		WxLog.d(TAG, "current logined account userID = " + mAccount.getLid()
        				+ " account = " + mAccount.getWXContext().getAccount());
        		if (AccountUtils.equalAccount(mUserId, mAccount.getLid())) {
        			//登录成功，跳转
        			gotoTargetActivity();
        			return;
        		} else {
        			// Local broadcast for screens listening for the clear action; it is sent only
        			// after the old account is logged out.
        			mAccount.loginOut();
        			Utility.logout(getApplicationContext());
        			// 发送本地广播
        			Intent loginoutIntent = new Intent(
        					"com.alibaba.mobileim.clearactivity");
        			LocalBroadcastManager.getInstance(IMChannel.getApplication())
        					.sendBroadcast(loginoutIntent);
        		}
        	} else if (mAccount.getWXContext().getLoginState() == WXType.WXLoginState.logining) {
        		WxLog.d(TAG, "current logining account userID = " + mAccount.getLid()
        				+ " account = " + mAccount.getWXContext().getAccount());
        		if (!AccountUtils.equalAccount(mUserId, mAccount.getLid())) {
        			mAccount.loginOut();
        			Utility.logout(getApplicationContext());
        			// 发送本地广播
        			Intent loginoutIntent = new Intent(
        					"com.alibaba.mobileim.clearactivity");
        			LocalBroadcastManager.getInstance(IMChannel.getApplication())
        					.sendBroadcast(loginoutIntent);
        		}
        	}
        }
        
        // Every path that reaches a new login first empties the stored account preference.
        PrefsTools.setStringPrefs(IMChannel.getApplication(), "account", "");
        
        // When the UI is not allowed to run yet, login is deferred until onServiceConnected fires;
        // otherwise it starts now.
        if (!WangXinApi.ifWXUIAllowRun()) {
        	IMChannel.addServiceConnectListener(mServiceListener);
        } else {
            login(mUserId);
        }
        
    }
    
    /**
     * Both callbacks post to the main handler, so finish and login run on the UI thread. A
     * disconnect ends the activity; a connect logs in the user saved in mUserId.
     */
    private IServiceConnectListener mServiceListener = new IServiceConnectListener() {
        
        @Override
        public void onServiceDisConnected(int arg0) {
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    WxLog.d(TAG, "当前service断开连接");
                    finish();
                }
            });
        }
        
        @Override
        public void onServiceConnected() {
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    WxLog.d(TAG, "当前service已经连接");
                    login(mUserId);
                }
            });
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed on every destroy, even when it was never added.
        IMChannel.removeServiceConnectListener(mServiceListener);
    }
    
    /**
     * Looks up the stored account by lid and finishes if there is none. An empty token selects
     * ssoToken as the password type; otherwise token is used. The login has a 30000 ms timeout,
     * and its result comes back to this activity's onSuccess or onFailed.
     */
    private void login(String userID) {
        IWangXinAccount account = WangXinApi.getInstance().getAccountByLid(userID);
        if(account != null){
            YWLoginParam loginParam = YWLoginParam.createLoginParam(
                    AccountUtils.getShortUserID(userID),account.getToken());
            loginParam.setPwdType(TextUtils.isEmpty(account.getToken()) ? YWPwdType.ssoToken : YWPwdType.token);
            WxLog.d(TAG, "start login : notify = " + this.hashCode());
            account.login(this, loginParam, 30000L);
            // This records a login-start event with status 0; onFailed records the same event with
            // status 1.
            UTWrapper.commitTBSEvent(65125, "Page_SSO_Native",1.0, null,"0",null, null, IMChannel.isWxAppId());
        }else{
            finish();
        }
    }
    
    private void addActivityAnimation(@SuppressWarnings("unused") Intent intent) {
        // The intent parameter is not read; only firstStartUp decides whether the custom
        // transition runs.
        if (firstStartUp) {
            overridePendingTransition(R.anim.from_other_in, R.anim.from_other_out);
        }
    }
    
    /**
     * For action_startChat, it switches the IM app id and opens a P2P conversation with to_user.
     * The conversation is created asynchronously, and this activity finishes without waiting for
     * it. For example, caller tbclient with to_user set gives app id 3 and a chat. An empty
     * to_user just finishes. Any other action forwards the original intent, with all its extras,
     * to MainTabActivity using CLEAR_TOP.
     */
    private void gotoTargetActivity() {
        Intent intent = getIntent();
        String action = "";
        try{
            action = intent.getStringExtra(ParamConstant.ACTION_NAME);
        }catch (Exception e) {}
        if (TextUtils.equals(action, ParamConstant.ACTION_START_CHAT)) {
            // App id 2 is the default; only the tbclient caller changes it to 3.
            int appId = 2;
            if(!TextUtils.isEmpty(caller) && caller.equals(ParamConstant.TBCLIENT)){
                appId = 3;
            }
            IMChannel.changeAppIdForIMMsg(appId);
			String toUser = "";
            try {
                toUser = AccountUtils.addCnhHupanPrefix(intent
                        .getStringExtra(ParamConstant.TOUSER));
            } catch (Exception e) {
            }
			if (!TextUtils.isEmpty(toUser)) {
                thirdAppStartConversation(toUser,intent);
                addActivityAnimation(intent);
			}
			finish();
        } else {
            intent.setClass(this, MainTabActivity.class);
            intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            addActivityAnimation(intent);
            finish();
        }
    }
    
    /**
     * A missing account or conversation manager is logged and nothing is started. On success,
     * result[0] is taken as the conversation id string. The P2P chat intent then receives the
     * caller and four extras from the original intent. Errors and progress are ignored, so a
     * failed creation leaves the user with no screen from this path.
     */
    private void thirdAppStartConversation(String toUser, final Intent oldIntent) {
        IWangXinAccount mAccount = WangXinApi.getInstance().getAccount();
        if(mAccount == null) {
        	WxLog.e(TAG, "thirdAppStartConversation mAccount is null");
        	return;
        } else {
        	if (mAccount.getConversationManager() == null) {
        		WxLog.e(TAG, "thirdAppStartConversation mAccount.getConversationManager is null");
        		return;
        	}
        }
		mAccount.getConversationManager().createP2PConversation(toUser, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				String conversationId = (String) result[0];
				
				Intent intent = ChattingUtil.getP2PIntent(TransActivity.this, conversationId);
				intent.putExtra(ParamConstant.CALLER, caller);
                // The empty defaults survive only if reading throws; an absent extra is read as
                // null and passed on as null.
                String extraParams="",backTips="",itemId="",orderId="";
                try{
                    extraParams = oldIntent.getStringExtra(ParamConstant.EXTRA_PARAMS);
                    backTips = oldIntent.getStringExtra(ParamConstant.BACKTIP);
                    itemId = oldIntent.getStringExtra(ParamConstant.ITEMID);
                    orderId = oldIntent.getStringExtra(ParamConstant.ORDERID);
                }catch(Exception e){}
                intent.putExtra(ParamConstant.BACKTIP, backTips);
                intent.putExtra(ParamConstant.ITEMID, itemId);
                intent.putExtra(ParamConstant.ORDERID, orderId);
                intent.putExtra(ParamConstant.EXTRA_PARAMS, extraParams);
				startActivity(intent);
			}
			
			@Override
			public void onProgress(int progress) {
			}
			
			@Override
			public void onError(int errCode, String description) {
				
			}
		});
    }

    @Override
    public void onFailed(int errorCode, String info) {

        WxLog.d(TAG, "login failed code = " + errorCode);
        // Records the failure status for the same event that login sent as started.
        UTWrapper.commitTBSEvent(65125, "Page_SSO_Native",1.0, null,"1",null, null, IMChannel.isWxAppId());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // After a cancel, nothing happens here; otherwise it records first-startup
                // statistics for the chat or list action, logs out of Login, plays the slide
                // animation and finishes.
                if (!hasCanceled) {
                    Intent intent = getIntent();
                    if (firstStartUp) {
                        String action = "";
                        try {
                            action = intent.getStringExtra(ParamConstant.ACTION_NAME);
                        } catch (Exception e) {
                        }
                        if (TextUtils.equals(action, ParamConstant.ACTION_START_CHAT)) {
                            TBS.Adv.ctrlClicked("合体", CT.Button, "启用旺信失败_聊天窗口");
                        } else if (TextUtils.equals(action, ParamConstant.ACTION_START_WWMSG_LIST)) {
                            TBS.Adv.ctrlClicked("合体", CT.Button, "启用旺信失败_会话列表");
                        }
                    }
                    Login.logout(TransActivity.this);
                    TransActivity.this.overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                    finish();
                }
            }
        });
    }

    @Override
    public void onSuccess() {
        WxLog.d(TAG, "login success");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Navigation is posted to the main thread and skipped if the user already
                // cancelled.
                if (!hasCanceled) {
                    gotoTargetActivity();
                }
            }
        });
        // The guide version write runs on the callback's thread right away, not inside the posted
        // runnable.
        if (PrefsTools.getGuideVersion(TransActivity.this) != 440) {
            PrefsTools.setGuideVersion(TransActivity.this, 440);
        }
    }
    
    /**
     * 网络是否未连接
     */
    private boolean isNetWorkNull() {
        // The method returns true when no ConnectivityManager is available, when there is no
        // active network, or when that network is neither connected nor connecting.
        boolean isNull = true;
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null || !info.isConnectedOrConnecting()) {
                isNull = true;
            } else {
                isNull = false;
            }
        }
        return isNull;
    }
    
    ///////////////////// 以下是视频会话相关// /////////////////////////////

    private void handleVideoChatAction() {
        // Uses the same loading mask and 4000 ms cancel timer as init, without the login-state
        // background handling.
        progressBar = (ProgressBar) findViewById(R.id.progress);
        cancelBtn = (Button) findViewById(R.id.cancel);
        startingTipView = (TextView) findViewById(R.id.start_tip);
        startingTipView.setText(R.string.starting_wx);
        cancelBtn.setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startingTipView.setText(R.string.starting_wx_too_long);
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        hasCanceled = true;
                        finish();
                    }
                });
            }
        }, 4000);
        Intent intent = getIntent();
        String toUserId = intent.getStringExtra(ParamConstant.USERID);
        // The account is looked up by the raw userid extra, with no prefix added. If it is logged
        // in, the video chat opens directly. If it has a token, a token login runs through
        // WangXinLoginCallback. Otherwise the user is logged out and the activity ends.
        IWangXinAccount mAccount = WangXinApi.getInstance().getAccount(toUserId);
        if (mAccount != null && mAccount.getLoginState() == WXType.WXLoginState.success) {
        	gotoVideoChat();
        }else if(mAccount != null && !TextUtils.isEmpty(mAccount.getToken())){
            YWLoginParam loginParam = YWLoginParam.createLoginParam(
                    AccountUtils.getShortUserID(mAccount.getLid()), mAccount.getToken());
            loginParam.setPwdType(YWPwdType.token);
            mAccount.login(new WangXinLoginCallback(),loginParam, 30 * 1000L);
        }else{
            Login.logout(TransActivity.this);
            TransActivity.this.overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
            finish();
        }
	}
	
	private void gotoVideoChat(){
		// Any existing file at this external-storage path is deleted before the chat starts; if
		// the file is absent, delete just returns false and the result is not checked.
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wangxin/videoChat/VideoCall";
		File logFile = new File(filePath);
		logFile.delete();
		Intent intent = getIntent();
        // Copies the video-chat extras into a new MainTabActivity intent under new key names;
        // to_user keeps its key.
        Intent videoIntent = new Intent(TransActivity.this, com.alibaba.mobileim.ui.tab.MainTabActivity.class);
		videoIntent.setAction(ParamConstant.ACTION_START_VIDEO_CHAT);
		videoIntent.putExtra("VideoChatRoomId",
				intent.getStringExtra(ParamConstant.VIDEO_CHAT_ROOM_ID));
		videoIntent.putExtra("VideoChatNick", intent.getStringExtra(ParamConstant.VIDEO_CHAT_NICK));
		videoIntent.putExtra("VideoChatAvatarUrl", intent.getStringExtra(ParamConstant.VIDEO_CHAT_AVATAR));
		videoIntent.putExtra("VideoChatintroduction", intent.getStringExtra(ParamConstant.VIDEO_CHAT_INTRODUCTION));
		videoIntent.putExtra("VideoChatTitle", intent.getStringExtra(ParamConstant.VIDEO_CHAT_TITLE));
		videoIntent.putExtra(ParamConstant.TOUSER, intent.getStringExtra(ParamConstant.TOUSER));
        startActivity(videoIntent);
		finish();
	}
	
	/**
	 * Failure always logs out and finishes, without checking hasCanceled; success opens the video
	 * chat only if the user has not cancelled.
	 */
	public class WangXinLoginCallback implements ILoginResult{

        @Override
        public void onFailed(int errorCode, String info) {
            handler.post(new Runnable() {
                
                    
                @Override
                public void run() {
                    Login.logout(TransActivity.this);
                    TransActivity.this.overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                    finish();
                }
            });
        }

        @Override
        public void onSuccess() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!hasCanceled) {
                        gotoVideoChat();
                    }
                }
            });
        }
        
    }

}
