/*
 * Bridges one account's session with a remote IM service: login() saves the account's credentials
 * and asks the service for a connection, and when the service reports it, the creation callback
 * registers four event listeners and sends the login. Those listeners may be called on other
 * threads, so each one wraps its arguments in a small holder object and posts it to a Handler on
 * the main looper, where handleMessage routes it to a handler method that forwards to the
 * AccountManager. Chat, presence and contact-list events (other than contact-list type 100) that
 * arrive before the login status reaches 2 are parked in the static pendingMessages list until
 * flushPendingMessages re-posts them. Most public methods are thin wrappers that forward one
 * request to the current connection, return nothing or an empty value when there is no connection,
 * and only print a RemoteException. disconnect() undoes the listener setup and closes the
 * connection.
 */
package com.alibaba.mobileim.util;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.activity.ListTab;
import com.alibaba.mobileim.model.Account;
import com.alibaba.mobileim.model.AccountManager;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactMessageModel;
import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.model.GroupModel;
import com.alibaba.mobileim.model.MobileImMessageManager;
import com.alibaba.mobileim.model.SysHistoryMessageModel;
import com.alibaba.mobileim.model.UPDMDbModel;
import com.alibaba.mobileim.xml.SetttingManager;
import com.alibaba.mobileim.xml.StatusType;
import com.aliyun.mobile.imservice.ConnectionAdapter;
import com.aliyun.mobile.imservice.Contact;
import com.aliyun.mobile.imservice.FastReply;
import com.aliyun.mobile.imservice.IAccount;
import com.aliyun.mobile.imservice.IChatSession;
import com.aliyun.mobile.imservice.IChatSessionListener;
import com.aliyun.mobile.imservice.IConnection;
import com.aliyun.mobile.imservice.IConnectionCreationListener;
import com.aliyun.mobile.imservice.IConnectionListener;
import com.aliyun.mobile.imservice.IContactListListener;
import com.aliyun.mobile.imservice.IIMService;
import com.aliyun.mobile.imservice.IPresenceListener;
import com.aliyun.mobile.imservice.Message;
import com.aliyun.mobile.imservice.Presence;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AliwwServiceUtil implements Handler.Callback {
	/**
	 * Static, so every instance shares one queue; it holds the listener holder objects, not
	 * Message objects, of events that arrived before login finished, and it is emptied by
	 * flushPendingMessages and disconnect.
	 */
	public static List pendingMessages = new ArrayList();
	public IConnection connection;
	AccountManager accountManager = null;
	/**
	 * Bound to the main looper with this object as its callback, so every posted event is handled
	 * by handleMessage on the main thread, whichever thread the listener was called on.
	 */
	Handler handler = new Handler(Looper.getMainLooper(), this);

	/**
	 * These codes travel in Message.arg1, not Message.what; handleMessage and flushPendingMessages
	 * both switch on arg1.
	 */
	private static final int MSG_CHAT_SESSION = 1;
	private static final int MSG_CONTACT_LIST = 2;
	private static final int MSG_CONNECTION = 3;
	private static final int MSG_PRESENCE = 4;

	/**
	 * Contact id of the chat session that carries system notifications; handleChatSessionEvent
	 * routes its messages by type code, and the system-message helpers below open the session by
	 * this id.
	 */
	public static final String SYSTEM_SESSION_ID = "systemSes";

	/**
	 * Filled by login() and read later by the creation callback when it sends the login, by
	 * logout, by the closing thread in disconnect, and when the operation message version is
	 * stored.
	 */
	String accountId;
	String password;;
	boolean hasToken, pwdSaved, mute, viberate;
	int loginPresence;

	public AliwwServiceUtil(AccountManager accountManager) {
		super();
		this.accountManager = accountManager;
	}

	IConnectionCreationListener.Stub connectionCreatedListener = new IConnectionCreationListener.Stub() {
		@Override
		public void onConnectionCreated(IConnection connection) throws RemoteException {
			// The service may announce connections for other accounts; only the one owned by the
			// account given to login() is taken. accountId is set before this listener is
			// registered, so it is not null here.
			if (!accountId.equals(connection.getOwner()))
				return;
			AliwwServiceUtil.this.connection = connection;
			accountManager.initConnection();
			// Status 1 keeps handleMessage queuing chat, presence and contact-list events until
			// the status becomes 2.
			accountManager.mLoginStatus = 1;
			// All four listeners are registered before login is sent on this connection, so the
			// login result can reach connectionListener.
			connection.registerChatSessionListener(chatSessionListener);
			connection.registerConnectionListener(connectionListener);
			connection.registerContactListListener(contactListListener);
			connection.registerPresenceListener(presenceListener);
			// login() sets 1 for a visible account and 7 for a hidden one, and 1 is sent as 30, so
			// the login presence is either 30 or 7; updateCurrentAccount applies the same 1-to-30
			// mapping.
			if (loginPresence == 1)
				loginPresence = 30;
			// The version saved by the operation-message parsing in handleConnectionEvent (code 6)
			// is sent back with each login.
			String mOMVersion = SetttingManager.getLatestOMVersion(accountId);
			connection.login(accountId, password, hasToken, loginPresence, pwdSaved, mute, viberate, ALiConfig.loginConfig, mOMVersion);

			com.aliyun.mobile.imservice.IIMService service = IMServiceMgr.getService();
			// Removed once a matching connection is handled, so a later creation for the same
			// account does not trigger a second login.
			service.removeConnectionCreatedListener(connectionCreatedListener);
		}
	};

	IChatSessionListener chatSessionListener = new IChatSessionListener.Stub() {

		@Override
		public void onListener(IChatSession session, Message message) throws RemoteException {
			AliLog.log("AliwwServiceUtil", "IChatSessionListener");
			// A null session or message is dropped here instead of being posted.
			if (session == null || message == null)
				return;
			session.getContactId();

			// The holder keeps the session and message together so that handleChatSessionEvent can
			// read the contact id from the session on the main thread.
			android.os.Message msg = handler.obtainMessage();
			msg.arg1 = MSG_CHAT_SESSION;
			msg.obj = new ChatSessionListenerObj(session, message);
			handler.sendMessage(msg);
		}
	};

	class ChatSessionListenerObj {
		public ChatSessionListenerObj(IChatSession session, Message message) {
			super();
			this.session = session;
			this.message = message;
		}

		public IChatSession session;
		public Message message;
	}

	/**
	 * Called only from handleMessage once the login status is 2, either directly or after a flush.
	 * System-session messages are dispatched by type code to AccountManager, and each is wrapped
	 * in a SysHistoryMessageModel where the handler takes one. Messages from any other session are
	 * forwarded only for types 1 and 2, which keep their type in the ContactMessageModel. All
	 * other type codes are ignored.
	 */
	private void handleChatSessionEvent(ChatSessionListenerObj obj) throws RemoteException {
		if (accountManager == null)
			return;
		String contactId = obj.session.getContactId();
		if (contactId == null)
			return;
		Message message = obj.message;
		// Several codes come in pairs that call the same handler with a 0 or 1 flag: 17/18, 19/20,
		// 21/22, 24/25 and 26/27. Codes 10 and 16 make the identical call.
		if (contactId.equals(SYSTEM_SESSION_ID)) {
			switch (message.getType()) {
			case 3:
				accountManager.handlerSubscribeMsg(message.getBody(), message.getId(), new SysHistoryMessageModel(message));
				break;
			case 4:
				accountManager.handleSystemMessage(ContactMessageModel.formatMessage(message.getBody()), message.getId(), new SysHistoryMessageModel(message));
				break;
			case 10:
				accountManager.handleAddContactStatus(message.getContactId(), 0, 0, message.getId(), new SysHistoryMessageModel(message));
				break;
			case 11:
				// Type 11 passes its body, parsed as an int, as the third argument; types 24, 25
				// and 28 parse the body the same way.
				accountManager.handleAddContactStatus(message.getContactId(), 1, Integer.parseInt(message.getBody()), message.getId(), new SysHistoryMessageModel(message));
				break;
			case 12:
				accountManager.handleAddContactVerify(message.getContactId(), message.getId(), new SysHistoryMessageModel(message));
				break;
			case 13:
				accountManager.handleAddCntNtfAdded(message.getContactId(), message.getId(), new SysHistoryMessageModel(message));
				break;

			case 14:
				accountManager.handleBeAddedContactVerify(message.getContactId(), message.getBody(), message.getId(), new SysHistoryMessageModel(message));
				break;

			case 15:
				accountManager.handleAddCntNtfNoStatus(message.getContactId(), message.getBody(), message.getId(), new SysHistoryMessageModel(message));
				break;
			case 16:
				accountManager.handleAddContactStatus(message.getContactId(), 0, 0, message.getId(), new SysHistoryMessageModel(message));
				break;
			case 17:
				accountManager.handleAddBlackStatus(message.getContactId(), 0, message.getId(), new SysHistoryMessageModel(message));
				break;
			case 18:
				accountManager.handleAddBlackStatus(message.getContactId(), 1, message.getId(), new SysHistoryMessageModel(message));
				break;
			case 19:
				accountManager.handleRemoveBlackStatus(message.getContactId(), 0, message.getId(), new SysHistoryMessageModel(message));
				break;
			case 20:
				accountManager.handleRemoveBlackStatus(message.getContactId(), 1, message.getId(), new SysHistoryMessageModel(message));
				break;
			case 21:
				accountManager.handleRemoveContactStatus(message.getContactId(), 0, message.getId(), new SysHistoryMessageModel(message));
				break;
			case 22:
				accountManager.handleRemoveContactStatus(message.getContactId(), 1, message.getId(), new SysHistoryMessageModel(message));
				break;
			case 24:
				accountManager.handleChangeVerifyStatus(0, Integer.parseInt(message.getBody()));
				break;
			case 25:
				accountManager.handleChangeVerifyStatus(1, Integer.parseInt(message.getBody()));
				break;
			case 26:
				accountManager.handleChangeSignature(0, message.getBody());
				break;
			case 27:
				accountManager.handleChangeSignature(1, null);
				break;
			case 28:
				int type = Integer.parseInt(message.getBody());
				accountManager.handlerContactVerifyType(0, message.getContactId(), type);
				break;
			case 30:
				accountManager.handleContactInfo(message.getBody());
				break;
			case 34:
				accountManager.handleHelpEAccountLogin();
				break;
			case 31:
				accountManager.handleGetContactLevel(message.getContactId(), ContactMessageModel.formatMessage(message.getBody()));
				break;
			case 36:
				accountManager.handlerHangUp(0);
				break;
			case 42: {
				// -1 marks a contact-id field that did not parse as an int; the dialog is shown
				// only when both the flag and the UTF-8 bytes of the body were obtained.
				int flag = -1;
				String flagText = message.getContactId();
				try {
					flag = Integer.parseInt(flagText);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				String body = message.getBody();
				byte[] data = null;
				try {
					data = body.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {

				}
				if (flag != -1 && data != null) {
					// 显示二次验证窗口
					DoubleCheckDialog.showCheck(flag, data);

				}
				break;
			}
			case 43: {
				String body = message.getBody();
				// Starts at -1, so a body that fails to parse still counts as non-zero and cancels
				// the dialog; only a body of exactly 0 leaves the dialog open.
				int reserved = -1;
				try {
					reserved = Integer.parseInt(body);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (reserved != 0) {
					// 取消二次验证对话框
					DoubleCheckDialog.cancelCheck();

				}

				break;
			}
			default:
				break;
			}
		} else {
			switch (message.getType()) {
			case 1:
				accountManager.handleRecvContactMsg(contactId, new ContactMessageModel(message, 1));
				break;
			case 2:
				accountManager.handleRecvContactMsg(contactId, new ContactMessageModel(message, 2));
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Unlike the other three listeners, its events are never queued: handleMessage handles
	 * MSG_CONNECTION at once, even before the login status reaches 2.
	 */
	IConnectionListener connectionListener = new IConnectionListener.Stub() {
		@Override
		public void onListener(int what, int detail) {
			AliLog.log("AliwwServiceUtil", "IConnectionListener");
			android.os.Message msg = handler.obtainMessage();
			msg.arg1 = MSG_CONNECTION;
			msg.obj = new ConnectionListenerObj(what, detail);
			handler.sendMessage(msg);
			return;
		}
	};

	class ConnectionListenerObj {
		public ConnectionListenerObj(int code, int detail) {
			super();
			this.code = code;
			this.detail = detail;
		}

		public int code;
		public int detail;
	}

	/**
	 * Needs a current account. Codes 1, 4 and 6 report login status through LoginErrorParse, 5 and
	 * 12 report a forced disconnect and a network error, 2 and 3 report an optional and a required
	 * version update, and 11 carries two packed values.
	 */
	private void handleConnectionEvent(ConnectionListenerObj obj) {
		if (accountManager == null)
			return;
		if (accountManager.getmCurrentAccount() == null)
			return;
		int code = obj.code;
		int detail = obj.detail;
		switch (code) {
		case 1:
			accountManager.handleLoginStatus(LoginErrorParse.mapErrorCode(code, detail), LoginErrorParse.getLoginErrorMessage(code, detail));
			break;
		case 5:
			accountManager.handleForcedisconnect();
			break;
		case 6:
			accountManager.handleLoginStatus(LoginErrorParse.mapErrorCode(code, detail), LoginErrorParse.getLoginErrorMessage(code, detail));
			// The time step treats detail as seconds: with detail 1000 and elapsedRealtime 250000
			// ms, the offset becomes 1000000 - 250000 = 750000 ms.
			if (code == 6) {
				// 服务器时间 ＝ SystemClock.elapsedRealtime() + dxServerTime
				AppManager.dxServerTime = detail * 1000l - SystemClock.elapsedRealtime();

				// Any failure in this block is caught by the outer catch and only printed, so the
				// login status already reported stands. That includes substring on a value with no
				// closing quote, where indexOf returns -1.
				try {
					byte[] data = connection.getOperationMessage();
					if (data != null) {
						try {
							String operationINfo = new String(data, "UTF-8");
							// The do-while(true) runs once and serves as a block that each failed
							// check leaves with break. The text is scanned as plain strings, not
							// parsed as JSON. A notice is set only when the text contains
							// "SUCCESS::, isupdate equals true ignoring case, and content, title
							// and msgv are all present.
							do {
								if (!operationINfo.contains("\"SUCCESS::"))
									break;
								String key = "\"isupdate\":\"";
								int idx = operationINfo.indexOf(key);
								if (idx < 0)
									break;
								// Java evaluates the substring arguments left to right, so idx +=
								// key.length() first moves idx past the key, and indexOf('"', idx)
								// then finds the quote that ends the value. For the text
								// "isupdate":"TRUE" the value is TRUE, which passes after
								// toLowerCase.
								String value = operationINfo.substring(idx += key.length(), operationINfo.indexOf('"', idx));
								if (value == null || !(value.toLowerCase().equals("true")))
									break;
								key = "\"content\":\"";
								idx = operationINfo.indexOf(key);
								String content =
									idx >= 0 ? operationINfo.substring(idx += key.length(), operationINfo.indexOf('"', idx))
											: null;
								key = "\"title\":\"";
								idx = operationINfo.indexOf(key);
								String title = idx >= 0 ? operationINfo.substring(idx += key.length(),
										operationINfo.indexOf('"', idx)) : null;
								key = "\"msgv\":\"";
								idx = operationINfo.indexOf(key);
								String msgv = idx >= 0 ? operationINfo.substring(idx += key.length(), operationINfo.indexOf('"', idx))
										: null;
								if (content == null || title == null || msgv == null)
									break;
								// Saving msgv here means the next login() sends it as the latest
								// version.
								SetttingManager.setLatestOMVersion(accountId, msgv);
								ListTab.setOperationNotice(title, content);
								break;
							} while (true);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case 12:
			accountManager.handleNetworkError();
			break;
		case 4:
			accountManager.handleLoginStatus(LoginErrorParse.mapErrorCode(code, detail), LoginErrorParse.getLoginErrorMessage(code, detail));
			break;
		case 2:
			accountManager.handleErrorVersion(1, AppManager.appContext.getString(R.string.LVersionCanbeUpdated));
			break;
		case 3:
			accountManager.handleErrorVersion(2, AppManager.appContext.getString(R.string.LVersionMustUpdated));
			break;
		case 11:
			// detail packs two values: the low byte is the verify type and the next byte is the IM
			// level, so detail 0x0302 gives verify type 2 and level 3.
			accountManager.handlerVerifyType(detail & 0x00FF);
			accountManager.handlerImLevel((detail & 0xFF00) >> 8);
		default:
			break;
		}
	}

	IContactListListener contactListListener = new IContactListListener.Stub() {

		@Override
		public void onListener(long contactId, String data, int eventType) {
			AliLog.log("AliwwServiceUtil", "IContactListListener");
			android.os.Message msg = handler.obtainMessage();
			msg.arg1 = MSG_CONTACT_LIST;
			msg.obj = new ContactListListenerObj(contactId, data, eventType);
			handler.sendMessage(msg);

		}
	};

	class ContactListListenerObj {
		public ContactListListenerObj(long contactId, String data, int eventType) {
			super();
			this.contactId = contactId;
			this.data = data;
			this.eventType = eventType;
		}

		public long contactId;
		public String data;
		public int eventType;
	}

	/**
	 * Events 101 and 102 add and remove data. Event 100 carries no data and only triggers
	 * handleContactData, and handleMessage runs it even before login completes.
	 */
	private void handleContactListEvent(ContactListListenerObj obj) {
		if (accountManager == null)
			return;
		long what = obj.contactId;
		String data = obj.data;
		switch (obj.eventType) {
		// The contact id doubles as a list selector: BLACK_GROUP_ID goes to the black handlers,
		// STRANGER_GROUP_ID to the stranger handlers, RECENT_GROUP_ID is ignored, and any other value
		// is treated as a real contact id.
		case 101:
			if (what == GroupModel.BLACK_GROUP_ID) {
				accountManager.handleAddBlackForData(data);
			} else if (what == GroupModel.RECENT_GROUP_ID) {
				// nothing to do for this list
			} else if (what == GroupModel.STRANGER_GROUP_ID) {
				accountManager.handleAddStrangerForData(data);
			} else {
				accountManager.handleAddContactForData(what, data);
			}
			break;
		case 102:
			if (what == GroupModel.BLACK_GROUP_ID) {
				accountManager.handleRemoveBlackForData(data);
			} else if (what == GroupModel.RECENT_GROUP_ID) {
				// nothing to do for this list
			} else if (what == GroupModel.STRANGER_GROUP_ID) {
				accountManager.handleRemoveStrangerForData(data);
			} else {
				accountManager.handleRemoveContactForData(what, data);
			}
			break;
		case 100:
			accountManager.handleContactData();
			break;

		default:
			break;
		}

	}

	IPresenceListener presenceListener = new IPresenceListener.Stub() {

		@Override
		public void onListener(Presence[] presences) {
			AliLog.log("AliwwServiceUtil", "IPresenceListener");
			android.os.Message msg = handler.obtainMessage();
			msg.arg1 = MSG_PRESENCE;
			msg.obj = new PresenceListenerObj(presences);
			handler.sendMessage(msg);

		}
	};

	class PresenceListenerObj {
		public PresenceListenerObj(Presence[] presences) {
			super();
			this.presences = presences;
		}

		public Presence[] presences;
	}

	/**
	 * A null presence array is ignored.
	 */
	private void handlePresenceEvent(PresenceListenerObj obj) {
		if (accountManager == null)
			return;
		Presence[] presences = obj.presences;
		if (presences != null)
			accountManager.hanldleContactStatus(presences);
	}

	/**
	 * Copies each service Contact into a ContactModel and maps the presence code through
	 * StatusType.findById. The input list must hold only Contact objects, or the cast throws
	 * ClassCastException.
	 */
	private List toContactModels(List contacts) {
		List models = new ArrayList();
		Iterator it = contacts.iterator();
		while (it.hasNext()) {
			Contact contact = (Contact) it.next();
			ContactModel model = new ContactModel(contact.getContactId());
			model.groupId = contact.getGroupId();
			model.recentMessage = contact.getRecentMessage();
			model.unreadCnt = contact.getUnreadCount();
			model.setNickName(contact.getNickname());
			model.statusType = StatusType.findById(contact.getPresence());
			models.add(model);
		}
		return models;
	}

	/**
	 * Returning true tells the Handler the message is consumed. Events are dropped, not queued,
	 * when there is no AccountManager or no current account; because disconnect clears
	 * accountManager, events still posted after a disconnect are discarded this way. Chat,
	 * presence and contact-list events wait in pendingMessages until the login status is 2, except
	 * contact-list type 100, which is handled at once. Connection events are always handled at
	 * once. Only RemoteException is caught.
	 */
	@Override
	public boolean handleMessage(android.os.Message msg) {

		if (accountManager == null)
			return true;

		if (accountManager.getmCurrentAccount() == null)
			return true;
		try {
			switch (msg.arg1) {
			case MSG_CHAT_SESSION:
				if (accountManager.mLoginStatus == 2)
					handleChatSessionEvent((ChatSessionListenerObj) msg.obj);
				else
					pendingMessages.add(msg.obj);
				break;
			case MSG_CONTACT_LIST:
				if (accountManager.mLoginStatus == 2)
					handleContactListEvent((ContactListListenerObj) msg.obj);
				else {
					if (((ContactListListenerObj) msg.obj).eventType == 100)
						handleContactListEvent((ContactListListenerObj) msg.obj);
					else
						pendingMessages.add(msg.obj);
				}
				break;
			case MSG_CONNECTION:
				handleConnectionEvent((ConnectionListenerObj) msg.obj);
				break;
			case MSG_PRESENCE:
				if (accountManager.mLoginStatus == 2)
					handlePresenceEvent((PresenceListenerObj) msg.obj);
				else
					pendingMessages.add(msg.obj);
				break;
			default:
				break;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Re-posts each queued holder with the arg1 that matches its class, so handleMessage checks
	 * the login status again; objects of any other class are skipped. The queue is cleared after
	 * the loop, whatever was re-posted.
	 */
	public void flushPendingMessages() {
		if (pendingMessages.size() > 0) {
			Iterator it = pendingMessages.iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				android.os.Message msg = handler.obtainMessage();
				if (obj instanceof ChatSessionListenerObj) {
					msg.arg1 = MSG_CHAT_SESSION;
				} else if (obj instanceof ContactListListenerObj) {
					msg.arg1 = MSG_CONTACT_LIST;
				} else if (obj instanceof PresenceListenerObj) {
					msg.arg1 = MSG_PRESENCE;
				} else {
					continue;
				}
				msg.obj = obj;
				handler.sendMessage(msg);
				AliLog.log("HandleUnHandleMessage", "do something");
			}
		}
		pendingMessages.clear();
	}

	/**
	 * Returns false without contacting the service when there is no current account, the account
	 * cannot log in, or the remote call fails. True only means the connection was requested; the
	 * login itself happens later in connectionCreatedListener, using the fields saved here. The
	 * operation notice and the MobileImMessageManager list are reset even when this returns false.
	 */
	public boolean login() {
		ListTab.setOperationNotice(null, null);
		MobileImMessageManager.clear();
		Account current = accountManager.getmCurrentAccount();
		if (current == null)
			return false;
		if (!current.isCanLogin()) {
			return false;
		}

		accountId = current.contact;
		password = current.password;
		hasToken = current.isHasToken;
		loginPresence = current.isHide ? 7 : 1;
		pwdSaved = current.isPwdSaved;
		mute = current.isMute;
		viberate = current.isViberate;
		accountManager.mSettingMgr.setSoundNotice(mute);

		try {
			com.aliyun.mobile.imservice.IIMService service = IMServiceMgr.getService();
			// The listener is added before createConnection, so the creation callback cannot
			// arrive before anything is listening.
			service.addConnectionCreatedListener(connectionCreatedListener);
			service.createConnection(accountId);
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Without a connection, it only withdraws the creation listener, so no later connection is
	 * picked up. With a connection, it clears accountManager first so that handleMessage drops
	 * events already posted, unregisters the four listeners, and closes the connection by
	 * accountId on a new thread so that the remote close does not block the caller.
	 */
	public void disconnect() {
		pendingMessages.clear();
		try {
			if (this.connection == null) {
				IIMService service = IMServiceMgr.getService();
				if (service != null)
					service.removeConnectionCreatedListener(connectionCreatedListener);
				return;
			}
			accountManager = null;
			connection.unregisterChatSessionListener(chatSessionListener);
			connection.unregisterConnectionListener(connectionListener);
			connection.unregisterContactListListener(contactListListener);
			connection.unregisterPresenceListener(presenceListener);
			connection = null;

			IMServiceMgr.getService().removeConnectionCreatedListener(connectionCreatedListener);
			AliLog.log("AliwwServiceUtil", "Remove All Listener");

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						IMServiceMgr.getService().closeConnection(accountId);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}).start();

		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * True as soon as a connection object has been received, even before login succeeds;
	 * isLoggedIn asks the service for the actual status.
	 */
	public boolean isConnected() {
		return connection != null;
	}

	/** whether the connection has signed in */
	public boolean isLoggedIn() {
		if (connection == null)
			return false;
		try {
			return connection.getStatus() >= ConnectionAdapter.STATUS_LOGINOK;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public int getUnreadMessageCount() {
		if (connection == null)
			return 0;
		try {
			return connection.getUnreadMsgCnt(0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** an E account's hang-up goes to the server as its status with the hang-up flag (0x20) */
	public void setHangup(boolean hangup) {
		// With a statusId of 1, hangup true sends 1 | 0x20 = 33 and false sends 1.
		Account current = accountManager.getmCurrentAccount();
		changeStatus(current.statusType.statusId | (hangup ? 0x20 : 0));
	}

	/**
	 * Clears the MobileImMessageManager list even when there is no connection; unlike disconnect,
	 * it leaves the connection and its listeners registered.
	 */
	public void logout() {
		MobileImMessageManager.clear();
		if (connection == null)
			return;
		try {
			connection.logout(accountId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void changeStatus(int presence) {
		if (connection == null)
			return;
		try {
			connection.changeStatus(presence);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void addBlack(String contact) {
		if (connection == null)
			return;
		if (contact == null)
			return;
		try {
			connection.addBlack(contact);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void changeVerifyType(Integer verifyType) {
		if (connection == null)
			return;

		try {
			connection.changeVerifyType(verifyType);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null verify text is sent as an empty string, and a null contact sends nothing.
	 */
	public void rejectAddContact(String contact, String verify) {
		if (connection == null)
			return;
		if (contact == null)
			return;
		if (verify == null)
			verify = "";
		try {
			connection.rejectAddContact(contact, verify);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void acceptAddContact(String contact) {
		if (connection == null)
			return;
		if (contact == null)
			return;

		try {
			connection.acceptAddContact(contact);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void removeBlack(String contact) {
		if (connection == null)
			return;
		if (contact == null)
			return;
		try {
			connection.removeBlack(contact);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void removeContact(String contact) {
		if (connection == null)
			return;

		if (contact == null)
			return;

		try {
			connection.removeContact(contact);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void removeStranger(String contact) {
		if (connection == null)
			return;

		if (contact == null)
			return;

		try {
			connection.removeStranger(contact);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void addContact(String contact) {
		if (connection == null)
			return;
		if (contact == null)
			return;

		try {
			connection.addContact(contact);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void changeSignature(String signature) {
		if (connection == null) {
			return;
		}
		if (signature == null)
			return;
		try {
			connection.changeSignature(signature);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one message by id from the system session by asking for its history with a second
	 * argument of 0 and taking the first entry. Returns null when there is no connection, no
	 * session or no match, or when the remote call fails.
	 */
	public Message getSystemMessage(long id) {
		if (connection == null)
			return null;
		try {
			IChatSession session = connection.getChatSession(SYSTEM_SESSION_ID);
			if (session != null) {
				List msgs = session.getHistoryMsg(id, 0);
				if (msgs != null && msgs.size() > 0)
					return (Message) msgs.get(0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void removeAllMessages() {
		if (connection == null)
			return;
		try {
			connection.removeAllMessage();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null content is sent as an empty string; the middle argument is always an empty string.
	 */
	public void sendVerifyInfo(String contact, String content) {
		if (connection == null)
			return;
		if (contact == null)
			return;
		if (content == null)
			content = "";
		try {
			connection.sendVerifyInfo(contact, "", content);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * MobileImMessageManager remembers which contacts were written to since login or logout last
	 * cleared it, so only the first message to a contact in that span is sent with isNewContact
	 * true.
	 */
	public void sendMessage(String contact, String content) {
		if (connection == null)
			return;
		boolean isNewContact = false;
		if (!MobileImMessageManager.contains(contact)) {
			isNewContact = true;
			MobileImMessageManager.add(contact);
		}
		try {
			// Backslashes in the text are doubled before it is appended to the fixed formatting
			// prefix, so a\b becomes a\\b and stays distinct from the backslash codes in the
			// prefix.
			content = ContactMessageModel.formatSimles("\\C0\\S0xa.0xc8\\F\u5b8b\u4f53\\T" + content.replace("\\", "\\\\"));

			connection.sendMessage(contact, content, isNewContact);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the signed-in account's details from the service into the given Account in place and
	 * always returns an empty string. If the service reports a different account id, contact is
	 * replaced and contactName is taken from it by substring(8). Presence 1 is stored as 30, as at
	 * login. A RemoteException partway through leaves the fields set before it updated.
	 */
	public String updateCurrentAccount(Account account) {
		if (connection == null)
			return "";
		try {
			IAccount ia = connection.getCurrentAccount();
			if (ia == null)
				return "";

			if (!account.contact.equals(ia.getAccountId())) {
				account.contact = ia.getAccountId();
				account.contactName = account.contact.substring(8);
			}
			account.phoneNumer = ia.getPhoneNum();
			account.setNickName(ia.getDisplayName());
			account.token = connection.getCurrentToken();
			account.webmd5 = connection.getCurrentWebMD5();
			account.isEAccount = ia.isEAccount();
			account.isHangup = ia.isHangup();
			account.isViberate = ia.isViberate();
			account.isMute = ia.isMute();
			int presence = ia.getDefaultPresence();
			if (presence == 1)
				presence = 30;
			account.statusType = StatusType.findById(presence);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return "";

	}

	public void setServerMode(boolean imcore) {
		if (connection == null)
			return;
		try {
			connection.chgServerMode(imcore);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void setBlockStranger(boolean isBLock) {
		if (connection == null)
			return;
		try {
			connection.setBlockStranger(isBLock);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void clearSystemMessages() {
		if (connection == null)
			return;
		try {
			IChatSession session = connection.getChatSession(SYSTEM_SESSION_ID);
			if (session != null) {
				session.removeMessage(0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void markSystemMessageRead(long id) {
		if (connection == null)
			return;
		try {
			IChatSession session = connection.getChatSession(SYSTEM_SESSION_ID);
			if (session != null) {
				session.markMessageRead(id);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method and getUnreadSystemMsgCount return 0 when there is no connection, the session is
	 * missing, or the call fails.
	 */
	public int getHistoryMsgCount(String contactId) {
		if (connection == null)
			return 0;
		try {
			IChatSession session = connection.getChatSession(contactId);
			if (session != null)
				return session.getHistoryMsgCount();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int getUnreadSystemMsgCount() {
		if (connection == null)
			return 0;
		try {
			IChatSession session = connection.getChatSession(SYSTEM_SESSION_ID);
			if (session != null) {
				return session.getUnreadMsgCount();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * myId names the chat session to read; the history is requested from id for count entries, and
	 * null comes back when the session is missing.
	 */
	public List getChatHistory(int id, int count, String myId) {
		if (connection == null)
			return null;

		try {
			IChatSession session = connection.getChatSession(myId);
			if (session != null) {
				return session.getHistoryMsg(id, count);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void clearChatHistory(String contactId) {
		if (connection == null)
			return;
		try {
			IChatSession session = connection.getChatSession(contactId);
			if (session != null) {
				session.removeMessage(0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This getter and the three below return null, not an empty list, when there is no connection
	 * or the remote call fails, so callers must check for null.
	 */
	public List getContactList(long type) {
		if (connection == null)
			return null;
		try {
			return connection.getContactList(type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List getBlackList() {
		if (connection == null)
			return null;

		try {
			return connection.getBlackList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List getRecentContactList() {
		if (connection == null)
			return null;

		try {
			return connection.getRecentContactList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List getAllGroupList() {
		if (connection == null)
			return null;

		try {
			return connection.getAllGroupList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fills three counts on the group through separate remote calls; a failure partway leaves the
	 * earlier counts set and the rest unchanged.
	 */
	public void fillGroupCounts(GroupModel group) {
		if (connection == null)
			return;
		if (group == null)
			return;
		try {
			group.mContactCount = connection.getGroupCnt(group.mGroupId);
			group.mOnlineCount = connection.getGroupOnlineCnt(group.mGroupId);
			group.mUnreadMsgCnt = connection.getUnreadMsgCnt(group.mGroupId);
		} catch (RemoteException e) {
			e.printStackTrace();

		}
	}

	public void getContactProfile(String userId) {
		if (connection == null)
			return;
		if (userId == null)
			return;
		try {
			connection.getContactUDBProfile(userId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void getContactSignature(List userId) {
		if (connection == null)
			return;
		if (userId == null)
			return;
		try {
			connection.getContactSignature(userId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void getContactVerify(String account, int type) {
		if (connection == null)
			return;
		try {
			connection.getContactVerify(account, type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the service's id for the new reply, or -1 when there is no connection, the content
	 * is null, or the call fails.
	 */
	long addFastReply(String content) {
		long result = -1;
		if (connection == null)
			return result;
		if (content == null)
			return result;
		try {
			return result = connection.addFastReply(content);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return result;
	}

	void removeFastReply(long id) {
		if (connection == null)
			return;
		try {
			connection.removeFastReply(id);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	void modifyFastReply(long rowId, String content) {
		if (connection == null)
			return;
		if (content == null)
			return;
		try {
			connection.modifyFastReply(rowId, content);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the contact-list getters, returns an empty list rather than null when there is no
	 * connection or the call fails; each FastReply is copied into a UPDMDbModel holding its id and
	 * body.
	 */
	List getFastReplyList() {
		List list = new ArrayList();
		if (connection == null)
			return list;
		try {
			List orgList = connection.getFastReplyList();
			if (orgList != null) {
				Iterator it = orgList.iterator();
				while (it.hasNext()) {
					FastReply fr = (FastReply) it.next();
					list.add(new UPDMDbModel(fr.getFastReplyId(), fr.getFastReplyBody()));
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void checkAuth(int type, String content) {
		if (connection == null)
			return;
		try {
			connection.checkAuth(type, content);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * cancelAuth and updateAuth return -1 when there is no connection or the call fails, and the
	 * service's result otherwise.
	 */
	public int cancelAuth(int type) {
		if (connection == null)
			return -1;
		try {
			return connection.cancelAuth(type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int updateAuth(int type) {
		if (connection == null)
			return -1;
		try {
			return connection.updateAuth(type);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 加载联系人的头像
	 * 
	 * @param contactId
	 */
	public void loadContactPortrait(String contactId) {
		// TextUtils.isEmpty rejects both a null id and an empty one.
		if (connection == null || TextUtils.isEmpty(contactId)) {
			return;
		}
		try {
			connection.getContactPortrait(contactId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
}
