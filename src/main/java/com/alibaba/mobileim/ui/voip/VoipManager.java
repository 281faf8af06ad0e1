/*
 * Keeps one process-wide controller that binds to a VoIP service and relays calls and call events
 * between that service and the app's screens. It binds to the service and registers an account on
 * it. It hands call, answer, reject and hang-up requests to a proxy built from the binder. Events
 * from the service arrive on a callback stub and are posted to the main thread. There they drive
 * the ringer, the notification and the listeners, and record an end-of-call message into the
 * conversation. Shared state (the proxy, the cached account, the current VoipCell and the ringer)
 * is set on connect, call or incoming alert and cleared on disconnect, reject, hang-up, error or
 * loss of network.
 */
package com.alibaba.mobileim.ui.voip;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.conversation.VoipConversationAdapter;
import com.alibaba.mobileim.ui.system.manager.UpdateUitls;
import com.alibaba.mobileim.ui.voip.event.IIVoipCallback;
import com.alibaba.mobileim.ui.voip.service.IIVoipAccount;
import com.alibaba.mobileim.ui.voip.service.IIVoipIO;
import com.alibaba.mobileim.ui.voip.service.IIVoipSession;
import com.alibaba.mobileim.ui.voip.service.VoipParamExt;
import com.alibaba.mobileim.ui.voip.service.VoipService;
import com.alibaba.mobileim.ui.voip.service.VoipStatistic;
import com.taobao.statistic.TBS;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Registers itself as a network-state listener when constructed, so `onNetWorkChange` can tear
 * down an active call when the network drops.
 */
public class VoipManager implements NetWorkState.INetWorkStateChangeListener{
	/**
	 * 作当服务启动或停止的监听
	 *
	 */
	public interface IVoipStartListener{
		/**
		 * Called from `onServiceConnected`, or at once from `startVoipService` when a connection
		 * already exists.
		 */
		void onStart();
		void onStop();
	}

	/**
	 * Voip服务的监听类，实现了回调接口
	 *
	 */
	class VoipServiceConnection implements ServiceConnection{
		/**
		 * Can be replaced by `setIVoipStartListener`; `stopVoipService` does this just before
		 * unbinding.
		 */
		private IVoipStartListener mListener = null;
		VoipServiceConnection(IVoipStartListener listener){
			super();
			mListener = listener;
		}
		public void setIVoipStartListener(IVoipStartListener listener){
			mListener = listener;
		}
		
		/**
		 * Wraps the binder in a new `VoipIOProxy` and stores it in the static `mVoipProxy`. Every
		 * proxy-based method of the manager checks or uses that field, so they only work after
		 * this has run.
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			WxLog.i(TAG, "onServiceConnected");
			IIVoipIO ivio = IIVoipIO.Stub.asInterface(service);
			mVoipProxy = new VoipIOProxy(ivio);

			if (mListener != null) {
				mListener.onStart();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			WxLog.i(TAG, "onServiceDisconnected");
			// Drops both the proxy and the cached account, so the next `getVoipAccout` call goes
			// through the full setup path again.
			mVoipProxy = null;
			mIVoipAccount = null;
			if (mListener != null) {
				mListener.onStop();
			}
		}
	}

	/**
	 * Voip状态回调接口；包括：
	 *  断开，拒绝，接通，错误，网络状态
	 */
	public interface VoipBaseLisnter{
		/**
		 * 断开连接
		 * @param userID 用户ID
		 */
		void onDisconnect(String userID);
		/**
		 * 对方拒绝
		 * @param userID 用户ID
		 */
		void onReject(String userID);
		/**
		 * 接通，认为开始通话
		 * @param userID 用户ID
		 */
		void onEstablished(String userID);
		/**
		 * voip状态错误
		 * @param errorCode 错误代码
		 * @param errCodeMsg 错误信息
		 */
		void onError(int errorCode, String errCodeMsg);
		
		/**
		 * Voip通话网络状态回报
		 * @param statistics
		 */
		void onVoipNetstate(VoipStatistic statistics);
	}

	/**
	 * Voip活动的状态回调
	 *
	 */
	public interface VoipCallLisnter{
		/**
		 * 连接状态
		 * @param userID 用户ID
		 * @param sessionid 对话ID
		 */
		void onConnecting(String userID, int sessionid);
		
		/**
		 * 媒体开始
		 * @param userID 用户ID
		 */
		void onMediaStarted(String userID);
		
		/**
		 * 留言提示准备
		 */
		void onMessagePrepare();

		/**
		 * 录音开始提示
		 */
		void onMessageRecording();
	}

	private static  final String SIP_WXACOUNT_SRV_OUT = "sip.voip.example";
	private static  final String SIP_WXACOUNT_SRV_IN = "";

	private static  final String TURN_SERVER_OUT = "turn.voip.example:8080";
	private static  final String TURN_SERVER_PRE = "203.0.113.20:8080";

	private static  final String TURN_SERVER_IN = "203.0.113.10:3478";
	
	private static  final String TURN_PWD = "TURN_PASSWORD";
	private static final String TAG = "VoipManager";
	/**
	 * Lazily created by `getInstance`; `startVoipService` binds its connection to this instance.
	 */
	private static VoipManager sVoipManager = null;
	/**
	 * Static and shared, so it is set and cleared by the connection callbacks and by
	 * `stopVoipService`, whichever instance runs them.
	 */
	private static VoipIOProxy mVoipProxy= null;
		
	//缓存本地turnserver
	public static String TURN_SERVER = "";

	/**
	 * Created lazily by `resetRing`, so every path calls `resetRing` before it uses the ringer.
	 */
	private VoipRinger mRinger;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the current call's peer, direction and start time. `notifyMessage` reads it to build
	 * the end-of-call message, and `cancelNotification(true)` clears it.
	 */
	private VoipCell mVoipCell;
	private	VoipBaseLisnter	mVoipBaseLisnter;
	private	VoipCallLisnter	mVoipCallLisnter;
	

