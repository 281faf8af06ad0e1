/*
 * Wraps one RtcEngine for a single voice or video call and keeps that call's state in a
 * process-wide singleton. create builds the engine, routes its callbacks through a forwarding
 * listener to whichever VideoEventListener is current, and registers local broadcast actions for
 * hang-up, incoming phone calls and room changes. Callers then store the session with
 * saveVideoChatEnv, drive the engine through the null-checked wrappers, and start the duration
 * timer with setupTime. leaveChannel is the single teardown path: it leaves the engine channel,
 * clears session fields, unregisters both receivers and detaches the UI listener, but keeps the
 * engine itself for later calls.
 */
package com.alibaba.mobileim.ui.videochat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.kit.common.IMPushNotificationHandler;
import com.alibaba.mobileim.ui.videochat.custom.VideoChatCustomManager;
import com.alibaba.mobileim.ui.videochat.custom.VideoChatCustomOperation;
import com.alibaba.mobileim.ui.voicechat.VoiceChatActivity;
import com.alibaba.mobileim.ui.voicechat.VoiceChatFloatViewManager;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.openim.videochat.R;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.RtcEngineEx;
import io.agora.rtc.video.VideoCanvas;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例管理类
 *
 */
public class VideoEngineManager {

	/**
	 * Created eagerly; rtcEngine stays null until create runs, so every engine wrapper below does
	 * nothing (or returns a default) before that.
	 */
	private static VideoEngineManager instance = new VideoEngineManager();
	/**
	 * Assigned by create and never cleared; leaveChannel only leaves the channel, so wrappers
	 * still reach the engine after teardown.
	 */
	private RtcEngine rtcEngine;
	
	/**
	 * Passed to RtcEngine.create as the event handler; create attaches the forwarding listener to
	 * it and destroy detaches it.
	 */
	private MessageHandler mMessageHandler;
	
	//声网的channelId
	private String channelId = ""; 

	
	//会话的target
	private String targetId = "";
	
	//主频道的uid
	private int mMainUid;
	
	//本地视频画面的uid
	private int mLocalUid;
	
	//声网传过来的uid的列表
	private List<Integer> mUidList ;
	
	//所有频道的帧布局canvas的map
	private LinkedHashMap<Integer,VideoCanvas> mVideoCanvasMap = new LinkedHashMap<Integer,VideoCanvas>();
	

	
	//动态密钥
	private String mDynimicKey = "";
	
	//AES128 secret
	private String AES128Secret;
	
	//是否开启了画中画模式
	private boolean mInWindowMode = false;
	
	
	/**
	 * Set by create and nulled by leaveChannel; handleHomeKeyEvent puts it in the resume intent
	 * and uses it to pick the notification icon.
	 */
	private UserContext mUserContext;
	
	/**
	 * Guards setupTime so a call starts only one tick sequence; only leaveChannel resets it, not
	 * cancelTimer.
	 */
	private boolean mTimeStarted = false;
	
	/**
	 * Timer tasks run on the Timer's own thread, so ticks, conversation writes, float-view removal
	 * and toasts are posted here to run on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	//计时用的 Timer
	private Timer mTimer;
	
	//时间变量
	private int time ; 
	
	private String mNick;
	
	private String mAvatarUrl;
	
	//圈子视频
	private long mTribeId;
	
	//会话界面的updateTime监听
	private VideoTimeUpdateListener mVideoTimeUpdateListener;
	
	//通话界面的事件监听
	private VideoEventListener videoEventListener;
	
	/**
	 * Non-null only between saveVideoChatEnv and leaveChannel, which lets saveVideoChatEnv avoid
	 * registering it twice.
	 */
	private HomeKeyEventBroadCastReceiver mHomeKeyEventBroadCastReceiver;
	
	private String mCurrentCvsId;
	
	/**
	 * Chooses the customType value of the offline message and whether the home-key notification
	 * reopens the voice or the video activity; leaveChannel resets it to false.
	 */
	private boolean mIsVoiceChat = false;//是否是语音聊天,默认为否
	
