/*
 * Turns TCMS state-change broadcasts into listener callbacks. The message type is read from each
 * intent through XPushManager. Channel connect success or failure goes to the
 * ChannelConnectionListeners that VConnListenerManager keeps by channel key: every listener when
 * the key is "ALL", otherwise only the one stored under that key. Service enable and disable go to
 * the single PushListener from TCMListenerManager. On enable, the client id is then fetched on
 * this receiver's own worker thread and passed to the same listener.
 */
package com.alibaba.tcms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.tcms.utils.PushLog;
import com.alibaba.tcms.vconn.ChannelConnectionListener;
import com.alibaba.tcms.vconn.VConnListenerManager;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TCMSStateChangeBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = "TCMSStateChangeReceiver";

	/**
	 * A single worker thread per receiver instance, so client-id lookups from repeated enable
	 * broadcasts run one after another in arrival order.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			// The returned map is discarded; only a NoSuchMethodError from this call is caught and
			// printed here, and handling still goes on.
			VConnListenerManager.getInstance().getTcmConnectedListeners();
		}catch(java.lang.NoSuchMethodError e){
			e.printStackTrace();
		}
		
	 	try{
	 		handleReceive(context, intent);
	 	}catch(Throwable t){
	 		t.printStackTrace();
	 	}
		
	}
	
	private void handleReceive(Context context, Intent intent){
		// An intent with no action is ignored, and so is one for which XPushManager yields an
		// empty message type.
		if(!TextUtils.isEmpty(intent.getAction())){
			String messageType = XPushManager.getInstance().getMessageType(intent);
			if(!TextUtils.isEmpty(messageType)){
				if(messageType.equals("com.alibaba.tcms.channel.CONNECTIONED")){
					String channelKey = intent.getStringExtra("push_channel_key");
					PushLog.d(TAG, "begin---com.alibaba.tcms.channel.CONNECTIONED---with channel key:"+channelKey);
					// A missing or empty channel key ends handling with no callback. The key "ALL"
					// fans out to every listener in the map; any other key, say "k1", reaches only
					// the listener stored under "k1".
					if(!TextUtils.isEmpty(channelKey)){
						Map<String,ChannelConnectionListener> listeners =  VConnListenerManager.getInstance().getTcmConnectedListeners();
						if("ALL".equals(channelKey)){
							Collection<ChannelConnectionListener> connectionListeners = listeners.values();
							if(!(connectionListeners == null || connectionListeners.isEmpty())){
					             for(ChannelConnectionListener listener: connectionListeners){
					                // Null entries in the map are skipped rather than aborting the
					                // loop.
					                if(listener != null){
					                	listener.channelConnectSuccess();
					                }
					             }
							}
						}else{
							ChannelConnectionListener connectionListener = listeners.get(channelKey);
				            // A key with no registered listener makes get return null, so the
				            // broadcast is silently dropped.
				            if(connectionListener != null){
				            	connectionListener.channelConnectSuccess();
				            }
						}
					}
				}else if(messageType.equals("com.alibaba.tcms.channel.CONNECTIONFAILS")){
					String channelKey = intent.getStringExtra("push_channel_key");
					PushLog.d(TAG, "begin---com.alibaba.tcms.channel.CONNECTIONFAILS---with channel key:"+channelKey);
					if(!TextUtils.isEmpty(channelKey)){
						Map<String,ChannelConnectionListener> listeners =  VConnListenerManager.getInstance().getTcmConnectedListeners();
						if("ALL".equals(channelKey)){
					          Collection<ChannelConnectionListener> connectionListeners = listeners.values();
				              if(!(connectionListeners == null || connectionListeners.isEmpty())){
					             for(ChannelConnectionListener listener: connectionListeners){
					                if(listener != null){
					                	listener.channelConnectFails();
					                }
					             }
				              }
						}else{
							ChannelConnectionListener connectionListener = listeners.get(channelKey);
				            if(connectionListener != null){
				            	connectionListener.channelConnectFails();
				            }
						}
					}
				}else if(messageType.equals("com.alibaba.tcms.status.DISABLE")){ // tcms service disable
					PushLog.d(TAG, "begin---com.alibaba.tcms.status.DISABLE");
					notifyServiceDisable();
				}else if(messageType.equals("com.alibaba.tcms.status.ENABLE")){//tcms service enable
					PushLog.d(TAG, "begin---com.alibaba.tcms.status.ENABLE");
					notifyServiceEnable();
				}
			}
		}
	}
	
	protected void notifyServiceEnable(){
		PushLog.d(TAG, "notifyServiceEnable------");
		final PushListener listener = TCMListenerManager.getInstance().getTcmListener();
		if(listener != null){
			listener.onServiceStatus(true);		
			// onServiceStatus(true) is delivered first on the receiving thread. onClientIdUpdate
			// follows later on the executor thread, and only when getClientId succeeds with a
			// non-empty id.
			executor.execute(new Runnable() {
				@Override
				public void run() {
					XPushManager xPushManager = XPushManager.getInstance();
					TCMResult<String> tcmResult = xPushManager.getClientId();
					if(tcmResult.isSuccess()){
						String clientId = tcmResult.getData();
						if(!TextUtils.isEmpty(clientId)){
							listener.onClientIdUpdate(clientId);
						}
					}
				}
			});
		}else{
			PushLog.d(TAG, "notifyServiceDisable listener is empty");
		}
	}
	
	/**
	 * Unlike enable, disable only reports the status and triggers no client-id lookup.
	 */
	protected void notifyServiceDisable(){
		PushLog.d(TAG, "notifyServiceDisable------");
		PushListener listener = TCMListenerManager.getInstance().getTcmListener();
		if(listener != null){
			listener.onServiceStatus(false);
		}else{
			PushLog.d(TAG, "notifyServiceDisable listener is empty");
		}
	}
}