	/**
	 * Set by `register`; the event callbacks that record end messages call `mWxContext.getID()` on
	 * it.
	 */
	private EgoAccount mWxContext = null;
	private IIVoipAccount mIVoipAccount = null;
	private VoipServiceConnection mConn;
	/**
	 * Set by `register` and used by `onNetWorkChange` as the local ID for the end message.
	 */
	private String mSelfID = null;
	/**
	 * Counted by `countDisUnBind` and reset by `clearDisUnBind`.
	 */
	private int mUnBindCount = 0;
	
	/**
	 * Refreshed on every `getInstance` call, so `register` picks its servers from the current
	 * domain setting.
	 */
	private static WXType.WXEnvType NET_DOMAIN  = WXType.WXEnvType.online;
	private VoipStatistic mVoipStatistic = null;

	/**
	 * Written from the ringer callback and read on the service's calling thread in
	 * `onPlayLocalRecord`, so it is accessed only through synchronized accessors.
	 */
	private boolean mIsClientFinished;
	private NetWorkState mNetState = null;
	
	public static synchronized VoipManager getInstance(){
		// Re-reads the domain before the null check, so this happens on every call and not only
		// the first.
		NET_DOMAIN = IMChannel.getDomain(WangXinApi.getApplication());
		if (null == sVoipManager) {
			sVoipManager = new VoipManager();
		}
		return sVoipManager;
	}

	public VoipStatistic getVoipStatistic(){
		return mVoipStatistic;
	}
	/**
	 * Private so instances come only through `getInstance`.
	 */
	private VoipManager(){
		mNetState = WangXinApi.getInstance().getNetWorkState();
		mNetState.addNetWorkChangeListener(this);
	}
	
	/**
	 * 开启服务
	 * @return void
	 */
	private void startVoipService(IVoipStartListener listener){
		// The intent carries only an action, named after `VoipService`.
		Intent serviceIntent = new Intent();
		serviceIntent.setAction(VoipService.class.getName());
		// A non-null connection means a bind was already requested, so the listener is started at
		// once and no second bind is made.
		if (mConn != null) {
			if (listener != null) {
				listener.onStart();
			}
			WxLog.w(TAG, "startVoipService is already called.");
		} else {
			// Created through `getInstance()` so the connection's field writes land on the
			// singleton.
			mConn = getInstance().new VoipServiceConnection(listener);
			WangXinApi.getApplication().bindService(serviceIntent, mConn,
					Context.BIND_AUTO_CREATE);
			WxLog.i(TAG, "startVoipService.");
			if(IMChannel.DEBUG){
				NotificationUtils.showToast("srv:start voip service", WangXinApi.getApplication());
			}
		}
	}
	
	/**
	 * 停止服务
	 * @return void
	 */
	private void stopVoipService(IVoipStartListener listener){
		if (mConn != null) {
			// Sessions are killed while the proxy is still usable; the proxy is nulled below.
			killSession();
			// Replaces the start-time listener so it no longer gets `onStop`; a null argument
			// simply removes it.
			mConn.setIVoipStartListener(listener);
			WangXinApi.getApplication().unbindService(mConn);
			mConn = null;
			mIVoipAccount = null;
			mVoipProxy = null;
			WxLog.i(TAG, "stopVoipService.");
			if(null != mVoipBaseLisnter){
				// Listeners get the same code -5 that `onNetWorkChange` sends when the network
				// drops.
				mVoipBaseLisnter.onError(-5,"so leak wifi that disconnect");
			}
			if(IMChannel.DEBUG){
				NotificationUtils.showToast("srv:stop Voip Service", WangXinApi.getApplication());
			}
		}
	}
	/**
	 * 清除重连计数
	 */
	public void clearDisUnBind(){
		// Resets the counter that `countDisUnBind` increments.
		mUnBindCount = 0;
		WxLog.i(TAG, "clearDisUnBind:"+ mUnBindCount);
	}
	