	//是否是多人视频
	private boolean mIsMultiChat;
	
	private static final String TAG = "VideoEngineManager";
	
	/**
	 * Private so getInstance is the only way to reach the shared state.
	 */
	private VideoEngineManager() {
		
	}

	public static VideoEngineManager getInstance() {
		return instance;
	}
	
	/**
	 * Order matters: the forwarding listener is set on the handler before the engine receives it.
	 * The listener reads the videoEventListener field at each event, so setVideoEventListener can
	 * change the target later, and events arriving after destroy are dropped. Offline handling
	 * uses the mUserContext and targetId parameters captured here, not the fields, so it still
	 * works after leaveChannel clears the fields.
	 */
	public void create(final Context context,String appId,VideoEventListener eventListener,final UserContext mUserContext,final String targetId) {
		videoEventListener = eventListener;
		mMessageHandler = new MessageHandler();
		this.mUserContext = mUserContext;
		VideoEventListener listener = new VideoEventListener() {
			
			@Override
			public void onUserJoined(int uid, int elapsed) {
				if(videoEventListener!=null){
					videoEventListener.onUserJoined(uid, elapsed);
				}
			}
			
			@Override
			public void onUserOffline(int uid, int reason) {
				if(videoEventListener!=null){
					videoEventListener.onUserOffline(uid, reason);
				}
				//网络不稳定、报错、用户切换后台后掉线
				if(reason==1){
					handleOnUserOffline(mUserContext,targetId);
					//退出频道，销毁资源，记得销毁资源，否则无法导航或者无法重新进入频道
					leaveChannel();
				}else if(reason==0){
					WxLog.d(TAG, "USER_OFFLINE_QUIT:"+uid);
					//非多人视频时，对方退出即结束通话
					if(!isMultiChat()){
						VideoChatFloatViewManager.getInstance().removeFloatView();
						//兼容音视频
						VoiceChatFloatViewManager.getInstance().removeFloatView();
						leaveChannel();
					}
				}
				
			}
			
			@Override
			public void onUserMuteVideo(int uid, boolean muted) {
				if(videoEventListener!=null){
					videoEventListener.onUserMuteVideo(uid, muted);
				}
			}

			@Override
			public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
				if(videoEventListener!=null){
					videoEventListener.onRtcStats(stats);
				}
			}

			@Override
			public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
				if(videoEventListener!=null){
					videoEventListener.onLeaveChannel(stats);
				}
			}
			
			@Override
			public void onFirstRemoteVideoDecoded(int uid, int width, int height,
					int elapsed) {
				if(videoEventListener!=null){
					videoEventListener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
				}
			}
			
			@Override
			public void onError(int err) {
				if(videoEventListener!=null){
					videoEventListener.onError(err);
				}
			}

			@Override
			public void onConnectionLost() {
				//当网络连接丢失时，回调此方法
				WxLog.d(TAG, "onConnectionLost");
				if(videoEventListener!=null){
					videoEventListener.onConnectionLost();
				}
				handleOnConnectionLost(mUserContext,targetId);
				//退出频道，销毁资源，记得销毁资源，否则无法导航或者无法重新进入频道
				leaveChannel();
			}

