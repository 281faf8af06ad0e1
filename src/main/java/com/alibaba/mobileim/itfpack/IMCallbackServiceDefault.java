/*
 * Receives callbacks from the network I/O service over Android binder and routes each one to
 * whichever listener is registered for it. doAction picks a MimscPacker or MpcscPacker type by
 * command id, decodes the bytes with unpackData and hands the result to one listener slot. The
 * login callbacks manage the login wake lock, the current account, the reconnect frequency,
 * ConnectionManager and the logged-in flag of ImSessionManager. Each listener slot holds at most
 * one listener: register replaces the old one and unregister sets it to null. doAction,
 * loginSuccess and all register, unregister and getter methods lock the singleton instance.
 */
package com.alibaba.mobileim.itfpack;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.inetservice.IIMCallbackService;
import com.alibaba.mobileim.itfpack.MimscPacker.FriendRecommendList;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfImmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfOperationtip;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfStatus;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfTribe;
import com.alibaba.mobileim.itfpack.MimscPacker.ImOffmsgNotify;
import com.alibaba.mobileim.itfpack.MimscPacker.MsgStatus;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyContactOperate;
import com.alibaba.mobileim.itfpack.MimscPacker.NotifyPlugin;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsNtfCreateroom;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsNtfMessage;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsNtfUsersts;
import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.service.AlarmReceiver;

import unnamed.ConnectionManager;
import unnamed.CreateRoomListener;
import unnamed.CurrentAccount;
import unnamed.ForceDisconnectListener;
import unnamed.FriendRecommendListener;
import unnamed.FriendStatusListener;
import unnamed.ImSessionManager;
import unnamed.LoginStateListener;
import unnamed.MsgListener;
import unnamed.OfflineNotifyListener;
import unnamed.ReconnectScheduler;
import unnamed.RoomMembersChangeListener;
import unnamed.RoomMessageListener;
import unnamed.SessionManager;
import unnamed.TribeOperation;
import unnamed.TribePushListener;

public class IMCallbackServiceDefault extends IIMCallbackService.Stub {
	/**
	 * Null until the first getInstance call creates the single instance.
	 */
	static private IMCallbackServiceDefault sCallbackServiceDefault = null;

	/**
	 * A null slot means events of that kind are still decoded but then dropped.
	 */
	private ForceDisconnectListener socketForceDisconnectNotify = null;
    private FriendRecommendListener socketFriendRecommendNotify = null;
    private OfflineNotifyListener offlineNotify = null;
    private FriendStatusListener socketFriendStatusNotify = null;
	private MsgListener socketMsgNotify = null;
    private LoginStateListener reqLoginStateNotify = null;

    private TribePushListener socketTribePushNotify = null;
	private CreateRoomListener socketCreateRoomNotify = null;
    private RoomMessageListener socketRoomMessageNotify = null;
	private RoomMembersChangeListener socketRoomMembersChangeNotify = null;

	private IMCallbackServiceDefault() {

	}

	/**
	 * The outer check avoids taking the lock once the instance exists. The inner check stops two
	 * threads that both passed the outer check from each building an instance.
	 */
	public static IMCallbackServiceDefault getInstance() {
		if (sCallbackServiceDefault == null) {
			synchronized (IMCallbackServiceDefault.class) {
				if (sCallbackServiceDefault == null)
					sCallbackServiceDefault = new IMCallbackServiceDefault();
			}
		}
		return sCallbackServiceDefault;
	}