	/**
	 * 增加重连计数
	 */
	public boolean countDisUnBind(){
		// Returns true on every fifth call and starts the count again. For example, calls 1 to 4
		// leave the counter at 1 to 4 and return false; call 5 raises it to 5, resets it to 0 and
		// returns true.
		boolean ret = false; 
		mUnBindCount++;
		WxLog.i(TAG, "countDisUnBind:"+ mUnBindCount);
		if(mUnBindCount >4){
			mUnBindCount = 0;
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 设置VOIP是否为PushTalk
	 * @param state 是否PushTalk
	 */
	public void setIsPushTalk(boolean state){
		// Does nothing until an account has been cached by `getVoipAccout`. State 5 is set when
		// `state` is true and state 2 otherwise; remote errors are only logged.
		if(null != mIVoipAccount){
			try {
				if(state){
					WxLog.i(TAG, "isPushTalk");
					mIVoipAccount.setVoipState(5);
				}else{
					WxLog.i(TAG, "is not PushTalk");
					mIVoipAccount.setVoipState(2);
				}
			} catch (RemoteException e) {
				WxLog.w(TAG, e);
			}
		}
	}
	
	/**
	 * 通过主叫的ID获取sessionID
	 * @param account 此跳通话所属的用户
	 * @param userID 主叫的ID
	 * @return IIVoipSession
	 */
	public synchronized IIVoipSession getVoipSession(IIVoipAccount account,String userID){
		// Returns null when `account` is null, when the service is not connected, or when the
		// remote lookup fails. The false flag is passed to `getSessionByPeerID` unchanged.
		IIVoipSession isession = null;
		if(null == account){
			return isession;
		}
		if(null != mVoipProxy){
	       try {
	    	   // The lookup goes through the account passed in; the proxy is only checked for
	    	   // being connected.
	    	   isession = account.getSessionByPeerID(userID,false);
	       } catch (RemoteException e) {
	    	   WxLog.w(TAG, e);
	       }
		}
		return isession;
	}

	/**
	 * 发起呼叫
	 * @param account 发起呼叫账户
	 * @param isession 用户session
	 * @param cell 用户信息
	 */
	public int call(EgoAccount wx, IIVoipAccount account, IIVoipSession isession, VoipCell cell){
		// Returns -1 without side effects unless both `account` and the proxy exist. Otherwise it
		// stores the cell, takes audio focus, plays the outgoing call tone and returns the proxy's
		// result.
		int ret = -1;
		if((null != account)&&(null != mVoipProxy)){
			mVoipCell = cell;
			//请在此处重新获取取焦以及启动铃声
			AudioFocus.getInstance().Focus(false);
			// Stops any earlier tone, or creates the ringer on first use, before the outgoing call
			// tone starts.
			resetRing();
			mRinger.ring(R.raw.voip_call, false, true, false,null);
       	 	ret = mVoipProxy.call(account, isession);
		}
		return ret;
	}

	
	/**
	 * Returns null when the service is not connected.
	 */
	public 	IIVoipAccount	getVoipAccout(EgoAccount wx){
		IIVoipAccount account = null;
		if(null !=mVoipProxy){
			// An account already fetched is fetched again but not set up again, because the setup
			// below already ran on the first fetch.
			if(null != mIVoipAccount){
				mIVoipAccount = mVoipProxy.getVoipAccount();
				account = mIVoipAccount;
			}else{
				// On the first fetch the account is given reserved value 0, the channel's I/O
				// object and the context of `wx`, so `wx` must be non-null here. A
				// `DeadObjectException` means the service has gone; it is caught before the
				// general `RemoteException` and null is returned without logging.
				try {
					mIVoipAccount = mVoipProxy.getVoipAccount();
					if(null != mIVoipAccount){
						mIVoipAccount.setReserved(0);
						mIVoipAccount.setIInetIO(IMChannel.getIInetIO());
						mIVoipAccount.setWXContext(wx.asInterface());
						account = mIVoipAccount;
					}
				}catch(DeadObjectException de) {
					// 服务已退出，返回null
	       		} catch (RemoteException e) {
					WxLog.w(TAG , e);
				}
			}
		}
		return account;
	}

	/**
	 * Keeps an existing cell and only adopts `cell` when none is set. Returns false when no
	 * session exists for the peer or the remote lookup fails, and true once a call screen has been
	 * started.
	 */
	public boolean showVoipUI(String userID, VoipCell cell){
		if(null == mVoipCell){
			mVoipCell = cell;
		}
		// The ID is converted with `AccountUtils` before lookup, the same conversion `register`
		// uses for the self ID.
		String scrName = AccountUtils.hupanIdToTbId(userID);
		IIVoipSession session = null;
		int voipType = 0;
       try {
    	   session = mIVoipAccount.getSessionByPeerID(scrName,false);
    	   if(null == session) return false;
			voipType = session.getVoipType();
       } catch (RemoteException e) {
    	   WxLog.w(TAG, e);
    	   return false;
       }

		// The notification is removed but the cell is kept, because it is passed to the screen
		// below.
		cancelNotification(false);

		Intent intent = null;
		// Voip type 0 opens `VoipCallActivity`; any other value opens `VoipAcceptActivity`.
		if(voipType == 0){
			intent = new Intent(WangXinApi.getApplication(), VoipCallActivity.class);
		}else{
			intent = new Intent(WangXinApi.getApplication(), VoipAcceptActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("call_info", mVoipCell);
		WangXinApi.getApplication().startActivity(intent);
		return true;
	}
	
	public	VoipBaseLisnter	getVoipBaseLisnter() {
		return mVoipBaseLisnter;
	}

	public void setVoipBaseLisnter(VoipBaseLisnter voipBaseLisnter) {
		this.mVoipBaseLisnter = voipBaseLisnter;
	}

	public	VoipCallLisnter	getVoipCallLisnter() {
		return mVoipCallLisnter;
	}

	public void setVoipCallLisnter(VoipCallLisnter voipCallLisnter) {
		this.mVoipCallLisnter = voipCallLisnter;
	}

	public void clearRingAndNotification(){
		cancelNotification(true);
		resetRing();
	}

	/**
	 * Cancels the notification whose ID is the `R.string.voip_notification` resource value. Any
	 * exception from the system service is ignored, so clearing the cell still happens.
	 */
	private void cancelNotification(boolean isCancelCell){
		NotificationManager notificationManager = null;
		try {
			notificationManager = (NotificationManager)WangXinApi.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(R.string.voip_notification);
		}catch (Exception e) { }
		// Callers that record an end message call `notifyMessage` before this, since
		// `notifyMessage` returns early once the cell is null.
		if(isCancelCell) mVoipCell = null;
	}
	
	/**
	 * Finds the session by call ID, then deletes it by that session's peer ID. Returns true only
	 * when a session was found and the delete raised no remote error.
	 */
	public boolean deleteSession(int callID){
		boolean ret = false;
		IIVoipAccount account = getVoipAccout(mWxContext);
		if(null != account){
		       try {
		    	   IIVoipSession session = account.getSessionByCallID(callID);
		    	   if(null != session ){
		    		   WxLog.e(TAG, "delete session");
		    		   getVoipAccout(mWxContext).delSessionByPeerID(session.getPeerID());
		    		   ret = true;
		    	   }
		       } catch (RemoteException e) {
		    	   WxLog.w(TAG, e);
		       }
		}
		return ret;
	}
	/**
	 * 其中一方断开请求，结束本次会话
	 */
	private void finishSession(int callId, boolean notStop){
		// Shared end-of-call path for a remote disconnect and for a finished voice-mail recording.
		WxLog.d(TAG, "finishSession");
		// Runs before `cancelNotification(true)` because the end message is built from the cell
		// that call clears.
		notifyMessage(mWxContext.getID());
		cancelNotification(true);
		resetRing();
		// `notStop` is true after a recorded message, so the finish tone is skipped there.
		if(!notStop){
			mRinger.ring(R.raw.voip_finish, false, false, true, null);
		}
		// When a base listener exists the session is left to it; otherwise the session is deleted
		// here.
		if(null != mVoipBaseLisnter){
			mVoipBaseLisnter.onDisconnect(null);
		}else{
			deleteSession(callId);
		}
		if(IMChannel.DEBUG){
			NotificationUtils.showToast("stat:onDisconnect", WangXinApi.getApplication());
		}
	}

	/**
	 * Needs a connected proxy, since it ends with `mVoipProxy.init`. It sets the self ID, picks
	 * SIP and TURN servers by `NET_DOMAIN`, and initialises the service with the account and
	 * parameters. An environment outside the four checked leaves the server settings untouched.
	 */
	public void register(EgoAccount wxContext, IIVoipAccount account){
		try {
			mSelfID = wxContext.getID();
			account.setProcotolType(3);

			IWangXinAccount ac = WangXinApi.getInstance().getAccount();

			account.setSelfID(AccountUtils.hupanIdToTbId(wxContext.getID()), 0, "1234", ac.getShowName());

			// The protocol type is set again after `setSelfID`, with the same value as before.
			account.setProcotolType(3);
			VoipParamExt param = new VoipParamExt();

			if(NET_DOMAIN == WXType.WXEnvType.online || NET_DOMAIN == WXType.WXEnvType.onlineReallot){
				WxLog.w(TAG, "Lines ENV");
				account.setVoipServer(SIP_WXACOUNT_SRV_OUT);
				account.enableTurn(TURN_SERVER_OUT, account.getSelfID(), TURN_PWD);
				param.setTurnServer(TURN_SERVER_OUT);
				param.setDomain(SIP_WXACOUNT_SRV_OUT);
			}else if(NET_DOMAIN == WXType.WXEnvType.daily || NET_DOMAIN == WXType.WXEnvType.dailyReallot){
				WxLog.w(TAG, "Daily ENV");
				account.setVoipServer(SIP_WXACOUNT_SRV_IN);
				account.enableTurn(TURN_SERVER_IN, account.getSelfID(), TURN_PWD);
				param.setTurnServer(TURN_SERVER_IN);
				param.setDomain(SIP_WXACOUNT_SRV_IN);
			}else if(NET_DOMAIN == WXType.WXEnvType.pre){
				WxLog.w(TAG, "pre ENV");
				account.setVoipServer(SIP_WXACOUNT_SRV_OUT);
				account.enableTurn(TURN_SERVER_PRE, account.getSelfID(), TURN_PWD);
				param.setTurnServer(TURN_SERVER_PRE);
				param.setDomain(SIP_WXACOUNT_SRV_OUT);
			}else if(NET_DOMAIN == WXType.WXEnvType.test){
				account.setVoipServer("");
				account.enableTurn(TURN_SERVER_IN, account.getSelfID(), TURN_PWD);
				param.setTurnServer(TURN_SERVER_IN);
				param.setDomain("");
			}
			param.setSipTransport(3);
			param.setTurnPwd(TURN_PWD);
			param.setTurnUser(account.getSelfID());
	       	// A cached TURN host overrides the server chosen above. Only the `daily` domain gets
	       	// ":3478"; every other domain, `dailyReallot` included, gets ":8080". For example,
	       	// with a cached host "h", a `pre` environment ends up with "h:8080".
	       	if (TURN_SERVER.length() != 0) {
	       		if(NET_DOMAIN == WXType.WXEnvType.daily){
	       			param.setTurnServer(TURN_SERVER+":3478");
	       		}else{
	       			param.setTurnServer(TURN_SERVER+":8080");
	       		}
	       	}
			
			// Stored before `init` so the callbacks that use `mWxContext` have it once the service
			// starts reporting events.
			mWxContext = wxContext;
			// The callback is attached before `init` so events raised during initialisation have
			// somewhere to go.
			account.setVoipCallback(new VoipListener());
			mVoipProxy.init(account, param);
		
		} catch (RemoteException e) {
			WxLog.w(TAG, e);
		}
	}
	
	/**
	 * Receives events from the remote service. Each handler except `onRegisted` and
	 * `onPlayLocalRecord` posts its work to the main-thread handler, so listener calls, ringer use
	 * and changes to the cell happen on the main thread.
	 */
	private class VoipListener extends IIVoipCallback.Stub {
		@Override
    	public void onConnecting(final IIVoipSession session) throws RemoteException { 
			// Reports the peer and call ID only to the call listener; with no listener only the
			// debug toast can appear.
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if(null != mVoipCallLisnter){
						try{
							mVoipCallLisnter.onConnecting(session.getPeerID(), session.getCallID());
			       		}catch (RemoteException e) {
			       			WxLog.w(TAG, e);
			       		}
					}
					if(IMChannel.DEBUG){
						NotificationUtils.showToast("stat:onConnecting", WangXinApi.getApplication());
					}
				}
			});
	    }
		
		//来电时，弹出接听窗口
	    @Override
    	public void onAlerting(final IIVoipSession iSession) throws RemoteException { 
			 // Builds a new incoming cell, takes audio focus, starts the ring and opens the accept
			 // screen by action name.
			 mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					WxLog.i(TAG, "onAlerting");
		    	   	try {
						TBS.Ext.commitEvent("VOIP", 24217, "接收方收到语音聊天请求", iSession.getPeerID());
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
					Intent intent = new Intent("com.alibaba.mobileim.action.INACCEPT");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					VoipCell	cell = new VoipCell(false);

					try {
						// The peer ID is converted back with `AccountUtils.tbIdToHupanId`, the
						// reverse of the conversion used when dialling.
						cell.setUserId(AccountUtils.tbIdToHupanId(iSession.getPeerID()));
						String availableUserName = null;
						IWangXinAccount account = WangXinApi.getInstance().getAccount();
						if (account != null) {
							IWxContact contact = account.getContactManager().getContact(cell.getUserId());
							if (contact != null) {
								availableUserName = contact.getShowName();
							}
						}
						// A contact's show name wins; the peer's display name from the session is
						// used when there is no account, no contact or an empty show name.
						if(!TextUtils.isEmpty(availableUserName)) {
								cell.setUserName(availableUserName);
						} else {
								cell.setUserName(iSession.getPeerDisplayName());
						}

		    	   	  	// The user-to-user data is URL-decoded as UTF-8. A remote or encoding
		    	   	  	// error is logged and leaves the later cell fields unset, but the screen
		    	   	  	// is still opened.
		    	   	  	cell.setUser2userData(URLDecoder.decode(iSession.getUset2UserData(),"UTF-8"));
					} catch (RemoteException e) {
						WxLog.w(TAG, e);
					} catch (UnsupportedEncodingException e) {
						WxLog.w(TAG, e);
					}
					intent.putExtra("call_info", cell);
					//请在此处获取取焦以及启动铃声
	        	   	AudioFocus.getInstance().Focus(true);
		    		// The new cell replaces any earlier one, so the end message for this call
		    		// describes the incoming peer.
		    		mVoipCell = cell;
		    		if(IMChannel.DEBUG){
		    			NotificationUtils.showToast("stat:onAlerting ", WangXinApi.getApplication());
		    		}
		    		resetRing();
    				mRinger.ring(R.raw.voip_ring, true, true, true,null);
		    		WangXinApi.getApplication().startActivity(intent);
				}
			});
	    }
	    