			@Override
			public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers,
					int totalVolume) {
				if(videoEventListener!=null){
					videoEventListener.onAudioVolumeIndication(speakers, totalVolume);
				}
			}
		};
		mMessageHandler.setEventListener(listener);
		// The engine uses mMessageHandler for its callbacks, so every callback goes through the
		// listener above.
		rtcEngine = RtcEngine.create(context, appId, mMessageHandler);
		
		// Only the mode is set here; the key itself comes later through setEncryptionSecret.
		rtcEngine.setEncryptionMode("aes-128-ecb");

		IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction("ACTION_CALLER_HANG_UP");//对方用户挂掉
        homeFilter.addAction("ACTION_CHANGE_TO_ROOM");//接听后来电 转入room 多人
        homeFilter.addAction("ACTION_CALL_STATE_RINGING");//电话打入 挂断已存在视频或者语音
        homeFilter.addAction("VOICE_ACTION_CALLER_HANG_UP");
        // Registered on LocalBroadcastManager, so only in-process broadcasts of these four actions
        // reach mReceiver; leaveChannel unregisters it and the next create registers it again.
        LocalBroadcastManager.getInstance(IMChannel.getApplication()).registerReceiver(mReceiver, homeFilter);
	}
	
	
	/**
	 * 对方网络异常时声网会自动挂断，在会话中插入一条本地消息提示对方网络异常，并结束画中画。
	 */
	private void handleOnUserOffline(UserContext userContext,String targetId2){
		// When the call is not in window mode nothing happens here; the caller still leaves the
		// channel afterwards.
		if(mInWindowMode){//onUserOffline在画中画出现之后才生效
			WxLog.d(TAG, "onUserOffline:"+targetId2);
			// Catching Throwable means a failure to get the kit or build the message cannot stop
			// the leaveChannel that the caller runs next.
			try {
				final YWIMKit ywIMKit = (YWIMKit)YWAPI.getIMKitInstance(userContext.getShortUserId(), userContext.getAppkey());

				if(ywIMKit != null){
					//发送消息
					YWCustomMessageBody msgBody = new YWCustomMessageBody();
					JSONObject customType = new JSONObject();
					try {
						//兼容音视频
						if(mIsVoiceChat){
							customType.put("customType", "12000");
						}else{
							customType.put("customType", "10000");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The message only carries the voice or video customType; setSummary supplies
					// the text shown in the conversation.
					msgBody.setTransparentFlag(1);
					msgBody.setContent(customType.toString());
					msgBody.setSummary("对方网络异常");
					final YWMessage msg = YWMessageChannel.createInternalCustomMessage(msgBody);
					msg.setIsLocal(true);//消息不会被发送
					msg.setNeedSave(true);//消息需要保存在DB中
					if(ywIMKit.getConversationService()!=null){
						// Runs after the caller's leaveChannel has already reset the fields, so it
						// uses only the captured kit, message and conversation id.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								//找到当前会话，插入一条本地信息
								YWConversation conversation = ywIMKit.getConversationService().getConversationByConversationId(targetId2);
								if(conversation!=null){
									WxLog.d(TAG, "onUserOffline:"+conversation.getConversationId());
									conversation.getMessageSender().sendMessage(msg, 120, null);
								}else{
									WxLog.d(TAG, "onUserOffline: YWConversation null");
								}
								VideoChatFloatViewManager.getInstance().removeFloatView();
								//兼容音视频
								VoiceChatFloatViewManager.getInstance().removeFloatView();
								Toast.makeText(IMChannel.getApplication(), "对方网络异常", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
		    } catch (Throwable throwable) {
		    	throwable.printStackTrace();
		    }		
		}
	}
	
	
	/**
	 * Same flow as handleOnUserOffline, but the text comes from a string resource and is used for
	 * both summary and toast; this body has no Throwable catch around it.
	 */
	private void handleOnConnectionLost(UserContext userContext,String targetId2){
		if(mInWindowMode){
			final YWIMKit ywIMKit = (YWIMKit)YWAPI.getIMKitInstance(userContext.getShortUserId(), userContext.getAppkey());
			if(ywIMKit != null){
				//发送消息
				YWCustomMessageBody msgBody = new YWCustomMessageBody();
				JSONObject customType = new JSONObject();
				final String content = IMChannel.getApplication().getResources().getString(R.string.video_chat_broken_with_network);
				try {
					//兼容音视频
					if(mIsVoiceChat){
						customType.put("customType", "12000");
					}else{
						customType.put("customType", "10000");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msgBody.setTransparentFlag(1);
				msgBody.setContent(customType.toString());
				msgBody.setSummary(content);
				final YWMessage msg = YWMessageChannel.createInternalCustomMessage(msgBody);
				msg.setIsLocal(true);//消息不会被发送
				msg.setNeedSave(true);//消息需要保存在DB中
				if(ywIMKit.getConversationService()!=null){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							//找到当前会话，插入一条本地信息
							YWConversation conversation = ywIMKit.getConversationService().getConversationByConversationId(targetId2);
							if(conversation!=null){
								WxLog.d(TAG, "onUserOffline:"+conversation.getConversationId());
								conversation.getMessageSender().sendMessage(msg, 120, null);
							}else{
								WxLog.d(TAG, "onUserOffline: YWConversation null");
							}
							VideoChatFloatViewManager.getInstance().removeFloatView();
							//兼容音视频
							VoiceChatFloatViewManager.getInstance().removeFloatView();
							Toast.makeText(IMChannel.getApplication(), content, Toast.LENGTH_SHORT).show();
								
						}
					});
				}
			}
		}
	}
	
	
	
	/**
	 * Applies the engine profile string before enabling video; the cast assumes the engine object
	 * returned by create is an RtcEngineEx.
	 */
	public void enableVideo() {
		if(rtcEngine!=null){
			((RtcEngineEx)rtcEngine).setProfile("{\"audioEngine\":{\"videoCodecIndex\":0}}",true);
			rtcEngine.enableVideo();
		}
	}

	public void setVideoProfile(int profile,boolean swapWidthAndHeight) {
		if(rtcEngine!=null){
			rtcEngine.setVideoProfile(profile, swapWidthAndHeight);
		}
	}
	
	public void setEnableSpeakerphone(boolean enabled) {
		WxLog.d(TAG, "setEnableSpeakerphone :"+ enabled);
		if(rtcEngine!=null){
			rtcEngine.setEnableSpeakerphone(enabled);
		}
	}
	
	/**
	 * 设置频道说话人的音量提示
	 * @param interval : 设置说话人音量提示的时间间隔 ms
	 * @param smooth : 设置音量提示的平滑参数
	 */
	public void enableAudioVolumeIndication(int interval,int smooth) {
		if(rtcEngine!=null){
			rtcEngine.enableAudioVolumeIndication(interval, smooth);
		}
	}
	
	
	/**
	 * Returns null until create has made the engine.
	 */
	public SurfaceView CreateRendererView(Context context) {
		return rtcEngine==null?null:RtcEngine.CreateRendererView(context);
	}
	
	
	
	/**
	 * The canvas is also recorded by uid so exchangeVideoWindow can find it; a later put for the
	 * same uid replaces the entry.
	 */
	public void setupLocalVideo(VideoCanvas local) {
		if(rtcEngine!=null){
			WxLog.d(TAG, "setupLocalVideo:"+local.uid);
			rtcEngine.setupLocalVideo(local);
			mVideoCanvasMap.put(local.uid, local);
		}
	}
	
	/**
	 * 
	 * @param muted : true : 停止发送本地视频流， false: 正常发送本地视频流
	 */
	public void muteLocalVideoStream(boolean muted) {
		if(rtcEngine!=null){
			rtcEngine.muteLocalVideoStream(muted);
		}
	}
	
	/**
	 * 
	 * @param muted : true : 停止发送本地语音  false: 正常发送本地语音
	 */
	public void muteLocalAudioStream(boolean muted) {
		if(rtcEngine!=null){
			rtcEngine.muteLocalAudioStream(muted);
		}
	}
	
	
	/**
	 * @param muted : true : 停止接收所有远端用户语音流， false: 恢复接收所有远端用户语音流
	 */
	public void muteAllRemoteAudioStreams(boolean muted) {
		if(rtcEngine!=null){
			rtcEngine.muteAllRemoteAudioStreams(muted);
		}
	}
	
	
	
	public void switchCamera() {
		if(rtcEngine!=null){
			rtcEngine.switchCamera();
		}
	}
	
	
	
	/**
	 * Teardown order: the engine leaves first (errors are only logged), then the flags and session
	 * fields are reset, the receivers are unregistered, and destroy runs last. The duration timer
	 * keeps running, but clearing mTimeStarted lets the next setupTime cancel it and start a new
	 * one.
	 */
	public void leaveChannel() {
		try {
			if(rtcEngine!=null){
				int code = rtcEngine.leaveChannel();
				WxLog.d(TAG, "leave channel code:"+code);
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

		
		mInWindowMode = false;
		mTimeStarted = false;
		//移除home效果
		if(mHomeKeyEventBroadCastReceiver!=null){
			try{
				IMChannel.getApplication().unregisterReceiver(mHomeKeyEventBroadCastReceiver);
			}catch(Throwable throwable){
				throwable.printStackTrace();
			}
			mHomeKeyEventBroadCastReceiver = null;
		}
		mUidList = null;
		mUserContext = null;
		channelId = null;
		targetId = null;
		mDynimicKey = null;
		AES128Secret = null;
		mNick = null;
		mMainUid = 0;
		mLocalUid = 0;
		//语音聊天标识
		mIsVoiceChat = false;
		// Also resets the presenter and phone-listener singletons so the next call starts from
		// empty state.
		VideoChatPresenter.getInstance().recycle();
		VideoPhoneManager.getInstance().recycPhoneListener();
		try {
			LocalBroadcastManager.getInstance(IMChannel.getApplication()).unregisterReceiver(mReceiver);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		// Runs after the receivers are gone, so no later engine event reaches the old UI listener.
		destroy();
	}
	
	
	/**
	 * Detaches listeners only; the engine and the canvas map stay as they are.
	 */
	private void destroy(){
		if(mMessageHandler!=null){
			mMessageHandler.setEventListener(null);
		}
		videoEventListener = null;
	}
	
	public void renewDynamicKey(String dynamicKey) {
		if(rtcEngine!=null){
			rtcEngine.renewChannelKey(dynamicKey);
		}
	}
	
	
	/**
	 * Returns the engine's own result code, or 0 when create has not run.
	 */
	public int joinChannel(String key, String channelName, String info, int uid) {
		if(rtcEngine!=null){
			return rtcEngine.joinChannel(key, channelName, info, uid);
		}
		return 0;
	}
	
	/**
	 * Returns -1 without an engine; otherwise the canvas is stored before being bound, and the
	 * engine's code is returned.
	 */
	public int setupRemoteVideo(VideoCanvas remoteVideo)  {
		int code = -1;
		if(rtcEngine!=null){
			WxLog.d(TAG, "setupRemoteVideo:"+remoteVideo.uid);
			mVideoCanvasMap.put(remoteVideo.uid, remoteVideo);
			code = rtcEngine.setupRemoteVideo(remoteVideo);
		}
		return code;
	}
	
	
	public void setEncryptionSecret(String secret) {
		if(rtcEngine!=null){
			rtcEngine.setEncryptionSecret(secret);
		}

	}
	
	
	

	public int getLocalUid() {
		return mLocalUid;
	}

	public void setLocalUid(int localUid) {
		this.mLocalUid = localUid;
	}

	public int getMainUid() {
		return mMainUid;
	}

	public void setMainUid(int mainUid) {
		this.mMainUid = mainUid;
	}
	
	
	
	/**
	 * Swaps the main view with the target's view by exchanging uids between the two stored
	 * canvases and rebinding each one. Example: main 100 (local), target 200: the canvas that
	 * showed 200 gets uid 100 and is bound with setupLocalVideo, the old main canvas gets 200 and
	 * is bound with setupRemoteVideo, and mMainUid becomes 200. If either canvas is missing,
	 * nothing changes.
	 */
	public void exchangeVideoWindow(int targetUid) {
		if(rtcEngine!=null){
			VideoCanvas targetVideoCanvas = mVideoCanvasMap.get(targetUid);
			VideoCanvas mainVideoCanvas = mVideoCanvasMap.get(mMainUid);
			WxLog.d(TAG, "exchangeVideoWindow:"+targetUid+"  "+mMainUid);
			if(targetVideoCanvas!=null&&mainVideoCanvas!=null){
				targetVideoCanvas.uid = mMainUid;
				mainVideoCanvas.uid = targetUid;
				// A canvas that now carries the local uid must be bound as local video; any other
				// uid is bound as remote video.
				if(targetVideoCanvas.uid == mLocalUid){
					int code = rtcEngine.setupLocalVideo(targetVideoCanvas);
					WxLog.d(TAG, "exchangeVideoWindow setupLocalVideo:"+code);
				}else{
					int code = rtcEngine.setupRemoteVideo(targetVideoCanvas);
					WxLog.d(TAG, "exchangeVideoWindow setupRemoteVideo:"+code);
				}
				if(mainVideoCanvas.uid == mLocalUid){
					int code = rtcEngine.setupLocalVideo(mainVideoCanvas);
					WxLog.d(TAG, "exchangeVideoWindow setupLocalVideo:"+code);
				}else{
					int code = rtcEngine.setupRemoteVideo(mainVideoCanvas);
					WxLog.d(TAG, "exchangeVideoWindow setupRemoteVideo:"+code);
				}
				
				// Re-keys the map by the new uids so the next lookup finds each canvas under the
				// user it now shows.
				mVideoCanvasMap.put(targetVideoCanvas.uid, targetVideoCanvas);
				mVideoCanvasMap.put(mainVideoCanvas.uid, mainVideoCanvas);
				mMainUid = targetUid;
			}
		}
	}
	
	

	
	/**
	 * Stores the session and registers the home-key receiver once per call; leaveChannel
	 * unregisters it and clears most of these fields.
	 */
	public void saveVideoChatEnv(String channelId,String targetId,List<Integer> uidList,String dynamicKey,String secret,String nick,boolean isMultiChat,String avatarUrl){
		this.channelId = channelId;
		this.targetId = targetId;
		this.mUidList = uidList;
		this.mDynimicKey = dynamicKey;
		this.AES128Secret = secret;
		if(mHomeKeyEventBroadCastReceiver==null){
			mHomeKeyEventBroadCastReceiver = new HomeKeyEventBroadCastReceiver();
			IMChannel.getApplication().registerReceiver(mHomeKeyEventBroadCastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
		this.mNick = nick;
		
		this.mAvatarUrl = avatarUrl;
		this.mIsMultiChat = isMultiChat;
	}
	
	
	/**
	 * Same as saveVideoChatEnv but without the home-key receiver and without touching mAvatarUrl,
	 * which keeps its earlier value.
	 */
	public void saveVideoChatEnvWithoutReceiver(String channelId,String targetId,List<Integer> uidList,String dynamicKey,String secret,String nick,boolean isMultiChat){
		this.channelId = channelId;
		this.targetId = targetId;
		this.mUidList = uidList;
		this.mDynimicKey = dynamicKey;
		this.AES128Secret = secret;
		this.mNick = nick;
		this.mIsMultiChat = isMultiChat;
	}
	
	
	
	public String getChannelId() {
		return channelId;
	}

	public String getTargetId() {
		return targetId;
	}
	
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	
	public List<Integer> getUidList() {
		return mUidList;
	}
	
	
	

	public String getDynimicKey() {
		return mDynimicKey;
	}

	public String getAES128Secret() {
		return AES128Secret;
	}

	
	
	public void setInWindowMode(boolean mInWindowMode) {
		this.mInWindowMode = mInWindowMode;
	}
	
	
	public boolean getInWindowMode(){
		return mInWindowMode;
	}
	
	/**
	 * The first tick comes after 1000 ms and then one every second, each raising time on the main
	 * thread; after 3 s the listener has seen 1, 2 and 3. A second call does nothing until
	 * leaveChannel clears mTimeStarted.
	 */
	public void setupTime(){
		if(!mTimeStarted){
			mTimeStarted = true;
			time = 0;
			if(mTimer!=null){
				mTimer.cancel();
				mTimer = null;
			}
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							time++;
							if(mVideoTimeUpdateListener!=null){
								mVideoTimeUpdateListener.onTimeUpdate(time);
							}
						}
					});
				}
			};
			
			// mTimer is always null here because it was cleared just above, so each start creates
			// a new Timer.
			if (mTimer == null)
				mTimer = new Timer();
			mTimer.schedule(task, 1000, 1000);
		}
	}
	
	
	public void setVideoTimeUpdateListener(VideoTimeUpdateListener listener){
		this.mVideoTimeUpdateListener = listener;
	}
	
	public void setVideoEventListener(VideoEventListener listener){
		this.videoEventListener = listener;
	}
	
	/**
	 * Stops ticking, drops the listener and zeroes time, but leaves mTimeStarted set, so setupTime
	 * will not restart within the same call.
	 */
	public void cancelTimer(){
		if(mTimer!=null){
			mTimer.cancel();
			mTimer= null;
		}
		mVideoTimeUpdateListener = null;
		time = 0;
	}
	
	
	public int getTime(){
		return time;
	}
	
	/**
	 * Receives the system ACTION_CLOSE_SYSTEM_DIALOGS broadcast; only the home-key reason while in
	 * window mode posts the resume notification.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
	    static final String SYSTEM_REASON = "reason";
	    static final String SYSTEM_HOME_KEY = "homekey";
	    static final String SYSTEM_RECENT_APPS = "recentapps";
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
	            String reason = intent.getStringExtra(SYSTEM_REASON);
	            if (reason != null) {
	                if(reason.equals(SYSTEM_HOME_KEY)){
	                	if(getInWindowMode()){
	                		handleHomeKeyEvent();
	                	}
	                }
	            }
	        }
	    }
	}
	
	
	 /**
	  * Builds an intent that reopens the voice or video activity with the channel, target, nick
	  * and avatar. It uses the custom notification hook when enabled, else posts a standard
	  * notification. The id depends only on the app key: for a hash of 1000 it is
	  * (19056+1000)%100000 = 20056, so repeated presses replace the same notification.
	  */
	 private void handleHomeKeyEvent(){
	    	int notifyId = Math.abs(19056+IMChannel.getAppKey().hashCode()) % 100000;
		    Intent intent = null;
		    if (mIsVoiceChat) {
		    	intent = new Intent(IMChannel.getApplication(), VoiceChatActivity.class);
			}else{
				intent = new Intent(IMChannel.getApplication(), VideoChatActivity.class);
			}
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.putExtra("user_context", mUserContext);
	        intent.putExtra("EXTRA_OPEN_TYPE", 3);
	        intent.putExtra("EXTRA_CALLING_TYPE", 256);
	        intent.putExtra("EXTRA_CHANNEL_ID", VideoEngineManager.getInstance().getChannelId());
	        intent.putExtra("EXTRA_TARGET_ID", VideoEngineManager.getInstance().getTargetId());
	        WxLog.d("handleHomeKeyEvent", "mNick:"+mNick);
			intent.putExtra("VideoChatNick", mNick);
			intent.putExtra("VideoChatAvatarUrl", mAvatarUrl);
	        VideoChatCustomOperation videoChatCustomOperation = VideoChatCustomManager.getInstance().getVideoChatCustomOperation();
	        if(videoChatCustomOperation!=null&&videoChatCustomOperation.enableCustomNotification()){
	        	videoChatCustomOperation.showCustomNotification(notifyId,intent,mNick,"视频聊天中，轻击以继续");
	        }else{
	        	PendingIntent pendingIntent = PendingIntent.getActivity(IMChannel.getApplication(), notifyId, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		        Notification.Builder builder = new Notification.Builder(IMChannel.getApplication());
		        builder.setWhen(System.currentTimeMillis());
		        builder.setTicker("视频聊天中，轻击以继续");
		        builder.setSmallIcon(IMPushNotificationHandler.getInstance(mUserContext).getIconResId());
		        builder.setContentIntent(pendingIntent);
		        builder.setAutoCancel(true);
		        builder.setSound(null);
		        builder.setVibrate(null);
		        builder.setContentTitle(mNick);
		        builder.setContentText("视频聊天中，轻击以继续");
		        Notification notification = null;
				// Builder.build exists from API 16; older versions use getNotification.
				if (Build.VERSION.SDK_INT >= 16) {
					notification = builder.build();
				} else {
					notification = builder.getNotification();
				}
		        NotificationManager notificationManager = (NotificationManager) IMChannel.getApplication()
		                .getSystemService(Context.NOTIFICATION_SERVICE);
		        // A RuntimeException from notify is logged so a home press cannot crash the app.
		        try {
			        notificationManager.notify("push", notifyId, notification);
		        }catch (RuntimeException e){
		        	WxLog.w("VideoEngineManager", "handleHomeKeyEvent", e);
		        }
	        }
	    }
		 
	 /**
	  * Acts only in window mode. Both hang-up actions clear window mode, remove their float view,
	  * leave the channel and turn the speakerphone back on; this still reaches the engine because
	  * leaveChannel keeps it. A ringing phone removes both float views, and a room change marks
	  * the call as multi-user.
	  */
	 private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mInWindowMode){
				if("ACTION_CALLER_HANG_UP".equals(intent.getAction())){
					VideoEngineManager.getInstance().setInWindowMode(false);
					Toast.makeText(context, "已结束视频通话", Toast.LENGTH_SHORT).show();
					VideoChatFloatViewManager.getInstance().removeFloatView();
					leaveChannel();
					//恢复播放音乐的音量
					setEnableSpeakerphone(true);
				}else if("VOICE_ACTION_CALLER_HANG_UP".equals(intent.getAction())){
					VideoEngineManager.getInstance().setInWindowMode(false);
					Toast toast = Toast.makeText(context, "对方结束了语音", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					VoiceChatFloatViewManager.getInstance().removeFloatView();
					leaveChannel();
					//恢复播放音乐的音量
					setEnableSpeakerphone(true);
				}else if("ACTION_CALL_STATE_RINGING".equals(intent.getAction())){//来电/挂断
					VideoChatFloatViewManager.getInstance().removeFloatView();
					VoiceChatFloatViewManager.getInstance().removeFloatView();
					leaveChannel();
					//恢复播放音乐的音量
					setEnableSpeakerphone(true);
				}else if("ACTION_CHANGE_TO_ROOM".equals(intent.getAction())){
					// Once multi-user, a later remote quit with reason 0 no longer ends the call.
					mIsMultiChat = true;
				}
			}
				
		}
	};
	
	
	/**
	 * Returns the live map itself, so changes by callers affect exchangeVideoWindow lookups.
	 */
	public LinkedHashMap<Integer, VideoCanvas> getVideoCanvasMap() {
		return mVideoCanvasMap;
	}
	
	
	 /**
	  * Checked by onUserOffline for reason 0 to decide whether the call ends.
	  */
	 public boolean isMultiChat() {
		return mIsMultiChat;
	}


	public void setIsMultiChat(boolean isMultiChat) {
		this.mIsMultiChat = isMultiChat;
	}
	
	
	public long getTribeId() {
		return mTribeId;
	}
	public void setTribeId(long tribeId) {
		this.mTribeId = tribeId;
	}
	
	
	
	 public String getCurrentCvsId() {
		return mCurrentCvsId;
	}

	public void setCurrentCvsId(String mCurrentCvsId) {
		this.mCurrentCvsId = mCurrentCvsId;
	}
	
	
	/**
	 * Must be set for each voice call, because leaveChannel resets it to false.
	 */
	public void setIsVoiceChat(boolean isVoiceChat){
		this.mIsVoiceChat = isVoiceChat;
	}

}