	/**
	 * Any command id without a case below is ignored. Listener callbacks run while this object's
	 * monitor is held, so registration from other threads waits until each callback returns.
	 */
	public synchronized void doAction(int iCallType, byte[] data) {
		Log.d("kop", "cmdid = " + iCallType
				+ " && ThreadId = " + Thread.currentThread().getId());
		switch (iCallType) {
		case 218235137:{
			MpcsNtfUsersts p = new MpcsNtfUsersts();
			p.unpackData(data);

            if(socketRoomMembersChangeNotify != null) {
            	socketRoomMembersChangeNotify.onRoomMembersChange(p);
            }
			break;
		}
		case 218234885:{
			Log.d("kop","room_msg coming!");
			MpcsNtfMessage p = new MpcsNtfMessage();
			p.unpackData(data);

            if(socketRoomMessageNotify != null) {
            	socketRoomMessageNotify.onRoomMessage(p);
            }
			break;
		}
		
		case 218234881:{
			MpcsNtfCreateroom p = new MpcsNtfCreateroom();
			p.unpackData(data);

            if(socketCreateRoomNotify != null) {
            	socketCreateRoomNotify.onCreateRoom(p);
            }
			break;
		}

		case android.R.id.secondaryProgress: {
			ImNtfStatus p = new ImNtfStatus();
			p.unpackData(data);

            if(socketFriendStatusNotify != null) {
            	socketFriendStatusNotify.onFriendStatus(p);
            }
			break;
		}
		case android.R.id.summary:{
			Log.d("kop","msg coming!");
			ImNtfImmessage p = new ImNtfImmessage();
			// Only a zero return from unpackData counts as success. Any other result drops the
			// notification without calling a listener.
			if(p.unpackData(data) == 0){
				Log.d("kop","msg coming! msg type" + p.getMsgType());
				// Types 0 and 1 go to onMessage. Type 2 carries a MsgStatus in its body, and types
				// 4 and 5 carry a NotifyPlugin for onPluginMessage and onPluginReply. Other types
				// are ignored.
				switch (p.getMsgType()) {
				case 0:
				case 1:{
		            if(socketMsgNotify != null) {
		            	socketMsgNotify.onMessage(p);
		            }
					break;
				}
				case 2:{
					byte[] tmp_buf = p.getMessage();
					MsgStatus ms = new MsgStatus();
					// A parse failure here is swallowed. getStatus then reads whatever the
					// unpacker left, and the mapping below still runs.
					try {
						ms.unpackData(tmp_buf);
					} catch (Exception e) {
					}
					// The byte cast wraps values above 127 to negatives, which fall to the default
					// branch; for example, 130 becomes -126 and is reported as 1.
					byte tmp_status = (byte) ms.getStatus();
					// translate the delivery status into the listener's status code
					int msgType = 1;
					// Status 1 maps to 2, 2 maps to 3 and 4 maps to 4. Anything else, including 0
					// and 3, keeps 1. For example, a status of 2 calls onMessageStatus(p, 3).
					switch (tmp_status) {
					case 1:
						msgType = 2;
						break;
					case 2:
						msgType = 3;
						break;
					case 4:
						msgType = 4;
						break;
					default:
						break;
					}
		            if(socketMsgNotify != null) {
		            	socketMsgNotify.onMessageStatus(p,msgType);
		            }
					break;
				}
				case 4:{
					byte[] tmp_buf = p.getMessage();
					NotifyPlugin np = new NotifyPlugin();
					np.unpackData(tmp_buf);
					if(socketMsgNotify != null) {
						socketMsgNotify.onPluginMessage(p,np);
					}
					break;	
				}
				case 5:{
					byte[] tmp_buf = p.getMessage();
					NotifyPlugin np = new NotifyPlugin();
					np.unpackData(tmp_buf);
					if(socketMsgNotify != null) {
						socketMsgNotify.onPluginReply(p,np);
					}
					break;	
				}
				default:
					break;
				}
			}
			break;
		}
		case android.R.id.custom:{
			Log.d("kop","ImNtfOperationtip msg coming!");
			ImNtfOperationtip p = new ImNtfOperationtip();
			int ret  = p.unpackData(data);
			if(ret == 0){
				byte msgType = p.getMsgType();
				byte[] tmp_buf = p.getMessage();

				// Tip type 1 is a contact operation for the offline listener, and type 3 is a
				// friend recommendation list. Type 0 decodes an ImOffmsgNotify. Type 2 is a plugin
				// message.
				switch (msgType) {
				case 1:{
					NotifyContactOperate obj = new NotifyContactOperate();
					obj.unpackData(tmp_buf);
		            if(offlineNotify != null) {
		            	offlineNotify.onContactOperate(obj);
		            }
		            break;
				}
				case 3:{
					FriendRecommendList obj = new FriendRecommendList();
					obj.unpackData(tmp_buf);
		            if(socketFriendRecommendNotify != null){
		            	socketFriendRecommendNotify.onFriendRecommend(obj);
		            }
					break;
				}
				case 0:{
					ImOffmsgNotify obj = new ImOffmsgNotify();
					obj.unpackData(tmp_buf);
				    if(offlineNotify != null){

					}
					break;
				}
				case 2:{
					NotifyPlugin np = new NotifyPlugin();
					// Any exception from decoding or from the listener call is printed, and the
					// event is dropped.
					try {
						np.unpackData(tmp_buf);
						// No ImNtfImmessage wraps this plugin, so the listener receives null as
						// its first argument. This is unlike plugin messages arriving through the
						// message path.
						socketMsgNotify.onPluginMessage(null, np);
					} catch (Exception e) {
						e.printStackTrace();
					}	
					break;
				}
				default:
					break;
				}
			}
			break;
		}
        case 16908545 :{
			ImNtfTribe p = new ImNtfTribe();
			p.unpackData(data);

            try {
                if(socketTribePushNotify != null){
                	// Enum.valueOf needs the operation string to match a TribeOperation constant
                	// name exactly. An unknown name throws IllegalArgumentException and a null
                	// name throws NullPointerException; both are printed and the push is dropped.
                	socketTribePushNotify.onTribePush(Enum.valueOf(TribeOperation.class, p.getOperation()),p.getData());
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
			
			break;
		}
		}
	} 

	public synchronized void loginSuccess(String uid, String sid, String displayname,
			String[] alloturl, String logsvrip, String logSvrTag,
			String verifycode, long welcomemsgrectime, long needmodifypwd,
			String welcomemsg,String extura,long curtime) {

        Log.d("kop", "enter IMCallbackServiceDefault::loginSuccess uid="+sid+" thread Id"+Thread.currentThread().getId());
        MySelf myself = SessionManager.getInstance().getMySelf();
        // The callback proceeds only when uid and MySelf are non-null and either MySelf has no id
        // yet or the trimmed ids match. For example, uid " abc " passes against id "abc", but
        // returns at once against id "xyz".
        if(uid == null || myself == null || !(TextUtils.isEmpty(myself.getId()) || uid.trim().equals(myself.getId().trim()))) return;
		// Pairs with acquireLoginWakeLock in doLogining.
		AlarmReceiver.releaseLoginWakeLock();

        CurrentAccount.setAccount(SessionManager.getInstance().getMySelf());

		// A result of 0 signals success, while loginFail passes the server's errcode through the
		// same method.
		if (reqLoginStateNotify != null) {
			reqLoginStateNotify.onLoginResult(0);
            reqLoginStateNotify.setLoginInfo(welcomemsgrectime, needmodifypwd, logSvrTag, curtime);
			reqLoginStateNotify.setExtraInfo(verifycode, extura);
            reqLoginStateNotify.setAccountInfo(sid, displayname, welcomemsg);
		}
		if (reqLoginStateNotify != null) {
			reqLoginStateNotify.cancelProgress();
		}

		// Both successful login paths reset the reconnect frequency to 10 and tell
		// ConnectionManager the login succeeded.
		ReconnectScheduler.getInstance().setFrequency(10);
		ConnectionManager.getInstance().onLoginSuccess();
        ImSessionManager.getInstance().setLoggedIn(true);
	}


	/**
	 * Unlike loginSuccess, this callback does not take the instance lock and checks no uid. Here
	 * setExtraInfo receives the server address and tag, and setAccountInfo receives uid and
	 * alloturl.
	 */
	@Override
	public void loginFail(String uid, int errcode, String extra,
			String alloturl, String logsvrip, String logSvrTag,
			String verifycode) {

        Log.d("kop", "enter IMCallbackServiceDefault::loginFail uid="+uid+", errcode="+errcode);
		AlarmReceiver.releaseLoginWakeLock();
		if (reqLoginStateNotify != null) {
			reqLoginStateNotify.onLoginResult(errcode);
			reqLoginStateNotify.setVerifyCode(verifycode);
			reqLoginStateNotify.setExtraInfo(logsvrip, logSvrTag);
			reqLoginStateNotify.setAccountInfo(uid, alloturl, null);
		}

		if (reqLoginStateNotify != null) {
			reqLoginStateNotify.cancelProgress();
		}
        ImSessionManager.getInstance().setLoggedIn(false);
	}

	@Override
	public void logonKickedOff(byte ostype, String ip, String time) {
		Log.d("kop", "enter logonKickedOff ip="+ip + ", type=" + ostype );
		if(socketForceDisconnectNotify != null){
			socketForceDisconnectNotify.onForceDisconnect(ostype,ip,time);
		}
        ImSessionManager.getInstance().onDisconnected();
	}

	@Override
	public void reconnLoginSuccess() {
        Log.d("kop", "enter IMCallbackServiceDefault::reconnlogin ");
		AlarmReceiver.releaseLoginWakeLock();

		if (reqLoginStateNotify != null) {
			reqLoginStateNotify.onReconnected();
		}
		ReconnectScheduler.getInstance().setFrequency(10);
		ConnectionManager.getInstance().onLoginSuccess();
	}

	@Override
	public void doLogining() {
		Log.d("kop","enter IMCallbackServiceDefault::doLogining =" + Thread.currentThread().getId());
		AlarmReceiver.acquireLoginWakeLock();
		if(reqLoginStateNotify != null){
			reqLoginStateNotify.onLogining();
		}
	}

	public synchronized void registerOfflineNotify(
			OfflineNotifyListener offlinenotyfilter) {
		this.offlineNotify = offlinenotyfilter;
	}

	public synchronized void unRegisterOfflineNotify() {
        this.offlineNotify = null;
	}

	public synchronized void registerTribePushNotify(TribePushListener param) {
        this.socketTribePushNotify = param;
	}

	public synchronized void unRegisterTribePushNotify() {
        this.socketTribePushNotify = null;
	}

	public synchronized void registerSocketMsgNotify(MsgListener socketMsgNotifyFilter) {
		// Nulling first and then assigning gives the same result as a plain replacement. The
		// previous listener is not told it was replaced.
		if (this.socketMsgNotify != null) {
            this.socketMsgNotify = null;

		}
		this.socketMsgNotify = socketMsgNotifyFilter;
	}

	public synchronized void unRegisterSocketMsgNotify() {
        this.socketMsgNotify = null;
	}

	public synchronized void registerSocketCreateRoomNotify(
			CreateRoomListener filter) {
		if (this.socketCreateRoomNotify != null) {
            this.socketCreateRoomNotify = null;
		}
		this.socketCreateRoomNotify = filter;
	}

	public synchronized void unRegisterSocketCreateRoomNotify() {
        this.socketCreateRoomNotify = null;
	}

	public synchronized void registerSocketRoomMembersChangeNotify(
			RoomMembersChangeListener filter) {
		if (this.socketRoomMembersChangeNotify != null) {
            this.socketRoomMembersChangeNotify = null;
		}
		this.socketRoomMembersChangeNotify = filter;
	}

	public synchronized void unRegisterSocketRoomMembersChangeNotify() {
        this.socketRoomMembersChangeNotify = null;
	}

	public synchronized void registerSocketRoomMessageNotify(RoomMessageListener filter) {
		if (this.socketRoomMessageNotify != null) {
            this.socketRoomMessageNotify = null;
		}
		this.socketRoomMessageNotify = filter;
	}

	public synchronized void unRegisterSocketRoomMessageNotify() {
        this.socketRoomMessageNotify = null;
	}

	public synchronized void registerSocketFriendStatusNotify(FriendStatusListener filter) {
		if (this.socketFriendStatusNotify != null) {
            this.socketFriendStatusNotify = null;
		}
		this.socketFriendStatusNotify = filter;
	}

	public synchronized void unRegisterSocketFriendStatusNotify() {
        this.socketFriendStatusNotify = null;
	}

	public synchronized void registerSocketForceDisconnectNotify(ForceDisconnectListener filter) {
		this.socketForceDisconnectNotify = filter;
	}

	public synchronized void unRegisterSocketForceDisconnectNotify() {
        this.socketForceDisconnectNotify = null;
	}
	
	public synchronized void registerSocketFriendRecommendNotify(FriendRecommendListener filter) {
		this.socketFriendRecommendNotify = filter;
	}

	public synchronized void unRegisterSocketFriendRecommendNotify() {
        this.socketFriendRecommendNotify = null;
	}

    public synchronized LoginStateListener getReqLoginStateNotify(){
        return reqLoginStateNotify;
    }

    /**
     * Replaces any earlier login listener without notice. All login callbacks read this slot.
     */
    public synchronized void setReqLoginStateNotify(LoginStateListener reqLoginStateNotify){
        if(this.reqLoginStateNotify != null){
            this.reqLoginStateNotify = null;
        }
        this.reqLoginStateNotify = reqLoginStateNotify;
    }

    /**
     * Handled like a disconnection, but unlike logonKickedOff no listener is called.
     */
    public void healthCheckTimeout() {
        ImSessionManager.getInstance().onDisconnected();
    }


    /**
     * Releases ConnectionManager and then clears nine of the ten listener slots.
     * reqLoginStateNotify stays set, so later login callbacks still reach it.
     */
    public void recycle() {
        ConnectionManager.getInstance().release();
        unRegisterOfflineNotify();
        unRegisterSocketCreateRoomNotify();
        unRegisterSocketForceDisconnectNotify();
        unRegisterSocketFriendStatusNotify();
        unRegisterSocketMsgNotify();
        unRegisterSocketRoomMembersChangeNotify();
        unRegisterSocketRoomMessageNotify();
        unRegisterSocketFriendRecommendNotify();
        unRegisterTribePushNotify();
    }
}