	    /**
	     * 拨打电话或接听电话时，对方拒绝
	     */
	    @Override
    	public void onReject(final IIVoipSession session) throws RemoteException { 
			// Listeners are told first, then the end message is recorded before the cell is
			// cleared.
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if(null != mVoipBaseLisnter){
						mVoipBaseLisnter.onReject("");
					}
					// Needs `mWxContext`, which `register` sets.
					notifyMessage(mWxContext.getID());
					cancelNotification(true);
					resetRing();
				}
			});
	    }
	    /**
	     * 拨打电话或接听电话时，得到回应，接通电话
	     */
	    @Override
    	public void onEstablished(final IIVoipSession session) throws RemoteException { 
			 // Stops the ring, tells the base listener, and stamps the cell's start time.
			 mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					WxLog.i(TAG, "onEstablished");
		        	resetRing();
					try {
						// The vibrator call is made only for voip type 0.
						if(session.getVoipType() == 0){
			        		mRinger.vibrator(false);
			        	}
					} catch (RemoteException e) {
						WxLog.w(TAG, e);
					}
		        	if(null != mVoipBaseLisnter){
		        		try {
							mVoipBaseLisnter.onEstablished(session.getPeerID());
			       		} catch (RemoteException e) {
			       			WxLog.w(TAG, e);
			       		}
		        	}
		        	if(IMChannel.DEBUG){
		        		String msg = "";
		        		try {
		            		if(session.getUseP2p() == 0){
		        				msg = " not use ICE";
		            		}else{
		            			msg = " use ICE";
		            		}
		            	} catch (RemoteException e) {
		            		WxLog.w(TAG, e);
		            	}
		        		NotificationUtils.showToast("stat:onEstablished "+msg, WangXinApi.getApplication());
		        	}

					//开始计时
					if(null != mVoipCell){
						// The start time is taken from the elapsed-time clock, the same clock
						// `notifyMessage` uses to measure the call's length.
						mVoipCell.setStartTime(SystemClock.elapsedRealtime());
					}
				}
			});
	    }

	    /**
	     * 拨打电话或接听电话时，其中有一方主动断开
	     */
	    @Override
    	public void onDisconnect(final IIVoipSession session,final boolean isVoiceMail) throws RemoteException { 
			 // Releases audio focus, turns the speaker off and drops the statistics before
			 // choosing how to end the call.
			 mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					AudioFocus.getInstance().unFocus();
					VoipAudio.getIntance().setSpeakerphoneOn(false);
		        	mVoipStatistic = null;
					WxLog.i(TAG, "onDisconnect");
	
					// For voice mail only the recorder is stopped; the session is finished later
					// through the recorder's `onLeaveMessageFinished` callback, which passes
					// `notStop` as true.
					if(isVoiceMail){
						VoipAudio.getIntance().finishRecorder();
						WxLog.e(TAG,"hungup:Leave message");
					} else{
						// A normal disconnect plays the finish tone.
						try {
							finishSession(session.getCallID(), false);
						} catch (RemoteException e) {
							WxLog.w(TAG, e);
						}
					}
				}
			});
	    }

	    @Override
    	public void onError(final int errNumber, final String errCodeMsg) throws RemoteException {
			 // Records the end message, clears the notification and cell, stops the ring, then
			 // passes the error to the base listener.
			 mMainHandler.post(new Runnable() {
				@Override
				public void run() {
	        	// The switch has only a default branch, so every error code is handled the same
	        	// way.
	        	switch(errNumber){
	        	default:
	        		if(IMChannel.DEBUG){
	        			WxLog.e(TAG, "sip err:"+errCodeMsg);
	        			NotificationUtils.showToast("sip err:"+errCodeMsg, WangXinApi.getApplication(), 1);
	        		}
	        		notifyMessage(mWxContext.getID());
					cancelNotification(true);
					resetRing();
					if(null != mVoipBaseLisnter){
						mVoipBaseLisnter.onError(errNumber, errCodeMsg);
					}
					break;
	        	}
				}
			});
	    }
	    /**
	     * Registration success needs no action here.
	     */
	    @Override
    	public void onRegisted() throws RemoteException { 
	    }

	    
	    /**
	     * 音频启动
	     */
	    @Override
    	public void onMediaStarted(final IIVoipSession iSession) throws RemoteException { 
			 // The ring is always stopped; the call listener is notified with an empty user ID
			 // when one is set.
			 mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					resetRing();
					if(null != mVoipCallLisnter){
						if(IMChannel.DEBUG){
							WxLog.e(TAG, "stat:onMediaStarted");
							NotificationUtils.showToast("stat:onMediaStarted", WangXinApi.getApplication());
						}
						mVoipCallLisnter.onMediaStarted("");
					}
				}
			});
	    	
	    }
	    /**
	     * 拨打电话时，对方没有响应，转为留言情况
	     */
	    @Override
    	public void onLeaveMessage(final IIVoipSession iSession) throws RemoteException { 
			 // Plays a short tone, opens the call screen with the current cell, then starts
			 // recording for that cell's user.
			 mMainHandler.post(new Runnable() {
				@Override
				public void run() {
		        	resetRing();
					mRinger.ring(R.raw.voip_du, false, false, true,null);
					cancelNotification(false);

					if(IMChannel.DEBUG){
						WxLog.d(TAG, "stat:onLeaveMessage");
						NotificationUtils.showToast("stat:onLeaveMessage", WangXinApi.getApplication());
					}

		    		// The cell passed here may be null; that case is handled after the screen is
		    		// opened.
		    		Intent intent = new Intent(WangXinApi.getApplication(), VoipCallActivity.class);
		    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		intent.putExtra("call_info", mVoipCell);
		    		WangXinApi.getApplication().startActivity(intent);
	
		    		if(null != mVoipCallLisnter){
		    			WxLog.d(TAG, "stat:onMessagePrepare");
		    			mVoipCallLisnter.onMessagePrepare();
		    		}
					// With no cell there is no user to record for, so the account's sessions are
					// cleared instead.
					if(null == mVoipCell){
						try {
							mIVoipAccount.clearSession();
						} catch (RemoteException e) {
							WxLog.w(TAG, e);
						}
					} else{
						// Recording progress is passed on through the call listener's
						// `onMessageRecording`. Completion goes through `finishSession`.
						VoipAudio.getIntance().excuteRecorder(mVoipCell.getUserId(),
								new VoipAudio.ILeaveMessage(){
							@Override
							public void onLeaveMessageFinished(){
								WxLog.d(TAG, "stat:onLeaveMessageFinished");
								try {
									finishSession(iSession.getCallID(), true);
								} catch (RemoteException e) {
									WxLog.w(TAG, e);
								}
							}
							@Override
							public void onLeaveMessageStarting(){
								if(null != mVoipCallLisnter){
									WxLog.d(TAG, "stat:onLeaveMessageStarting");
									mVoipCallLisnter.onMessageRecording();
								}
							}});
					}
				}
			});
	    }
	    /**
	     * 通信时网络状态回报
	     */
	    @Override
    	public void onLossStatistic(final IIVoipSession iSession,final VoipStatistic statistics) throws RemoteException { 
			 mMainHandler.post(new Runnable() {
				@Override
				public void run() {
		        	// Cached for `getVoipStatistic`; disconnect, reject and hang-up set it back to
		        	// null.
		        	mVoipStatistic = statistics;
		        	if(null != mVoipBaseLisnter){
		        		mVoipBaseLisnter.onVoipNetstate(statistics);
		        	}
				}
			});
		} 

	    /**
	     * 播放本地提示音，等待播放结束后返回客户端是否已结束
	     */
	    @Override
    	public boolean onPlayLocalRecord(final IIVoipSession session,final String localID) throws RemoteException{
			// Runs on the service's calling thread and blocks it until the tone finishes or 15 s
			// pass. The result is reset to false first, so a timeout returns false.
			setIsClientFinished(false);
    		resetRing();
    		// A fresh lock per call, so overlapping requests do not wake each other.
    		final Object lock = new Object();
    		
    		// 延迟3s播放提示音
    		mMainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
		    		// `localID` picks the tone: "friend", "version", "offline", "voicemail" or
		    		// "busy". Any other value keeps the default tone. "voicemail" falls back to a
		    		// different tone when the SD card is not ready.
		    		int rid = R.raw.voip_du;
					if(localID.compareTo("friend") == 0){
						WxLog.d(TAG,"play local tip:not friend");
						rid = R.raw.voip_unfriend;
					}else if(localID.compareTo("version") == 0){
						WxLog.d(TAG,"play local tip:low version");
						rid = R.raw.voip_lowversion;
					}else if(localID.compareTo("offline") == 0){
						WxLog.d(TAG,"play local tip:off line");
						rid = R.raw.voip_offline;
					}else if(localID.compareTo("voicemail") == 0){
						if(UpdateUitls.isSDCardReady()){
							WxLog.d(TAG,"play local tip:voice mail");
							rid = R.raw.voip_voicemail;
						}else{
							WxLog.d(TAG,"play local tip:voice mail but no sdcrad");
							rid = R.raw.voip_norsp;
						}
					}else if(localID.compareTo("busy") == 0){
						WxLog.d(TAG,"play local tip:voice busy");
						rid = R.raw.voip_busy;
					}
					// The tone starts 3 s after the request, on the main thread.
					mRinger.ring(rid, false, false, false, new VoipRinger.IRingCallback(){
						@Override
						public void onMediaPlayComplete(boolean result) {
							// The returned flag is the inverse of the ringer's result, and the
							// waiting thread is woken only after the flag is stored.
							setIsClientFinished(!result);
							synchronized (lock) {
								lock.notify();
							}
						}});
				}
				
			}, 3000);
    		
    		// Waits at most 15000 ms. The tone cannot start before 3 s, so the notify comes after
    		// this wait begins.
    		synchronized(lock){//等待提示音播放完成，最多15s
    			try {
					lock.wait(15000);
				} catch (InterruptedException e) {
					WxLog.w(TAG, e);
				}
    		}
			WxLog.d(TAG,"onPlayLocalRecord finished");
    		// Read through the synchronized getter because the flag was written on the main
    		// thread.
    		return isClientFinished();
    	}
	}

	protected boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}
	/**
	 * Unbinds any existing connection, then binds again. Once connected it registers the account,
	 * provided the account's state is 0 and a user is logged in.
	 */
	private void initServerMainThread(final EgoAccount wxContext){
		if (mConn != null) {
			stopVoipService( null);
		}
		mConn = null;
		// Runs after the new binding connects, when the proxy needed by `getVoipAccout` and
		// `register` exists.
		startVoipService(new IVoipStartListener() {

			@Override
			public void onStart() {
				IIVoipAccount vipAccount = getVoipAccout(wxContext);
         	   	//判断账号是否需要注册
            	if(null != vipAccount){
    				try {
						// An account in any state other than 0 is left as it is.
						if (vipAccount.getVoipState() == 0) {
	            	   		IWangXinAccount account =	WangXinApi.getInstance().getAccount();
		            	   	if(null != account){
		            	   		VoipManager.getInstance().register(wxContext,vipAccount);
		            	   	}
						}
					} catch (RemoteException e) {
						WxLog.w( TAG, e);
					}
            	}
			}

			@Override
			public void onStop() {
			}
		});
	}
	/**
	 * Does nothing on API level 9 or lower. On newer levels the work always runs on the main
	 * thread, posted there when called from another thread.
	 */
	public void initServer(final EgoAccount wxContext){
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
			if(isMainThread()){
				initServerMainThread(wxContext);
    		}
			else{
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						initServerMainThread(wxContext);
					}
				});
			}
		}
	}

	/**
	 * Does nothing when no account was cached. When the account is in state 3, the end message is
	 * recorded and the ring and notification are cleared before the service is unbound.
	 */
	private void quitServerMainThread(){
		if(null != mIVoipAccount){
			try {
				if(mIVoipAccount.getVoipState() == 3){
					if(null != mWxContext){
						notifyMessage(mWxContext.getID());
					}
					cancelNotification(true);
					resetRing();
				}
			} catch (RemoteException e) {
				WxLog.w(TAG, e);
			}
			stopVoipService( null);
		}
	}
	/**
	 * Same version and thread rules as `initServer`.
	 */
	public void quitServer(){
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
			if(isMainThread()){
				quitServerMainThread();
    		}
			else{
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						quitServerMainThread();
					}
				});
			}
		}
	}
	/**
	 * Either stops the current sound or, on first use, creates the ringer; in both cases `mRinger`
	 * is non-null afterwards.
	 */
	private void resetRing(){
		if(null != mRinger){
			mRinger.stopRing();
		}else{
			mRinger = new VoipRinger(WangXinApi.getApplication());
		}
	}
	
	/**
	 * 电话结束通用消息
	 */

	public void  notifyMessage(String localID){
		// Returns without recording when there is no current cell.
		if(null == mVoipCell){
			WxLog.e(TAG,"notifyMessage cell is null");
			return;
		}
		int timeLen = 0;
		int status_code = 0;
		boolean isCall = true;
		long lastSystemElapsedRealtime = 0;
		String sendID = null;
		String receiveID = null;
		String conversationId = null;
	
		if(null ==  mVoipCell){
			WxLog.e(TAG,"notifyMessage:voipcell is null");
			return;
		}
		
		// A start time of 0 means the call was never established, because `onEstablished` is where
		// it is set.
		lastSystemElapsedRealtime = mVoipCell.getStartTime();
		isCall = mVoipCell.isCall();
		// Status 49 is an outgoing call that never connected, 50 an incoming one that never
		// connected, and 51 a connected call of either direction, which is the only case with a
		// duration.
		if(lastSystemElapsedRealtime == 0 && isCall){
			status_code = 49;
		}else if(lastSystemElapsedRealtime == 0 && !isCall){
			status_code = 50;
		}else{
			// The long difference is cast to int before dividing. For example, a start at 10000 ms
			// and a now of 75500 ms give 65500 / 1000 = 65 seconds.
			timeLen = (int)(SystemClock.elapsedRealtime() - lastSystemElapsedRealtime)/1000;
			status_code = 51;
		}
		// For an outgoing call `localID` is the sender; for an incoming one the peer is. The
		// conversation is always keyed by the peer's ID.
		if(isCall){
			sendID = localID;
			receiveID = mVoipCell.getUserId();
			conversationId = mVoipCell.getUserId();
		}else{
			sendID = mVoipCell.getUserId();
			receiveID = localID;
			conversationId = mVoipCell.getUserId();
			
			String voipUser2UserData = mVoipCell.getUser2userData();
			if( !TextUtils.isEmpty(voipUser2UserData)){
				WxLog.d(TAG, voipUser2UserData);
			}
		}
		notifyOffVoip(sendID, receiveID,  conversationId , timeLen, status_code, mVoipCell.getUser2userData());
	
	}
	
	
	/**
	 * Builds the voip message and pushes it with the user-to-user data into the conversation
	 * through `VoipConversationAdapter`. `receiveID` is only used by the log.
	 */
	public void  notifyOffVoip(String sendID, String receiveID, String conversationId , int timeLen, int status_code, String user2userData){
		WxLog.d(TAG, "notifyOffVoip:"+sendID+" conversationId:"+conversationId);
		IMessage msg = MessageFactory.createVoipMessage(sendID, conversationId, timeLen, status_code);

		new VoipConversationAdapter(WangXinApi.getInstance().getAccount()).pushVoipMessage(conversationId, msg, user2userData);
	}
	

	public VoipCell getVoipcell() {
		return mVoipCell;
	}
	/**
	 * 结束所有session
	 */
	public void killSession(){
		// Does nothing when the service is not connected.
		WxLog.i(TAG, "killSession.");
		if(null != mVoipProxy){
			mVoipProxy.killSessions();		
		}
	}
	
	/**
	 * 获得底层音频状态
	 */
	public 	int getPhonyState(){
		// Returns -1 when the service is not connected; otherwise returns the proxy's value.
		int state = -1;
		if(null != mVoipProxy){
			state = mVoipProxy.getPhonyState();		
		}
		return state;
	}
	
	/**
	 * 静音
	 */
	public 	int setMute( int remoteUserid ){
		// Returns -1 when the service is not connected; otherwise returns the proxy's result.
		// `setUnmute` below follows the same pattern.
		int state = -1;
		if(null != mVoipProxy){
			state = mVoipProxy.setMute(remoteUserid);		
		}
		return state;
	}
	
	/**
	 * 取消静音
	 */
	public 	int setUnmute( int remoteUserid ){
		int state = -1;
		if(null != mVoipProxy){
			state = mVoipProxy.setUnmute(remoteUserid);		
		}
		return state;
	}
	
	/**
	 * 获得底层会话状态
	 */
	public 	int getVoipSate(){
		// Returns -1 when no user is logged in, no voip account can be obtained, or the remote
		// read fails.
		int state = -1;
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		if(null != account){
			IIVoipAccount voipAccount = getVoipAccout(account.getWXContext());
			if(null != voipAccount){
				try {
					state = voipAccount.getVoipState();
				} catch (RemoteException e) {
					WxLog.w(TAG, e);
				}
			}
		}
		return state;
	}
	
	@Override
	public void	onNetWorkChange(){
		// When mNetState.isNetWorkNull() is true, any ring is stopped, the cell is dropped and listeners get
		// -5. A session in state 3 is also killed and its end message is recorded first.
		if(mNetState.isNetWorkNull()){
			resetRing();
			if(getVoipSate() == 3){
				killSession();
				// Uses the self ID stored by `register`, and runs after `killSession` but before
				// `cancelNotification` clears the cell.
				notifyMessage(mSelfID);
				mRinger.ring(R.raw.voip_finish, false, false, true, null);
			}
			cancelNotification(true);
			if(null != mVoipBaseLisnter){
				mVoipBaseLisnter.onError(-5,"so leak wifi that disconnect");
			}
		}
	}

	/**
	 * The two accessors share the instance lock because the flag crosses threads in
	 * `onPlayLocalRecord`.
	 */
	public synchronized boolean isClientFinished() {
		return mIsClientFinished;
	}

	public synchronized void setIsClientFinished(boolean value) {
		this.mIsClientFinished = value;
	}
	
	/**
	 * Requires a connected service, because the proxy is used without a null check; `sendDTMF`
	 * below has the same precondition.
	 */
	public	void	setVolume(float times,int flag){
		mVoipProxy.setVolume(times, flag);
	}
	public	int	sendDTMF(IIVoipAccount account, IIVoipSession session, String dialString){
		return mVoipProxy.sendDTMF(account, session, dialString);
	}
	
	/**
	 * Returns -1 when the service is not connected.
	 */
	public  int		answer(IIVoipAccount account, IIVoipSession session){
		int ret = -1;
		if(null == mVoipProxy){
			WxLog.e(TAG, "answer:mVoipProxy is null");
		}else{
			ret = mVoipProxy.answer(account, session);
		}
		return ret;
	}
	
	/**
	 * The end message, notification, focus, speaker and statistics are cleared before the proxy
	 * call, so they are cleared even when the proxy is missing and -1 is returned.
	 */
	public 	int	reject(String id, IIVoipAccount account, IIVoipSession session){
		int ret = -1;
		notifyMessage(id);
		cancelNotification(true);
		AudioFocus.getInstance().unFocus();
		VoipAudio.getIntance().setSpeakerphoneOn(false);
    	mVoipStatistic = null;
		
		if(null == mVoipProxy){
			WxLog.e(TAG, "reject:mVoipProxy is null");
		}else{
			ret = mVoipProxy.reject(account, session);
		}
		return ret;
	}
	/**
	 * Cleans up locally first, then picks the result. It returns -1 for a null account or session,
	 * a remote error or a missing proxy. It returns 0 after stopping a voice-mail recording, and 3
	 * when the session was never created. Otherwise it returns the proxy's hang-up result.
	 */
	public	int	hungup(String id, IIVoipAccount account, IIVoipSession session){
		int ret = 0;
		notifyMessage(id);
		cancelNotification(true);
		resetRing();
		VoipAudio.getIntance().setSpeakerphoneOn(false);
		AudioFocus.getInstance().unFocus();
    	mVoipStatistic = null;
		
		if(null == account || null == session){
			WxLog.e(TAG, "hungup:session is null");
			ret = -1;
		}else{
			try {
				// In session state 7 a recording is in progress, so hanging up only stops the
				// recorder; the recorder's finish callback then ends the session.
				if(session.getVoipState() == 7){
					VoipAudio.getIntance().finishRecorder();
					WxLog.d(TAG, "hungup:Leave message");
					return ret;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				return -1;
			}
			try {
				// State 1 with call ID -1 means the service never created the call, so the
				// account's sessions are cleared locally without asking the proxy.
				if(session.getVoipState() == 1 && session.getCallID() == -1){
					account.clearSession();
					WxLog.d(TAG, "hungup:session hasn't created");
					return 3;
				}
			} catch (RemoteException e) {
				WxLog.w(TAG, e);
				return -1;
			}
			if(null == mVoipProxy){
				WxLog.e(TAG, "hungup:mVoipProxy is null");
				ret = -1;
			}else{
				ret = mVoipProxy.hungup(account, session);
			}
		}
		return ret;
	}
	
	/**
	 * Silently does nothing when the service is not connected.
	 */
	public void	transact(IIVoipAccount account,String msg){
		if(null != mVoipProxy ){
			mVoipProxy.transactData(account, msg);
		}
	}
}
