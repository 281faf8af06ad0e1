/*
 * Keeps the logged-in account's contact book (friends, recommendations, black list, phone address
 * book and collected shops) in a WxContactsCache and the content-provider tables, and exposes the
 * operations on them. Each operation sends a request through SocketChannel, HttpChannel or
 * MtopServiceManager with a callback that updates the cache and database rows. The callback then
 * posts to a main-thread Handler to notify IContactListListener instances via onChange and to
 * answer the caller's IWxCallback. Database reads and most shop queries run on WXThreadPoolMgr
 * worker threads, and a full contact sync waits on its own thread for both the group and the
 * contact replies before merging them. mAccount is null when the protected constructor is used, so
 * account-bound operations test it first. State shared between these callbacks includes
 * mWxPhoneContact, mRedirectMap and the two sync timings.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.contact.IOnlineContact;
import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.event.IContactCallback;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpPostWebTokenCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.itfpack.MimscPacker.ContactInfo;
import com.alibaba.mobileim.itfpack.MimscPacker.FriendRecommendItem;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspAddcntackNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspAddcontactNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspSearchLatentContact;
import com.alibaba.mobileim.itfpack.MimscPacker.LatentContact;
import com.alibaba.mobileim.channel.itf.mimsc.UserChggroup;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.WxPhoneContact;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.model.order.ColShopList;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactsCache;
import com.alibaba.mobileim.gingko.presenter.contact.cache.WxContactsCache;
import com.alibaba.mobileim.gingko.presenter.contact.callback.BlockContactCallback;
import com.alibaba.mobileim.gingko.presenter.contact.callback.CONTACTS_STATE;
import com.alibaba.mobileim.gingko.presenter.contact.callback.ChgContactRemarkCallback;
import com.alibaba.mobileim.gingko.presenter.contact.callback.CompleteCallBack;
import com.alibaba.mobileim.gingko.presenter.contact.callback.DelContactCallback;
import com.alibaba.mobileim.gingko.presenter.contact.callback.GetBlackListCallback;
import com.alibaba.mobileim.gingko.presenter.contact.callback.GetContactsCallback;
import com.alibaba.mobileim.gingko.presenter.contact.callback.GetGroupsCallback;
import com.alibaba.mobileim.gingko.presenter.contact.callback.UnBlockContactCallback;
import com.alibaba.mobileim.gingko.presenter.contact.callback.UploadContactCallback;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.robot.ChatRobotManager;
import com.alibaba.mobileim.lib.model.contact.Clerk;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.ui.contact.WxContactsDirectoryFragment;
import com.alibaba.mobileim.ui.contact.adapter.ContactUtil;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives channel pushes through IContactCallback (onContactOperate, onRecommendFriend) and
 * serves IContactManager calls; the ILoginCallback methods, onGroupInfoChanged and
 * onEServiceStatusUpdate have empty bodies here.
 */
public class WxContactManager implements IContactCallback, ILoginCallback, IContactManager {
	/**
	 * Passed as the second argument of WXUtil.getMD5Value with each normalized phone number in
	 * getContactMap, so the hashes used as map keys and sent to the server depend on this exact
	 * value.
	 */
	public static final String PHONE_MD5_FIX = "<PHONE_MD5_SALT>";

	public static final int BLACK_COUNT = 100;
	public static final int BLACK_ALL = 1000;
	private final static String TAG = "WxContactManager";

	/**
	 * Null when the protected constructor is used; methods that need the account test it and then
	 * answer with error code 6 or skip their work.
	 */
	private WangXinAccount mAccount;

    /**
     * Holds the phone-book entry from the last normal-add reply; a later answerQuestion or
     * needVerify add reads it to rewrite the phone-contacts row and clears it once the server
     * returns a contact id.
     */
    private WxPhoneContact mWxPhoneContact;

	private final WxContactsCache mContactCache;

	/**
	 * Bound to the main looper; listener notifications and most caller callbacks are posted
	 * through it, so UI code sees them on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Plain ArrayList walked by the notify methods; registering or unregistering from inside a
	 * notification would throw ConcurrentModificationException during that loop.
	 */
	private List<IContactListListener> mContactsListeners = new ArrayList<IContactListListener>();

	/**
	 * Returned by getOnlineCache; nothing in this class writes to it.
	 */
	private Map<String, Long> wwFriendOnlineCache = new HashMap<String, Long>();
	/**
	 * Compared against in getContact(lid) and used as the owner id for some database calls; setLid
	 * replaces it, while other methods read mWxContext.getID() directly.
	 */
	private String mLid;//更换登录账号时可以进行切换
	private EgoAccount mWxContext;
	private Context mContext;
	/**
	 * Maps a user id to its redirected child-account id, keeping the 100 most recently used
	 * entries so repeated asyncRedirectChildAccount calls skip the HTTP request.
	 */
	private LruCache <String,String> mRedirectMap = new LruCache<String,String>(100);
	/**
	 * Milliseconds from the start of syncContacts until the group-list (and, below, the
	 * contact-list) reply finished, written by the completion callbacks and read by the waiting
	 * thread for the timing event.
	 */
	private long mGetGroupTime = 0;
	private long mGetContactTime = 0;
    /**
     * The cast requires the account to be a WangXinAccount; any other IWangXinAccount
     * implementation fails here with ClassCastException.
     */
    public WxContactManager(IWangXinAccount iAccount, Context context) {
    	this.mAccount = (WangXinAccount) iAccount;
		mWxContext = iAccount.getWXContext();
		mLid = mWxContext.getID();
		mContext = context;
		mContactCache = new WxContactsCache(ContactsCache
				.getInstance(mAccount.getLid()));
	}

	/**
	 * For an account of the SDK layer, which is no WangXinAccount: the work that needs that
	 * account (adding, deleting and blocking contacts, the black list, the contact sync) is skipped.
	 */
	protected WxContactManager(EgoAccount wxContext, Context context) {
		// mAccount is left null on this path, so add, delete, block, black-list and sync methods
		// report error 6 or do nothing.
		mWxContext = wxContext;
		mLid = wxContext.getID();
		mContext = context;
		mContactCache = new WxContactsCache(ContactsCache.getInstance(mLid));
	}

	/**
	 * Forwards to every registered listener on the calling thread; inside this class the notify
	 * methods are posted through mHandler first.
	 */
	public void onAddContactNotify(final IWxContact[] arrNewContacts) {
		for (IContactListListener listener : mContactsListeners) {
			listener.onNewContact(arrNewContacts);
		}
	}

	public void onDeleteContactNotify(String[] arrLid) {
		for (IContactListListener listener : mContactsListeners) {
			listener.onDeleteContact(arrLid);
		}
	}
	
	/**
	 * Values sent here are 0 after profile updates, 16 after recommendation updates (the 0x10 bit
	 * of getContacts), 4096 after friend-list changes (the 0x1000 bit) and 65536 after cache
	 * initialisation or collected-shop changes.
	 */
	public void onChange(int type){
		for (IContactListListener listener : mContactsListeners) {
			listener.onChange(type);
		}
	}

	@Override
	public void delContact(String lid, final IWxCallback result) {
		if(mAccount == null){
			if(result != null){
				// Without a WangXinAccount nothing is sent.
				result.onError(6, "");
			}
			return;
		}
		ArrayList<String> lids = new ArrayList<String>();
		lids.add(lid);
		SocketChannel.getInstance().deleteContact(mWxContext,
				new DelContactCallback(mAccount, mContactCache, result, mHandler, this), lids, 10);
		// Runs right after the request is queued, so the conversation is gone even if the server
		// later rejects the delete.
		mAccount.getConversationManager().removeConversation(lid);
	}

	@Override
	public List<AbstractContact> getContacts(int filterTag) {
		List<AbstractContact> arrayList = new ArrayList<AbstractContact>();
		if ((filterTag & 0x1000) == 0x1000) {
			Map<String, Contact> map = mContactCache.getFriendsMaps();
			for (Contact contact : map.values()) {
				//必须除去自己
				if (!contact.getLid().equals(mWxContext.getID())) {
					// Spelling is generated lazily the first time a friend is listed, so every
					// returned friend carries its pinyin fields.
					if(contact.getShortPinyins() == null){
						contact.generateSpell();
					}
					arrayList.add(contact);
				}
			}
		} else if ((filterTag & 0x10) == 0x10) {
			if (mContactCache != null) {
				final Map<String, Contact> recommendsMaps = mContactCache.getRecommendsMaps();
				for (java.util.Map.Entry<String, Contact> contact : recommendsMaps.entrySet()) {
					arrayList.add(contact.getValue());
				}
				// With no cached recommendations this call returns the empty list and starts an
				// sns latent-contact search with zero coordinates; the results are put into
				// recommendsMaps in place and onChange(16) tells listeners to ask again.
				if(arrayList.size() == 0){
					IWxCallback callback = new IWxCallback() {
						
						@Override
						public void onSuccess(Object... datas) {
							if (datas != null && datas.length == 1) {
								ImRspSearchLatentContact rspSearchLatentContact = (ImRspSearchLatentContact) datas[0];
								if(rspSearchLatentContact != null ){
									ArrayList<LatentContact> list = rspSearchLatentContact.getContactList();
									if(list != null && list.size() > 0){
										if(recommendsMaps != null){
											for(LatentContact contact: list){
												if(contact != null && contact.getContactId() != null){
													Contact friendContact = new Contact(contact.getContactId());
													friendContact.setUserName(contact
															.getNickName());
													friendContact.setIconUrl(contact.getAvatarurl());
													friendContact.setMd5Phone(contact.getMd5Phone());
													friendContact.setGender(contact.getGender());
													friendContact.setReason(contact.getReason());
													friendContact.setDistance(contact.getDistance());
													// New recommendations get type 0 and id tag 1 before
													// their spelling is built; entries without a contact
													// id are skipped.
													friendContact.setType(0);
													friendContact.setIdTag(1);
													friendContact.generateSpell();
													recommendsMaps.put(contact.getContactId(), friendContact);
												}
											}
											mHandler.post(new Runnable() {
												
												public void run() {
													onChange(16);
												}
											});
										}
									}
								}
							}
						}
						
						@Override
						public void onProgress(int progress) {
							
						}
						
						@Override
						public void onError(int err, String info) {
							
						}
					};
					SocketChannel.getInstance().searchLatentContact(mWxContext, callback, WXType.WXLatentContactType.sns, 0.0, 0.0, 10);
				}
			} else {
				arrayList = null;
			}
		} else if((filterTag & 1) == 1){
			// Black-list entries are returned as cached, without self filtering or spelling.
			Map<String, Contact> map = mContactCache.getBlacksMaps();
			for (Contact contact : map.values()) {
				arrayList.add(contact);
			}
		}
		return arrayList;
	}

	@Override
	public void updateCacheContact(Contact contact){
		// Removes the cached entry for the lid and adds the given object in its place.
		mContactCache.removeItem(contact.getLid());
		mContactCache.addItem(contact);
	}
	
	@Override
	public void addContact(final IContact ct, String verify, WXType.WXAddContactType way, final IWxCallback result) {
		if(mAccount == null){
			result.onError(6, "account is null");
			return ;
		}
		if(way == WXType.WXAddContactType.normal){
			if (ct instanceof Contact || ct instanceof WxPhoneContact) {
				IWxCallback responseCallback = new IWxCallback() {

					@Override
					public void onSuccess(Object... datas) {
						if (datas != null && datas.length == 1) {
							ImRspAddcontactNew resp = (ImRspAddcontactNew) datas[0];
							if (resp != null) {
								// Cleared on every normal reply so that a phone contact from an
								// earlier add does not carry into this one.
								mWxPhoneContact = null;
								Contact contact = null;
								// A phone-book entry is turned into a Contact whose local and user
								// names are both the show name, plus the md5 phone and avatar
								// path.
								if (ct instanceof WxPhoneContact) {
									mWxPhoneContact = (WxPhoneContact) ct;
									contact = new Contact(mWxPhoneContact.getLid());
									contact.setLocalName(mWxPhoneContact.getShowName());
									contact.setMd5Phone(mWxPhoneContact.getMd5Phone());
									contact.setUserName(mWxPhoneContact.getShowName());
									contact.setIconUrl(mWxPhoneContact.getAvatarPath());
								} else {
									contact = (Contact) ct;
								}
								// The caller tells the cases apart by the first value given to
								// onSuccess: 34 gets (code, contact, question), 253 gets (code,
								// original ct), 35 gets (code, question) and every other
								// non-success code gets (code, contact).
								int retCode = resp.getRetcode();
								if (IMChannel.DEBUG) {
									WxLog.d(TAG, "addContact retCode:" + retCode);
								}
								// Codes 0 and 1 both count as added when the reply carries a
								// contact id; the phone row is rewritten with that id, the contact
								// timestamp saved, and onAddSuccess caches the contact and calls
								// result on the main thread.
								if (retCode == 0 || retCode == 1) {
									ContactInfo contactInfo = resp.getContact();
									if (contactInfo != null
											&& !TextUtils.isEmpty(contactInfo.getContactId())) {
										if (mWxPhoneContact != null) {
											mWxPhoneContact.setUserId(contactInfo.getContactId());
											DataBaseUtils.replaceValue(
													mContext,
													ContactsConstract.PhoneContacts.CONTENT_URI,
													mWxContext.getID(),
                                                    mWxPhoneContact.getContentValues());
										}
										contact.setUserId(contactInfo.getContactId());
										mAccount.setWwContactTimeStamp(resp.getTimestamp());
										mAccount.saveAccountInfo();
										// 将此账号拿到本地存起来
										onAddSuccess(contact, mAccount, result);
									} else {
										// This onError belongs to the anonymous callback and
										// forwards to result.onError, so a missing contact id
										// reaches the caller as error 11.
										onError(11, "");
									}
								} else if (retCode == 34) {
									result.onSuccess(retCode, contact, resp.getQuestion());
								} else if (retCode == 253) {
									// 有验证信息，等待消息回传
									result.onSuccess(retCode, ct);
								} else if(retCode == 35) {
									WxLog.d(TAG, "普通添加好友及移除黑名单后需弹出验证码");
									String question = resp.getQuestion();
									result.onSuccess(retCode, question);
								} else {
									result.onSuccess(retCode, contact);
								}

							} else {
								onError(11, "");
							}
						} else {
							onError(11, "");
						}
					}

					@Override
					public void onProgress(int progress) {
						result.onProgress(progress);
					}

					@Override
					public void onError(int err, String info) {
						result.onError(err, info);
					}
				};

				// The remark sent is the phone contact's show name, or for a Contact its local
				// name falling back to its user name when empty.
				String remark = "";
				if(ct instanceof WxPhoneContact){
					remark = ct.getShowName();
				}else{
					Contact contact = (Contact) ct;
					remark = contact.getLocalName();
					if (TextUtils.isEmpty(remark))
						remark = contact.getUserName();
				}
				SocketChannel.getInstance().addContact(mWxContext, responseCallback, ct.getLid(),
						remark, ct.getMd5Phone(), WXType.WXAddContactType.normal, verify, 10);
			} else {
				result.onError(6, "account is not wxcontact");
			}
		}else{
			// Verified and question-answer adds need a Contact because AddContactCallback sets its
			// user id and stores it.
			if(!(ct instanceof Contact)){
				result.onError(6, "account is not wxcontact");
				return;
			}
			final Contact contact = (Contact) ct;
			String remark = contact.getLocalName();
			if (TextUtils.isEmpty(remark))
				remark = contact.getUserName();
			if(way == WXType.WXAddContactType.answerQuestion){
				SocketChannel.getInstance().addContact(mWxContext, new AddContactCallback(result,contact, false,mAccount),contact.getLid(),
						remark, contact.getMd5Phone(), WXType.WXAddContactType.answerQuestion, verify, 10);
			}else if(way == WXType.WXAddContactType.needVerify){
				SocketChannel.getInstance().addContact(mWxContext, new AddContactCallback(result,contact, true,mAccount),contact.getLid(),
						remark, contact.getMd5Phone(), WXType.WXAddContactType.needVerify, verify, 10);
			}
		}
	}
	
	/**
	 * Handles the reply to an answerQuestion add (isVerify false) or a needVerify add (isVerify
	 * true). Only code 0 counts as success; 35 passes the new question, other codes come back as
	 * the sole onSuccess value, and a malformed reply becomes error 11.
	 */
	private class AddContactCallback implements IWxCallback{
		private IWxCallback result;
		private Contact iContact;
		private boolean isVerify;
		private WangXinAccount account;
		private AddContactCallback(IWxCallback result, Contact iContact, boolean isVerify,WangXinAccount account){
			this.result = result;
			this.iContact = iContact;
			this.isVerify = isVerify;
			this.account = account;
		}

		@Override
		public void onError(int err, String info) {
			result.onError(err, info);
		}

		@Override
		public void onProgress(int progress) {
			result.onProgress(progress);
		}

		@Override
		public void onSuccess(Object... datas) {
			if (datas != null && datas.length == 1 && datas[0] instanceof ImRspAddcontactNew) {
				ImRspAddcontactNew resp = (ImRspAddcontactNew) datas[0];
				int retCode = resp.getRetcode();
				if(retCode == 0){
					ContactInfo contactInfo = resp.getContact();
					if (contactInfo != null
							&& !TextUtils.isEmpty(contactInfo.getContactId())) {
						iContact.setUserId(contactInfo.getContactId());
						// Only when an earlier phone-book add left mWxPhoneContact set are the
						// phone row and the contact row written here; the field is then cleared
						// whether or not it was set.
						if(mWxPhoneContact != null){
							mWxPhoneContact.setUserId(contactInfo.getContactId());
							DataBaseUtils.replaceValue(
									mContext,
									ContactsConstract.PhoneContacts.CONTENT_URI,
									mWxContext.getID(),
									mWxPhoneContact.getContentValues());
							if (TextUtils.isEmpty(iContact.getNameSpell())) {
								iContact.generateSpell();
							}
							DataBaseUtils.replaceValue(mContext, ContactsConstract.WXContacts.CONTENT_URI,
									mWxContext.getID(), iContact.getContentValues());
						}
						mWxPhoneContact = null;
					}
					// A needVerify success only sends an empty onSuccess and caches nothing; an
					// answerQuestion success stores the new contact timestamp and caches the
					// contact through onAddSuccess, even when the reply had no contact id.
					if(!isVerify){
						account.setWwContactTimeStamp(resp.getTimestamp());
						account.saveAccountInfo();
						// 将此账号拿到本地存起来
						onAddSuccess(iContact, account, result);
					}else{
						result.onSuccess();
					}
				}else if(retCode == 35){
					WxLog.d(TAG, "验证及回答问题后需弹出验证码");
					String question = resp.getQuestion();
					result.onSuccess(retCode, question);
				}else{
					result.onSuccess(retCode);
				}
			} else {
				result.onError(11, "");
			}
		}
	}

	/**
	 * On the main thread: builds the spelling if missing, sets user type 1 in the cache, writes
	 * the row under the account id, notifies listeners with 4096 and then calls result. A null
	 * contact does nothing, so result is never called in that case.
	 */
	private void onAddSuccess(final Contact iContact, final IWangXinAccount account,
			final IWxCallback result) {		
		if (iContact != null) {
			mHandler.post(new Runnable() {
				public void run() {
					if (TextUtils.isEmpty(iContact.getNameSpell())) {
						iContact.generateSpell();
					}
					mContactCache.changeUserType(iContact, 1);
					DataBaseUtils.replaceValue(mContext, ContactsConstract.WXContacts.CONTENT_URI,
							account.getWXContext().getID(), iContact.getContentValues());
					onChange(4096);
					if(result != null){
						result.onSuccess();
					}
				}
			});
		}

	}
	
	@Override
	public List<IGroup> getGroupContacts() {
		// Returns a new list, so callers can change it without touching the cached groups.
		List<IGroup> listGroup = new ArrayList<IGroup>();
		listGroup.addAll(mContactCache.getGroups());
		return listGroup;
	}

	@Override
	public void ackAddContact(final IWxContact contact, String question, final boolean isVerify,
			final IWxCallback result) {
		if(mAccount == null){
			result.onError(6, "account null");
			return;
		}
		if(!(contact instanceof Contact)){
			result.onError(6, "account not wxContact");
			return;
		}
		final Contact iContact = (Contact) contact;
		SocketChannel.getInstance().ackAddContact(mWxContext, new IWxCallback() {

			@Override
			public void onSuccess(Object... datas) {
				if(isVerify){
					if (datas != null && datas.length == 1 && datas[0] instanceof ImRspAddcntackNew) {
						ImRspAddcntackNew entity = (ImRspAddcntackNew)datas[0];
						int retCode = entity.getRetcode();
						if(retCode == 0 || retCode == 1){
							String contactId = entity.getContactId();
							if(contactId != null && contactId.equals(iContact.getLid())){
								// 将此账号拿到本地存起来
								onAddSuccess(iContact, mAccount, result);
								
								SocketChannel.getInstance().addContact(mWxContext, null, iContact.getLid(), 
										iContact.getShowName(), iContact.getMd5Phone(), WXType.WXAddContactType.chated, null, 10);
							}
						}else if(result != null){
							result.onSuccess(retCode);
						}
					} else {
						onError(11, "");
					}
				}else{
					if (result != null) {
						result.onSuccess();
					}	
				}
			}

			@Override
			public void onProgress(int progress) {
				
			}

			@Override
			public void onError(int err, String info) {
				WxLog.e(TAG, "ackAddContact failed,code=" + err + " info=" + info);
				if (result != null) {
					result.onError(err, info);
				}
			}
		}, isVerify, iContact.getLid(), iContact.getShowName(),question, 10);
	}

	@Override
	public void searchContact(final String tbazhanghu, final IWxCallback result) {
		// The profile is merged into the cached Contact, which is created and cached if absent,
		// but no database row is written, unlike getContact(jid, callback); result is called on
		// the reply's thread.
		IWxCallback responseCallback = new IWxCallback() {

			@Override
			public void onSuccess(Object... datas) {
				if (datas != null && datas.length == 1) {
					IProfileContact profileContact = (IProfileContact) datas[0];
					if (profileContact != null) {
						Contact wXContact = mContactCache.getItem(profileContact
								.getLid());
						if (wXContact == null) {
							wXContact = new Contact(profileContact.getLid());
							mContactCache.addItem(wXContact);
						}
						wXContact.setUserinfo(profileContact);
						if (result != null) {
							result.onSuccess(wXContact);
						}
						return;
					}
				}
				// Reached when the reply is missing or null; forwards error 11 to result.
				onError(11, "");
			}

			@Override
			public void onError(int err, String info) {
				if (result != null) {
					result.onError(err, info);
				}
			}

			public void onProgress(int progress) {

			}

		};
		// 这个接口的参数要求的是userId,参数使用了TBid
		String userId = AccountUtils.tbIdToHupanId(tbazhanghu);
		HttpChannel.getInstance()
				.asyncContactProfile(mWxContext, userId, responseCallback);
	}

	@Override
	public void syncContactsOnlineStatus(final List<String> tbIds,
			final IWxCallback result) {
		if (tbIds == null || tbIds.size() <= 0) {
			return;
		}
		IWxCallback wxCallback = new IWxCallback() {

			@Override
			public void onSuccess(final Object... datas) {
				if (datas != null && datas.length == 1) {
					
					mHandler.post(new Runnable() {
						
						public void run() {
							Map<String, IOnlineContact> enties = (Map<String, IOnlineContact>) datas[0];
							if (enties != null) {
								for (java.util.Map.Entry<String, IOnlineContact> entity : enties.entrySet()){
									IOnlineContact onlineContact = entity
											.getValue();
									String tbContactId = entity.getKey();
									AbstractContact waContact = getContact(tbContactId);
									if(waContact != null && waContact instanceof Contact){
										((Contact) waContact).setOnline(onlineContact
												.getOnlineStatus());
									}
								}
								if (result != null) {
									result.onSuccess();
								}
							}
						}
					});
				} else {
					onError(11, "");
				}
			}

			@Override
			public void onError(final int err, final String info) {
				mHandler.post(new Runnable() {
					
					public void run() {
						if (result != null) {
							result.onError(err, info);
						}
					}
				});
			}

			@Override
			public void onProgress(final int progress) {
				mHandler.post(new Runnable() {
					
					public void run() {
						if (result != null) {
							result.onProgress(progress);
						}
					}
				});
			}

		};
		HttpChannel.getInstance().asyncContactOnlineInfo(mWxContext,
				tbIds, wxCallback);
	}

	@Override
	public void syncContactOnlineStatus(final String key,
			final IWxCallback result) {
		if(!TextUtils.isEmpty(key)){
			List<String> tbIds = new ArrayList<String>();
			tbIds.add(key);
			IWxCallback wxCallback = new IWxCallback() {

				@Override
				public void onSuccess(final Object... datas) {
					if (datas != null && datas.length == 1) {
						mHandler.post(new Runnable() {
							
							public void run() {
								Map<String, IOnlineContact> enties = (Map<String, IOnlineContact>) datas[0];
								if (enties != null) {
									for (java.util.Map.Entry<String, IOnlineContact> entity : enties.entrySet()){
										IOnlineContact onlineContact = entity
												.getValue();
										String tbContactId = entity.getKey();
										AbstractContact waContact = getContact(tbContactId);
										if (waContact != null
												&& waContact instanceof Contact) {
											((Contact) waContact)
													.setOnline(onlineContact.getOnlineStatus());
											if (result != null) {
												result.onSuccess(onlineContact
														.getOnlineStatus());
												return;
											}
										}
									}
								}
								onError(11, "");
							}
						});
					} else {
						onError(11, "");
					}
				}

				@Override
				public void onError(final int err, final String info) {
					mHandler.post(new Runnable() {
						
						public void run() {
							if (result != null) {
								result.onError(err, info);
							}
						}
					});
				}

				@Override
				public void onProgress(final int progress) {
					mHandler.post(new Runnable() {
						
						public void run() {
							if (result != null) {
								result.onProgress(progress);
							}
						}
					});
				}

			};
			HttpChannel.getInstance().asyncContactOnlineInfo(mWxContext,
					tbIds, wxCallback);
		}
	}

	@Override
	public void syncContactsInfo(final List<String> ids,final IWxCallback iPresenterResult) {
		
		HttpChannel.getInstance().asyncGetContactProfileList(mWxContext,ids, new IWxCallback() {
			
			@Override
			public void onSuccess(Object... object) {
				if(object != null && object.length == 1 && object[0] instanceof Map<?, ?>){
					Map<String,IProfileContact> profileMap = (Map<String,IProfileContact>) object[0];
					if(profileMap != null){
						final List<Contact> userList = new ArrayList<Contact>();
						for(java.util.Map.Entry<String, IProfileContact> contact:profileMap.entrySet()){
							String lid = contact.getKey();
							IProfileContact profileContact = contact.getValue();
							if(mContactCache != null){
								Contact wXContact = mContactCache.getItem(lid);
								if(wXContact != null){
									wXContact.setUserinfo(profileContact);
									userList.add(wXContact);
								}
							}
						}
						int size = userList.size();
						if(size > 0){
							ContentValues[] valuesArray = new ContentValues[size];
							for (int i = 0; i < userList.size(); i++) {
								valuesArray[i] = userList.get(i).getContentValues();
							}
							DataBaseUtils.replaceValue(mContext, ContactsConstract.WXContacts.CONTENT_URI, mWxContext.getID(), valuesArray);
						}
						// Every requested id whose cached contact still reports
						// isNeedRequestServer gets setHadHead(2) once this reply is handled,
						// whether or not the reply contained it.
						for(String id : ids){
							Contact contact = mContactCache.getItem(id);
							if(contact != null && contact.isNeedRequestServer()){
								contact.setHadHead(2);
							}
						}
						mHandler.post(new Runnable() {
							public void run() {
								iPresenterResult.onSuccess(userList);
								onChange(0);
							}
						});
						return;
					}
				}
				// Any reply that is not a single Map becomes error 11 on the main thread.
				onError(11, "get contactinfo error");
			}
			
			@Override
			public void onProgress(int progress) {
				
			}
			
			@Override
			public void onError(final int err, final String info) {
				mHandler.post(new Runnable() {
					public void run() {
						iPresenterResult.onError(err, info);
					}
				});
			}
		});
	}

	@Override
	public List<IWxContact> getContacts(String[] ids) {
		if (ids == null) {
			return null;
		}
		List arrayList = new ArrayList();
		for (String key : ids) {
			if (!TextUtils.isEmpty(key)) {
				AbstractContact wXContact = null;
				if(key.equals(mWxContext.getID())){
					wXContact = mAccount;
				}else{
					wXContact = mContactCache.getUserinfo(key, null);
				}
				arrayList.add(wXContact);
			}
		}
		return arrayList;
	}

	@Override
	public void syncBlackContacts(int flag, IWxCallback callback, boolean refreshAll) {
		int timeStamp = 0;
		if(mAccount != null){
			if(!refreshAll){
				timeStamp = mAccount.getInternalConfig().getIntPrefs(mContext, "black_list_timestamp_new", 0);		
			}
			SocketChannel.getInstance().getBlackList(mWxContext,
					new GetBlackListCallback(mContactCache, mAccount, this, callback, timeStamp), timeStamp, mContactCache.getBlacksMaps().size(), flag, 10);
		}
	}

	@Override
	public void syncContacts(int flag, final IWxCallback result) {
		WxLog.d(TAG, "start syncContacts");

		if (flag == 4096) {
			if(mAccount == null){
				if(result!=null){
					result.onError(6, "");
				}
				return;
			}
			mContactCache.resetLastUpdateProfileTime();
			final CountDownLatch latch = new CountDownLatch(2);
			final long startTime = SystemClock.elapsedRealtime();
			final GetGroupsCallback groupBack = new GetGroupsCallback(new CompleteCallBack() {

				@Override
				public void onFinish() {
					latch.countDown();
					mGetGroupTime = SystemClock.elapsedRealtime() - startTime;
				}
			});
			final GetContactsCallback contactBack = new GetContactsCallback(new CompleteCallBack() {

				@Override
				public void onFinish() {
					latch.countDown();
					mGetContactTime = SystemClock.elapsedRealtime() - startTime;
				}
			}, this);
			SocketChannel.getInstance().getGroupList(mWxContext, groupBack, mAccount.getWwGroupTimeStamp(), 10);
			WxLog.d(TAG, "start getAllDomainContactList, contactSize = " +mContactCache.size());
			SocketChannel.getInstance().getAllDomainContactList(mWxContext, contactBack, mAccount.getWwContactTimeStamp(), mContactCache.size(), 10);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The await result is ignored: after a 20 second timeout the merge still
						// runs and startHandleContacts reports an error unless both callbacks
						// already reached STATE_SUCCESS. If only the group reply came, at say 1200
						// ms, mGetContactTime keeps its earlier value, 0 on the first sync, in the
						// reported timing event.
						latch.await(20, TimeUnit.SECONDS);
						long costTime = SystemClock.elapsedRealtime() - startTime;
						HashMap<String, String> arg = new HashMap<String, String>();
						arg.put("group", String.valueOf(mGetGroupTime));
						arg.put("list", String.valueOf(mGetContactTime));
						UTWrapper.commitTBSEvent(65123, "Page_ContactList",
								1.0, null, "1", String.valueOf(costTime), arg, IMChannel.isWxAppId());
						startHandleContacts(groupBack, contactBack, mAccount, result);
					} catch (InterruptedException e) {
						WxLog.w(TAG, "syncContacts", e);
					}
				}
			}).start();
		}

	}

    /**
     * Runs on the waiting thread. With both callbacks in STATE_SUCCESS the wall-clock time is
     * stored as get_contact_stamp and both replies are merged; both merge calls always run, as
     * they are separate statements. Account info is saved and onChange(4096) posted only if either
     * reported a change, while result.onSuccess is posted either way; a null account skips
     * everything, result included. Otherwise result gets onError(0, "error").
     */
    private void startHandleContacts(final GetGroupsCallback groupBack,
                                     GetContactsCallback contactBack, WangXinAccount iAccount,
                                     final IWxCallback result) {
		if (groupBack.getState() == CONTACTS_STATE.STATE_SUCCESS
				&& contactBack.getState() == CONTACTS_STATE.STATE_SUCCESS) {
			if (iAccount != null) {
				iAccount
						.getInternalConfig()
						.setLongPrefs(mContext,
								"get_contact_stamp",
								System.currentTimeMillis());
				boolean changedGroup = groupBack.dealWithGroupRsp(
						mContactCache.getGroups(), iAccount);

				boolean changedContact = contactBack.dealWithContactRsp(
						mContactCache, this, iAccount);

				if (changedGroup || changedContact) {
					iAccount.saveAccountInfo();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (result != null) {
								result.onSuccess();
							}
							onChange(4096);
						}
					});
				} else {
					if (result != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								result.onSuccess();
							}
						});
					}
				}
			}
		} else {
			if (result != null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						result.onError(0, "error");
					}
				});
			}
		}
	}

	@Override
	public IContact getContact(String jid, final IWxCallback
			iPresenterResult) {
		IWxCallback responseCallback = new IWxCallback() {

			@Override
			public void onSuccess(Object... datas) {
				if (datas != null && datas.length == 1) {
					IProfileContact profileContact = (IProfileContact) datas[0];
					if (profileContact != null) {
						Contact wXContact = mContactCache
								.getItem(profileContact.getLid());
						if (wXContact == null) {
							wXContact = new Contact(
									profileContact.getLid());
							mContactCache.addItem(wXContact);
						}
						wXContact.setUserinfo(profileContact);
						/*将获取的信息放到本地中*/
						DataBaseUtils.replaceValue(mContext,
								ContactsConstract.WXContacts.CONTENT_URI,mWxContext.getID(),
								wXContact.getContentValues());
						if (iPresenterResult != null) {
							iPresenterResult.onSuccess(wXContact);
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									onChange(0);
								}
							});
							return;
						}
					}
					onError(11, "");
				}
			}

			@Override
			public void onError(int err, String info) {
				if (iPresenterResult != null) {
					iPresenterResult.onError(err, info);
				}
			}

			public void onProgress(int progress) {
			}

		};
		HttpChannel.getInstance()
				.asyncContactProfile(mWxContext, jid, responseCallback);
		return null;
	}

	
	@Override
	public void blockContact(final String lid, final IWxCallback result) {
		if(mAccount == null){
			result.onError(6, "account null");
			return;
		}
		IWxCallback responseCallback = new IWxCallback() {

			@Override
			public void onSuccess(Object... datas) {
				// getContact(lid) returns the cached contact or a freshly created minimal one, so
				// BlockContactCallback gets an object even if the delete already dropped the
				// contact from the cache.
				Contact contact = (Contact) getContact(lid);
				SocketChannel.getInstance().addBlack(mWxContext,
						new BlockContactCallback(mAccount, result, contact, mContactCache, WxContactManager.this), lid, (byte)1, "", 10);
			}

			@Override
			public void onError(int err, String info) {
				if (result != null) {
					result.onError(err, info);
				}
			}

			public void onProgress(int progress) {

			}
		};

		ArrayList<String> lids = new ArrayList<String>();
		lids.add(lid);
		SocketChannel.getInstance().deleteContact(mWxContext,
				new DelContactCallback(mAccount, mContactCache, responseCallback, mHandler, this), lids, 10);
	}

	@Override
	public void unBlockContact(final IContact iContact, IWxCallback result) {
		if (iContact instanceof Contact
				&& !TextUtils.isEmpty(iContact.getLid())) {
			Contact contact = (Contact) iContact;
			SocketChannel.getInstance().delBlack(mWxContext,
					new UnBlockContactCallback(mWxContext, result, contact, mContactCache, this), contact.getLid(), (byte)1, "", 10);
		} else {
			SocketChannel.getInstance().delBlack(mWxContext,result, iContact.getMd5Phone(), (byte)3, "", 10);
		}
	}

	@Override
	public AbstractContact getContact(final String lid) {
		AbstractContact result = null;
		if (TextUtils.isEmpty(lid) || lid.equals("null")) {
			return result;
		}
		// 排除自己本身
		if (lid.equals(mLid)) {
			return mAccount;
		}
		/* 从内存缓存中获取联系人 */
		
		result = mContactCache.getItem(lid);
		if (result == null) {
			// 尝试从数据库中查询联系人，需要开启线程去查找数据库
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				@Override
				public void run() {
					Cursor cursor = null;
					try {
						cursor = DataBaseUtils.doContentResolverQueryWrapper(
								mContext,
								ContactsConstract.WXContacts.CONTENT_URI,
								mLid, null, 
								"userId=?", new String[] { lid }, null);
						if (cursor != null) {
							if (cursor.moveToNext()) {
								Contact contact = new Contact(lid);
								contact.setUserinfo(mWxContext.getID(), cursor);
								// Rows for this one fixed id are read but not added to the cache.
								if (!TextUtils.equals(contact.getLid(),
										"cnhhupan旺信团队")) {
									mContactCache.addItem(contact);
								}
							}
						}
					} catch (IllegalStateException ex) {
						// In debug builds an IllegalStateException from the cursor is rethrown on
						// the pool thread; other builds only log it.
						if (IMChannel.DEBUG) {
							throw ex;
						} else {
							WxLog.w(TAG, "getContact", ex);
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			});
		}
		// 在某些情况下会出现在还没有获取到联系人的详细信息，但是已经需要使用怎么联系人的情况，就需要创建这样的一个联系人。
		if (result == null) {
			Contact contact = new Contact(lid);
			result = contact;
			contact.setUserName(AccountUtils.getShortUserID(lid));
			contact.generateSpell();
			mContactCache.addItem(contact);
			// 获取联系人资料
			getContact(lid, null);
		}
		return result;
	}

	@Override
	public void syncLBSContacts(double latitude, double longitude, final IWxCallback result) {
		IWxCallback responseCallback = new IWxCallback() {

			@Override
			public void onSuccess(Object... datas) {
				if (datas == null || datas.length != 1 || !(datas[0] instanceof ImRspSearchLatentContact)) {
					result.onError(11, "");
					return;
				}

				ImRspSearchLatentContact rspSearchLatentContact = (ImRspSearchLatentContact) datas[0];
				ArrayList<LatentContact> contactList = rspSearchLatentContact.getContactList();
				if (contactList == null) {
					result.onError(11, "");
					return;
				}
				List<Contact> contactResult =
						new ArrayList<Contact>(contactList.size());
				for (LatentContact wxLatentContact : contactList) {
					if (wxLatentContact == null || wxLatentContact.getContactId() == null) {
						continue;
					}
					Contact wxContact = new Contact(
							wxLatentContact.getContactId());
					wxContact.setUserName(wxLatentContact.getNickName());
					wxContact.setSelfDesc(wxLatentContact.getSignature());
					wxContact.setIconUrl(wxLatentContact.getAvatarurl());
					wxContact.setMd5Phone(wxLatentContact.getMd5Phone());
					wxContact.setGender(wxLatentContact.getGender());
					wxContact.setDistance(wxLatentContact.getDistance());
					wxContact.generateSpell();
					contactResult.add(wxContact);
				}

				result.onSuccess(contactResult);
			}

			@Override
			public void onError(int err, String info) {
				result.onError(err, info);
			}

			public void onProgress(int progress) {

			}

		};
		SocketChannel.getInstance().searchLatentContact(mWxContext,
				responseCallback, WXType.WXLatentContactType.lbsNeighbour, longitude, latitude,10);
	}

	@Override
	public List<IWxContact> syncShakeContacts(double latitude, double longitude,
			final IWxCallback result) {
		IWxCallback responseCallback = new IWxCallback() {

			@Override
			public void onSuccess(Object... datas) {
				if (datas != null && datas.length == 1 && datas[0] instanceof ImRspSearchLatentContact) {
					ImRspSearchLatentContact rspSearchLatentContact = (ImRspSearchLatentContact) datas[0];
					if(rspSearchLatentContact != null){
						ArrayList<LatentContact> contactList = rspSearchLatentContact.getContactList();
						if (contactList == null) {
							result.onError(11, "");
							return;
						}
						List<Contact> contactResult =
								new ArrayList<Contact>(contactList.size());
						for (LatentContact wxLatentContact : contactList) {
							if (wxLatentContact == null || wxLatentContact.getContactId() == null) {
								continue;
							}
							Contact wxContact = new Contact(
									wxLatentContact.getContactId());
							wxContact.setUserName(wxLatentContact.getNickName());
							wxContact.setSelfDesc(wxLatentContact.getSignature());
							wxContact.setIconUrl(wxLatentContact.getAvatarurl());
							wxContact.setMd5Phone(wxLatentContact.getMd5Phone());
							wxContact.setGender(wxLatentContact.getGender());
							wxContact.setDistance(wxLatentContact.getDistance());
							wxContact.generateSpell();
							contactResult.add(wxContact);
							if(IMChannel.DEBUG){
								WxLog.d("test", "shake friends:" + wxContact.getLid() + wxContact.getAvatarPath());
							}
						}
						result.onSuccess(contactResult);
					}
				} else {
					result.onError(11, "");
				}

			}

			@Override
			public void onError(int err, String info) {
				result.onError(err, info);
			}

			public void onProgress(int progress) {

			}

		};
		SocketChannel.getInstance().searchLatentContact(mWxContext,
				responseCallback, WXType.WXLatentContactType.lbsOneKey, longitude, latitude,10);
		return null;
	}

	@Override
	public void onContactOperate(byte type, String id, String md5Phone,
			String clientId, boolean hasNext) {
		switch (type) {
		case 2:
			Contact contact = mContactCache.getUserOrSave(id, md5Phone, false);
			if(contact != null){
				if(mAccount != null){
					onAddSuccess(contact, mAccount, null);
				}else{
					WxLog.e(TAG, "ACCEPT_VERIFY_REQUEST account is null");
				}
			}
			break;
		case 1:
			mContactCache.getUserOrSave(id, md5Phone, true);
			break;
		case 4:
			mContactCache.getUserOrSave(id, md5Phone, true);
			break;
		case 7:
			syncContacts(4096, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRecommendFriend(final List<FriendRecommendItem> items, final boolean isAll) {
		for(Iterator<FriendRecommendItem> iterator = items.iterator();iterator.hasNext();){
			FriendRecommendItem item = iterator.next();
			if(mContactCache != null){
				Contact contact = mContactCache.getItem(item.getContactId());
				if(contact != null){
					if(contact.isBlocked()){
						iterator.remove();
					}
				}
			}
		}
		// When every item was blocked, nothing is written and no notification is sent.
		if (items.size() == 0) {
			return;
		}
		int size = items.size();
		ContentValues[] values = new ContentValues[size];
		for (int i = 0; i < size; i++) {
			FriendRecommendItem item = items.get(i);
			String tbContactId = item.getContactId();
			String nick = item.getNickName();
			String avatarurl = item.getAvatar();
			Contact contact = null;
			if(mContactCache!=null&&!TextUtils.isEmpty(tbContactId)){
				contact = mContactCache.getUserinfo(tbContactId,nick);
			}
			
			if(contact != null){
				contact.setIconUrl(avatarurl);
				mContactCache.changeUserTag(contact, 1);
				contact.setMd5Phone(item.getPhoneMd5());
				contact.setUserName(nick);
				values[i] = contact.getContentValues();
			}
		}
		DataBaseUtils.replaceValue(mContext,
				ContactsConstract.WXContacts.CONTENT_URI,
				mWxContext.getID(), values);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				onChange(16);
			}
		});
	}

	/**
	 * 获取手机联系人列表
	 */
	@Override
	public void getPhoneContacts(final IWxCallback reslut) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			
			@Override
			public void run() {
				List<IContact> list = new ArrayList<IContact>();
				Cursor phoneCursor = null;
				try {
					
					phoneCursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, 
							ContactsConstract.PhoneContacts.CONTENT_URI, 
							mWxContext.getID(), 
							null, 
							null, 
							null, 
							null);
					if (phoneCursor != null) {
						while (phoneCursor.moveToNext()) {
							String userId = phoneCursor.getString(phoneCursor.getColumnIndex("contactId"));
							if (!TextUtils.isEmpty(userId)) {
								if(!userId.equals(mWxContext.getID())){
									list.add(getContact(userId));
								}
							} else {
								WxPhoneContact contact = new WxPhoneContact();
								contact.setPhoneUserinfo(phoneCursor);
								list.add(contact);
							}
						}
					}
				} finally {
					if (phoneCursor != null) {
						phoneCursor.close();
					}
				}
				Collections.sort(list, ComparatorUtils.displayComparator);
				if (reslut != null){
					reslut.onSuccess(list);
				}
			}
		});
	}
	
	/**
	 * Pairs telList[i] as the number with lidList[i] as the name; null lists, empty lists or lists
	 * of different sizes give null. Numbers are normalized with Util.getRightNum and keyed by
	 * their salted MD5, so numbers that normalize to empty are dropped and two entries for the
	 * same normalized number keep only the later one; three numbers of which two normalize alike
	 * give a map of two.
	 */
	private Map<String, WxPhoneContact> getContactMap(
			List<String> telList,List<String> lidList) {
		if(telList == null || lidList == null){
			return null;
		}
		int len = telList.size();
		if(len == 0 || len != lidList.size()){
			return null;
		}
		Map<String ,WxPhoneContact> map = new HashMap<String, WxPhoneContact>();
		for(int i = 0;i < len; i++){
			WxPhoneContact contact = new WxPhoneContact();
			String tel = telList.get(i);
			String name = lidList.get(i);
			tel = Util.getRightNum(tel);
			if(!TextUtils.isEmpty(tel)){
				String md5Value = WXUtil.getMD5Value(tel,PHONE_MD5_FIX);
				contact.setMd5Phone(md5Value);
				contact.setContactName(name);
				contact.setPhoneNum(tel);
				contact.setType(2);
				contact.generatePhoneSpell();
				map.put(md5Value, contact);
			}
		}
		return map;
	}
	/**
	 * bolws = true为更新 false为直接上传
	 */
	@Override
	public void updatePhoneContacts(final IWxCallback result,
			final boolean bolws) {
		// Without bolws, an upload less than a day ago (isNeedUpdateContacts false) reports
		// onError(0) at once on the calling thread. Otherwise a pool thread reads the phone book
		// and compares a hash of it with the contact_upload_new pref: an unchanged book skips the
		// upload and, with bolws, only downloads; a changed one uploads first. With bolws false
		// and an unchanged book, result is never called.
		if( !isNeedUpdateContacts() && !bolws){
			result.onError(0, "");
		}else{
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				
				@Override
				public void run() {
					List<String> telList = new ArrayList<String>();
					List<String> lidList = new ArrayList<String>();
					ContactUtil.getLocalContact(mContext, telList,lidList);
					// An empty phone book still downloads when bolws is set, with an empty map and
					// node id, which answers without a network request.
					if(telList.size() <= 0 || lidList.size() <= 0){
						if(bolws){
							downloadPhontContact(new HashMap<String, WxPhoneContact>(),"",true,result);
						}
						return ;
					}
					// The node id hashes the list's string form, so it changes when any number or
					// their order changes: [a, b] and [b, a] give different ids.
					String nodeIdNew = WXUtil.getMD5Value(telList.toString());
					String nodeIdOld = mAccount.getInternalConfig().getStringPrefs(mContext, "contact_upload_new", "");
					Map<String ,WxPhoneContact> phoneContacts = getContactMap(telList, lidList);
					if(phoneContacts == null){
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								result.onError(0, "");
							}
						});
						return;
					}
					if (!TextUtils.isEmpty(nodeIdOld)
							&& nodeIdNew.equals(nodeIdOld)) {
						if(bolws){
							downloadPhontContact(phoneContacts, nodeIdNew,true,result);
						}
					} else {
						uploadPhoneContact(phoneContacts,nodeIdNew,result,bolws);
					}
				}
			});
		}
	}
	
	/**
	 * Replies go through UploadContactCallback with the phone map, then to result on the main
	 * thread. The node id is saved to contact_upload_new only when isSuccess is true, so after a
	 * failed upload the next updatePhoneContacts sees a different stored id and uploads again. An
	 * empty map skips the request and feeds an empty JSONArray straight to updateValue.
	 */
	private void downloadPhontContact(final Map<String,WxPhoneContact> phoneMap,
			final String nodeId,final boolean isSuccess,final IWxCallback result){
		UploadContactCallback uploadContactCallback = new UploadContactCallback(phoneMap, mContactCache, mWxContext, new IWxCallback() {
			
			@Override
			public void onSuccess(final Object... datas) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(isSuccess){
							mAccount.getInternalConfig().setStringPrefs(mContext, "contact_upload_new", nodeId);
						}
						result.onSuccess(datas);						
					}
				});
			}
			
			@Override
			public void onProgress(int progress) {
				
			}
			
			@Override
			public void onError(final int err,final String info) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						result.onError(err, info);						
					}
				});
			}
		});
		if(phoneMap.size() > 0){
			StringBuilder requestBuilder = new StringBuilder();
			requestBuilder.append(HttpChannel.getWxAddrBookDomain())
					.append("contact/get.json?");
			Map<String, String> param = new HashMap<String, String>();
			param.put("userId", mWxContext.getEgoId());
			param.put("wx_web_token", HttpTokenManager.getInstance().getWxWebToken(mWxContext));			
			String wxWebToken = requestBuilder.toString();
			// This GET sends getEgoId() as userId, while uploadPhoneContact sends getID().
			HttpChannel.getInstance().asyncGetRequest(wxWebToken, param, new HttpPostWebTokenCallback(mWxContext,wxWebToken, param, uploadContactCallback));
		}else{
			uploadContactCallback.updateValue(new JSONArray());
		}
	}

	/**
	 * Posts only the hashed numbers, as {"data":{"contacts":[{"phone":hash}],"contacts_num":n}},
	 * skipping empty keys; with n = 0 nothing is posted and bolws still leads to a download. A
	 * reply whose data field is true stores the server time as UpdatePhoneContactsTime and
	 * downloads with isSuccess true; any other reply or failure ends in this callback's onError,
	 * which downloads with isSuccess false when bolws is set, leaving the node id unsaved.
	 */
	private void uploadPhoneContact(
			final Map<String, WxPhoneContact> phoneMap, final String node,
			final IWxCallback result, final boolean bolws) {
		JSONObject orgObject = new JSONObject();
		JSONObject dataObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		int len = 0;
		for (String key : phoneMap.keySet()) {
			if (key.length() > 0) {
				JSONObject object = new JSONObject();
				try {
					object.put("phone", key);
				} catch (JSONException e) {
					WxLog.w(TAG, "uploadPhoneContact", e);
				}
				jsonArray.put(object);
				len++;
			}
		}
		if (len <= 0) {
			if (bolws) {
				downloadPhontContact(phoneMap, node, true, result);
			}
			return;
		}
		try {
			dataObject.put("contacts", jsonArray);
			dataObject.put("contacts_num", len);
			orgObject.put("data", dataObject);

		} catch (JSONException e) {
			WxLog.w(TAG, "uploadPhoneContact", e);
		}

		StringBuilder wxWebUrlBuilder = new StringBuilder();
		wxWebUrlBuilder.append(HttpChannel.getWxAddrBookDomain()).append(
				"contact/upload.json?");
		Map<String, String> param = new HashMap<String, String>();
		param.put("userId", mWxContext.getID());
		param.put("wx_web_token", HttpTokenManager.getInstance()
				.getWxWebToken(mWxContext));
		param.put("data", orgObject.toString());
		String wxWebToken = wxWebUrlBuilder.toString();
		HttpChannel.getInstance().asyncPostRequest(
				wxWebToken,
				param,
				new HttpPostWebTokenCallback(mWxContext, wxWebToken, param,
						new IWxCallback() {

							@Override
							public void onSuccess(Object... datas) {
								if (datas != null && datas.length == 1 && datas[0] instanceof String) {
									try {
										JSONObject returnJsonObj = new JSONObject((String) datas[0]);
										boolean deleteFlag = returnJsonObj.getBoolean("data");
										if (deleteFlag) {
											TBS.Ext.commitEvent("UploadContractSuccess", null);
											mAccount.getInternalConfig()
				                                    .setLongPrefs(mContext,
				                                                   "UpdatePhoneContactsTime",
				                                                   mAccount.getServerTime());
											if (bolws) {
												downloadPhontContact(phoneMap,node,true,result);
											}
											return;
										}
									} catch (JSONException e) {
										WxLog.w(TAG, "uploadPhoneContact", e);
									}
								}
								// Unparsable replies and a false data field fall through here into
								// the same path as a request error.
								onError(0, "");
							}

							@Override
							public void onProgress(int progress) {

							}

							@Override
							public void onError(int err, String info) {
								if (bolws) {
									downloadPhontContact(phoneMap, node,false,result);
								}
							}
						}));
	}
	/**
	 * True only when more than 86400000 ms, one day of server time, has passed since the last
	 * successful upload: a last upload at T and a current time of T + 90000000 gives true, T +
	 * 3600000 gives false. A pref never set reads as 0, so any server time above one day gives
	 * true; no account gives false.
	 */
	private boolean isNeedUpdateContacts(){
		if (mAccount == null) {
			return false;
		}
		// 上次更新时间
		long time = mAccount.getInternalConfig()
				.getLongPrefs(mContext,
						"UpdatePhoneContactsTime", 0L);
		long currentTime = mAccount.getServerTime();
		// 超过1天才需要更新
		return (currentTime - time) > 86400000L;
	}
	
	@Override
	public void onForceDisconnect(byte type, String title, String reason) {
		
	}

	@Override
	public void onOtherPlatformLoginStateChange(int appId, int devType, int status) {
		
	}

	@Override
	public void onReLoginSuccess() {

	}

	@Override
	public void onLogout() {

	}

	/**
	 * Adds the default chat robot to the cache unless WangXinApi's current account is null or its
	 * isAliEmployee() returns true, then loads groups and the store list into the cache through
	 * initGroups and initStore and posts onChange(65536).
	 */
	public void initContacts() {
		if(mContactCache != null){
			if(WangXinApi.getInstance().getAccount() != null && !WangXinApi.getInstance().getAccount().isAliEmployee()) {
				WxLog.d(TAG, "initContacts: add chatRobotManager");
				Contact robot = ChatRobotManager.getInstance().getDefaultRobot();
				mContactCache.addItem(robot);
			}

            mContactCache.initGroups(mContext, mWxContext);
            mContactCache.initStore(mContext, mWxContext);
        	mHandler.post(new Runnable() {
	
				@Override
				public void run() {
					onChange(65536);
				}
			});		
			
		}		
	}

	@Override
	public void onLogining() {
		
	}

	@Override
	public WxContactsCache getContactsCache() {
		return mContactCache;
	}

	@Override
	public void registerContactsListener(IContactListListener listener) {
		mContactsListeners.add(listener);
	}

	@Override
	public void unRegisterContactsListener(IContactListListener listener) {
		mContactsListeners.remove(listener);
	}
	

	@Override
	public void chgContactRemark(final String lid, final String remark, final IWxCallback callback) {
		if(mAccount == null){
			callback.onError(6, "account null");
			return;
		}
		ChgContactRemarkCallback chgContactRemarkCallback = new ChgContactRemarkCallback(lid, remark,
				callback, this, mAccount);
		SocketChannel.getInstance().chgContact(mWxContext, chgContactRemarkCallback, lid, remark, 
				WXType.WxContactOperate.chgnick_name, 10);
	}

	@Override
	public void onServerAddressNotify(String serverAddress) {
		
	}

	@Override
	public void onFail(int type) {
		
	}

	@Override
	public void onLoginSuccess(String userId, String tbSite) {
		
	}

	@Override
	public void onVersionNotify(String description, String address) {
		
	}

	@Override
	public Map<String, Long> getOnlineCache() {
		return wwFriendOnlineCache;
	}

	@Override
	public IContact getUser(String jid, final IWxCallback
			iPresenterResult) {
		IWxCallback responseCallback = new IWxCallback() {

			@Override
			public void onSuccess(Object... datas) {
				if (datas != null && datas.length == 1) {
					IProfileContact profileContact = (IProfileContact) datas[0];
					if (profileContact != null) {
						Contact wXContact = mContactCache.getItem(profileContact
								.getLid());
						if (wXContact == null) {
							wXContact = new Contact(profileContact.getLid());
							mContactCache.addItem(wXContact);
						}
						wXContact.setUserinfo(profileContact);
						/*将获取的信息放到本地中*/
						DataBaseUtils.replaceValue(mContext,
								ContactsConstract.WXContacts.CONTENT_URI,mLid,
								wXContact.getContentValuesContainExtra());
						if (iPresenterResult != null) {
							iPresenterResult.onSuccess(wXContact);
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									onChange(0);
								}
							});
							return;
						}
					}
					onError(11, "");
				}
			}

			@Override
			public void onError(int err, String info) {
				if (iPresenterResult != null) {
					iPresenterResult.onError(err, info);
				}
			}

			public void onProgress(int progress) {
			}

		};
		HttpChannel.getInstance()
				.asyncUserProfile(mWxContext, jid, responseCallback);
		return null;
	}

	@Override
	public void getCasContact(final String lid, final IWxCallback iPresenterResult) {
		if (lid == null) {
			if (iPresenterResult != null) {
				iPresenterResult.onError(0, "");
			}
			return;
		}
		
		IWxCallback responseCallback = new IWxCallback() {

			@Override
			public void onSuccess(Object... datas) {
				if (datas != null && datas.length > 0 && datas[0] instanceof CascRspSiteApp) {
					CascRspSiteApp rsp = (CascRspSiteApp)datas[0];
					String rspData = rsp.getRspData();
					if (IMChannel.DEBUG) {
						WxLog.d(TAG, "getCasContact onSuccess rspData=" + rspData);
					}
					if (!TextUtils.isEmpty(rspData)) {
						try {
							JSONObject object = new JSONObject(rspData);
							int code = object.optInt("code");
							if (code == 0) {
								JSONArray array = object.optJSONArray("profile");
								if (array != null && array.length() > 0) {
									JSONObject obj = array.getJSONObject(0);
									
									Contact wxContact = new Contact(lid);
									wxContact.setUserName(obj.optString("name"));
									wxContact.setSelfDesc(obj.optString("signature"));//注意自述信息
									wxContact.setIconUrl(obj.optString("avatar"));
									wxContact.setVipLevel(obj.optInt("level"));
									wxContact.setUserIdentity(obj.optInt("identity"));
									wxContact.setTbVipLevel(obj.optInt("tblevel"));
			
									// "M" maps to 1, "F" to 0 and any other string to -1; without
									// the key the gender is left unset.
									if (obj.has("gender")) {
										String gender = obj.getString("gender");
										if ("M".equals(gender)) {
											wxContact.setGender(1);
										} else if ("F".equals(gender)) {
											wxContact.setGender(0);
										} else {
											wxContact.setGender(-1);
										}
									}
									
									// optString gives an empty string for a missing key, so the
									// region becomes "A-B" for province A and city B, "A" with no
									// city, "B" with no province, and null when both are empty.
									String province = obj.optString("province");
									String city = obj.optString("city");
									if (province != null || city != null) {
										if (!TextUtils.isEmpty(province)) {
											province = province + (TextUtils.isEmpty(city) ? "" : "-");
										} else {
											province = null;
										}
										
										if (!TextUtils.isEmpty(city)) {
											province = province == null ? city : province + city;
										}
										
										wxContact.setRegion(province);
									}
									
									JSONObject shopJson = obj.optJSONObject("shop");
									if (shopJson != null) {
										if (shopJson.has("name")) {
											String shopName = shopJson.getString("name");
											// Html.fromHtml turns entities and tags in the shop
											// name into plain text.
											wxContact.setShopName(Html.fromHtml(shopName).toString());
										}
										wxContact.setShopUrl(shopJson.optString("url"));
										wxContact.setCreateDate(shopJson.optString("create"));
									}
									
									JSONObject clerkJson = obj.optJSONObject("clerk");
									// A clerk block fills the Clerk fields and also sets the
									// contact's employee flag to "1".
									if (clerkJson != null) {
										Clerk clerk = new Clerk();
										clerk.lastName = clerkJson.optString("lastName");
										clerk.empId = clerkJson.optString("empId");
										clerk.cellphone = clerkJson.optString("cellphone");
										clerk.depDesc = clerkJson.optString("depDesc");
										clerk.extensionPhone = clerkJson.optString("extensionPhone");
										clerk.supervisorName = clerkJson.optString("supervisorName");
										clerk.email = clerkJson.optString("email");
										clerk.location = clerkJson.optString("locationDesc");
										clerk.jobDesc = clerkJson.optString("jobDesc");
										clerk.nickNameCn = clerkJson.optString("nickNameCn");
										wxContact.setClerk(clerk);
										wxContact.setIsAliEmployee("1");
									}
									
									// A contact already cached is updated in place and returned,
									// so holders of the cached object see the new data; the row is
									// written from the parsed object either way.
									Contact contact = mContactCache.getItem(wxContact.getLid());
									if (contact == null) {
										mContactCache.addItem(wxContact);
										contact = wxContact;
									} else {
										contact.setUserinfo(wxContact);
									}
									/*将获取的信息放到本地中*/
									DataBaseUtils.replaceValue(mContext,
											ContactsConstract.WXContacts.CONTENT_URI,mLid,
											wxContact.getContentValuesContainExtra());
									if (iPresenterResult != null) {
										iPresenterResult.onSuccess(contact);
									}
									
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					onError(0, "");
				}
			}
	
			@Override
			public void onError(int err, String info) {
				WxLog.d(TAG, "getCasContact onError code=" + err+" info="+info);
				if (iPresenterResult != null) {
					iPresenterResult.onError(err, info);
				}
			}
	
			public void onProgress(int progress) {
			}
	
		};

		JSONObject object = new JSONObject();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("name", "profile");

			JSONArray array = new JSONArray();
			array.put(lid);
			jsonObj.put("nick", array);
			
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(jsonObj);
			
			object.put("query", jsonArray);
			
			// The request is sent only when the JSON is built; a JSONException leaves
			// iPresenterResult uncalled.
			SocketChannel.getInstance().reqCascSiteApp(mWxContext, responseCallback, object.toString(), "openim_profile", "openim", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void updateContactProfilePubFlag(final IWxContact contact) {
		if (contact instanceof Contact) {
			Contact tmp = (Contact) contact;
			tmp.setPubAccountFollowFlag(1);
			
			DataBaseUtils.replaceValue(mContext,
					ContactsConstract.WXContacts.CONTENT_URI,mWxContext.getID(),
					tmp.getContentValuesContainExtra());
			//更新内存缓存
			mContactCache.addItem(tmp);
		}		
	}

	@Override
	public void asyncRedirectChildAccount(final String userId,
			final IWxCallback callback) {
		String redirectId = mRedirectMap.get(userId);
		if(!TextUtils.isEmpty(redirectId)){
			if(callback != null){
				callback.onSuccess(redirectId);
			}
		}else{
			String fromId = AccountUtils.getShortUserID(mWxContext.getID());
	
			String toId = AccountUtils.getShortUserID(userId);
			HttpChannel.getInstance().asyncRedirectChildAccount(fromId, toId, null, new IWxCallback() {
				
				@Override
				public void onSuccess(Object... datas) {
					if(datas != null && datas.length == 1){
						String redirectId = (String) datas[0];
						String cnhRedirect = AccountUtils.addCnhHupanPrefix(redirectId);
						mRedirectMap.put(userId, cnhRedirect);
						if(callback != null){
							callback.onSuccess(cnhRedirect);
						}
					}else{
						onError(0, "");
					}
				}
				
				@Override
				public void onProgress(int progress) {
					
				}
				
				@Override
				public void onError(int err, String info) {
					if(callback != null){
						callback.onSuccess(userId);
					}
				}
			});
		}
		
	}

	@Override
	public void queryColShopList(final boolean manual, final IWxCallback result) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

			@Override
			public void run() {
				boolean needRequest = (!manual && mContactCache
						.getStoreList().size() == 0);// 没收藏过，也要去自动请求一次
				long time = PrefsTools
						.getLongPrefs(IMChannel.getApplication(),
								"QueryColShopListTime", 0);
				long currentTime = mAccount.getServerTime();
				long diff = currentTime - time;
				if (manual && diff > 24 * 1000 * 60 * 60) {
					needRequest = true;
				}
				if (manual && result != null) {
					needRequest = true;
				}
				if (needRequest) {
					final List<ColShop> allColShopList = new ArrayList<ColShop>();
					List<ColShop> curColShopList = null;
					int nextPage = 1;
					int currentCount = 0;
					int totalCount = 0;
					ColShopList colShopList = MtopServiceManager.getInstance()
							.queryShopCollectWithNewArrivalMtop(nextPage, 15);
					if (colShopList != null) {
						PrefsTools.setLongPrefs(
								IMChannel.getApplication(),
								"QueryColShopListTime", currentTime);
						curColShopList = colShopList.getResultList();
						if (curColShopList != null) {
							currentCount += curColShopList.size();
							totalCount = colShopList.getTotalCount();
						}
					}
					// Each pass adds the page fetched in the previous pass, then fetches the next
					// 15, and the last page is added after the loop. With a total of 40: page 1
					// (15) is fetched, the loop adds it and fetches page 2 (count 30), adds page 2
					// and fetches page 3 (count 40) and exits, and the check below adds page 3 for
					// 40 shops. With a total of 15 the loop never runs and page 1 is added below.
					while (colShopList != null && colShopList.isSuccess()
							&& currentCount < totalCount) {
						curColShopList = colShopList.getResultList();
						if (curColShopList != null) {
							allColShopList.addAll(curColShopList);
						}
						nextPage++;
						colShopList = MtopServiceManager.getInstance()
								.queryShopCollectWithNewArrivalMtop(nextPage,
										15);
						if (colShopList != null) {
							curColShopList = colShopList.getResultList();
							if (curColShopList != null) {
								currentCount += curColShopList.size();
							}
						}
					}
					if (currentCount == totalCount
							&& allColShopList.size() < totalCount) {
						// 将最后一次查询的结果加到列表并排序
						if (curColShopList != null) {
							allColShopList.addAll(curColShopList);
						}
					}
					// The store table is cleared and rewritten only when at least one shop came
					// back, so an empty result keeps the old rows.
					if(colShopList != null && colShopList.isSuccess()){
						int size = allColShopList.size();
						if(size > 0){
							ContentValues[] values = new ContentValues[size];
							for(int i = 0;i < allColShopList.size(); i++){
								values[i] = allColShopList.get(i).getContentValues();
							}
							DataBaseUtils.deleteValue(mContext,
									ContactsConstract.ContactsStore.CONTENT_URI,
									mWxContext.getID(), null, null);
							DataBaseUtils.replaceValue(mContext, 
									ContactsConstract.ContactsStore.CONTENT_URI, 
									mWxContext.getID(), values);
						}
						Collections.sort(allColShopList,
								ComparatorUtils.colShopComparator);
					}
					if (colShopList != null && colShopList.isSuccess()) {
						WxLog.d(TAG, "queryColShopList suc");
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								List<ColShop> list = mContactCache
										.getStoreList();
								synchronized (list) {
									list.clear();
									for (ColShop colShop : allColShopList) {
										list.add(colShop);
									}
								}
								onChange(65536);
							}
						});
						// result.onSuccess runs on the pool thread and can come before the posted
						// runnable has replaced the cached store list.
						if (result != null) {
							result.onSuccess();
						}
					} else {
						WxLog.d(TAG, "queryColShopList error");
						if (result != null) {
							result.onError(0, "");
						}
					}
				}
			}
		});
	}
	@Override
	public void queryColShopList(final int page, final int pageSize, final IWxCallback result) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

			@Override
			public void run() {
				long currentTime = mAccount != null ? mAccount.getServerTime() : System.currentTimeMillis();
				PrefsTools.setLongPrefs(IMChannel.getApplication(), "QueryColShopListTime", currentTime);
				final List<ColShop> allColShopList = new ArrayList<ColShop>();
				List<ColShop> curColShopList = null;
				final ColShopList colShopList = MtopServiceManager.getInstance().queryShopCollectWithNewArrivalMtop(page, pageSize);
				if (colShopList != null) {
					List<ColShop> temp = colShopList.getResultList();
					if (temp != null) {
						curColShopList = temp;
						allColShopList.addAll(curColShopList);
					}
				}
				if (colShopList != null ) {

					int size = allColShopList.size();
					if (size > 0) {
						ContentValues[] values = new ContentValues[size];
						for (int i = 0; i < allColShopList.size(); i++) {
							values[i] = allColShopList.get(i).getContentValues();
						}
						DataBaseUtils.replaceValue(mContext,
								ContactsConstract.ContactsStore.CONTENT_URI,
								mWxContext.getID(), values);
					}

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							List<ColShop> list = mContactCache.getStoreList();
							if (page == 1) {
								list.clear();
							}
							synchronized (list) {
								for (ColShop colShop : allColShopList) {
									if (list.contains(colShop)) {
										int index = list.indexOf(colShop);
										list.remove(index);
									}

								}
								list.addAll(allColShopList);
								Collections.sort(list,ComparatorUtils.colShopComparator);
							}
							onChange(65536);
							if (result != null) {
								result.onSuccess(colShopList.isHavNextPage());
							}
						}
					});
				} else {
					if (result != null) {
						result.onError(0, "data is empty");
					}

				}
			}
		});
	}
	@Override
	public void queryShopBrief(final long shopId, final long ownerId, final String ownNicker,final IWxCallback callback) {
		List<ColShop> oldColShopList = mContactCache.getStoreList();
		if(oldColShopList != null){
			synchronized (oldColShopList) {
				for(ColShop curColShop : oldColShopList){
					if (curColShop.getNumId() == shopId
							|| (ownNicker != null && ownNicker.equals(curColShop.getOwnernick()))) {
						if(callback != null){
							callback.onSuccess(curColShop);
						}
					}
				}
			}
		}
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			
			@Override
			public void run() {
				ColShop brief = MtopServiceManager.getInstance().queryShopBrief(ownerId, shopId, ownNicker);
				if(brief != null && !TextUtils.isEmpty(brief.getImg()) && !brief.getImg().startsWith("http:")){
					brief.setImg("http:" + brief.getImg());
				}
				// Iterates a copy of the cached list; the ColShop objects changed here are the
				// same ones held by the cache, but additions or removals elsewhere do not affect
				// this loop.
				List<ColShop> list = new ArrayList<ColShop>(mContactCache.getStoreList());
				if(list != null && brief != null){
					// Java interns string literals, so every block here that locks
					// "WxContactManager" shares one lock.
					synchronized ("WxContactManager") {
						boolean isExist = false;
						for(ColShop colShop:list){
							if((colShop != null && colShop.getNumId() == brief.getNumId()) 
									|| (ownNicker != null && ownNicker.equals(colShop.getOwnernick()))){
								colShop.fromColShop(brief);
								colShop.setImg(brief.getImg());
								DataBaseUtils.replaceValue(mContext, ContactsConstract.ContactsStore.CONTENT_URI, mWxContext.getID(), colShop.getContentValues());
								if(callback != null){
									callback.onSuccess(colShop);
								}
								isExist = true;
							}
						}
						if(!isExist){
							if(callback != null){
								callback.onSuccess(brief);
							}
						}
					}
				}else if(brief != null){
					if(callback != null){
						callback.onSuccess(brief);
					}
				}else if(brief == null){
					if(callback != null){
						callback.onError(0, "");
					}
				}
				// The new-arrival data goes to the first matching cached shop only, which is
				// written and returned; without a match it is copied onto the brief, which is sent
				// to callback again.
				if(brief != null){
					ColShop briefWithNewArrival = MtopServiceManager.getInstance().queryNewArrivalShopBySellerId(brief.getOwnerId());
					if(list != null && briefWithNewArrival != null){
						synchronized ("WxContactManager") {
							for(ColShop colShop:list){
								if(colShop.getNumId() == brief.getNumId()
										|| (ownNicker != null && ownNicker.equals(colShop.getOwnernick()))){
									colShop.setNewGoods(briefWithNewArrival.getNewGoods());
									colShop.setNewGoddsCount(briefWithNewArrival.getNewGoddsCount());
									DataBaseUtils.replaceValue(mContext, ContactsConstract.ContactsStore.CONTENT_URI, mWxContext.getID(), colShop.getContentValues());
									if(callback != null){
										callback.onSuccess(colShop);
									}
									return;
								}
							}
							if(callback != null && brief != null){
								brief.setNewGoods(briefWithNewArrival.getNewGoods());
								brief.setNewGoddsCount(briefWithNewArrival.getNewGoddsCount());
								callback.onSuccess(brief);
							}
						}
					}
				}
			}
		});
	}
	@Override
	public List<ColShop> getColStoreList(){
		return mContactCache.getStoreList();
	}
	@Override
	public ColShop getColStore(long shopId) {
		return mContactCache.getStore(shopId);
	}
	@Override
	public void addColStore(ColShop account) {
		mContactCache.addStore(account);
	}
	@Override
	public ColShop delCloStore(long uid) {
		return mContactCache.delStore(uid);
	}
	@Override
	public void queryColWithRelationShopList(final boolean manual, final IWxCallback result,final boolean isFilter) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

			@Override
			public void run() {
				boolean needRequest = (!manual && mContactCache.getStoreList().size() == 0);// 没收藏过，也要去自动请求一次
				long time = PrefsTools.getLongPrefs(IMChannel.getApplication(), 
						"QueryColShopListTime", 0);
				long currentTime = mAccount.getServerTime();
				long diff = currentTime - time;
				if (manual && diff > 24 * 1000 * 60 * 60) {
					needRequest = true;
				}
				if (manual && result != null) {
					needRequest = true;
				}
				if(isFilter){
					needRequest = true;
					WxContactsDirectoryFragment.SHOULD_REFRESH_SHOP_LIST =false;
				}
				if (needRequest) {
					long elapsedRealtime = SystemClock.elapsedRealtime();
					final List<ColShop> allColShopList = new ArrayList<ColShop>();
					List<ColShop> curColShopList = null;
					final List<Object> colShopIdList = new ArrayList<Object>();
					
					int nextPage = 1;
					ColShopList colShopList = MtopServiceManager.getInstance()
							.queryShopCollectAndRealtionWithNewArrivalMtop(nextPage, 15);
					if (colShopList != null) {
						PrefsTools.setLongPrefs(
								IMChannel.getApplication(),
								"QueryColShopListTime", currentTime);
						List<ColShop> temp = colShopList.getResultList();
						if (temp != null) {
							curColShopList = temp;
							allColShopList.addAll(curColShopList);
						}
					}
					while (colShopList != null && colShopList.isHavNextPage()) {
						nextPage++;
						colShopList = MtopServiceManager.getInstance()
								.queryShopCollectAndRealtionWithNewArrivalMtop(nextPage,
										15);
						if (colShopList == null) {
							// continue re-checks the loop condition, which is false for a null
							// reply, so a failed page ends the loop and the whole query counts as
							// failed.
							continue;
						}
						List<ColShop> temp = colShopList.getResultList();
						if (temp == null) {
							continue;
						}
						curColShopList = temp;
						allColShopList.addAll(curColShopList);
					}
					if(colShopList != null){
						
						int size = allColShopList.size();
						if(size > 0){
							ContentValues[] values = new ContentValues[size];
							for(int i = 0;i < allColShopList.size(); i++){
								values[i] = allColShopList.get(i).getContentValues();
							}
							DataBaseUtils.deleteValue(mContext,
									ContactsConstract.ContactsStore.CONTENT_URI,
									mWxContext.getID(), null, null);
							DataBaseUtils.replaceValue(mContext, 
									ContactsConstract.ContactsStore.CONTENT_URI, 
									mWxContext.getID(), values);
						}
						Collections.sort(allColShopList,
								ComparatorUtils.colShopWithRelationComparator);
					}
					final long costTime = SystemClock.elapsedRealtime() - elapsedRealtime;
					if (colShopList != null) {
						WxLog.d("test", "queryColShopList suc");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								List<ColShop> list = mContactCache.getStoreList();
								// colShopIdList stays the same length as list and in the same
								// order, so a repeated id removes the earlier entry at the same
								// index from both before appending; ids A, B, A leave B, A.
								synchronized (list) {
									list.clear();
									for (ColShop colShop : allColShopList) {
										if(colShop != null && colShop.getId() != null){
											if(colShopIdList!= null && colShopIdList.contains(colShop.getId())){
												int index = colShopIdList.indexOf(colShop.getId());
												list.remove(index);
												colShopIdList.remove(index);
											}
											colShopIdList.add(colShop.getId());
											list.add(colShop);
										}
									}
								}
								onChange(65536);
							}
						});
						// As in queryColShopList, result is called on the pool thread, possibly
						// before the posted list update runs.
						if (result != null) {
							result.onSuccess();
						}
						UTWrapper.commitTBSEvent(65126, "Page_ShopList",
								 1.0, null, "1", String.valueOf(costTime), null, IMChannel.isWxAppId());
					} else {
						WxLog.d("test", "queryColShopList error");
						if (result != null) {
							result.onError(0, "");
						}
						UTWrapper.commitTBSEvent(65126, "Page_ShopList",
								 1.0, null, "0", String.valueOf(costTime), null, IMChannel.isWxAppId());
					}
				}
			}
		});
	}
	@Override
	public void queryColWithRelationShopList(final int page, final int pageSize,final IWxCallback result) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			
			@Override
			public void run() {
				long currentTime = mAccount != null ? mAccount.getServerTime() : System.currentTimeMillis();
				PrefsTools.setLongPrefs(IMChannel.getApplication(), "QueryColShopListTime", currentTime);
				final List<ColShop> allColShopList = new ArrayList<ColShop>();
				List<ColShop> curColShopList = null;
				final ColShopList colShopList = MtopServiceManager.getInstance().queryShopCollectAndRealtionWithNewArrivalMtop(page, pageSize);
				if (colShopList != null) {
					List<ColShop> temp = colShopList.getResultList();
					if (temp != null) {
						curColShopList = temp;
						allColShopList.addAll(curColShopList);
					}
				}
				if (colShopList != null) {
					int size = allColShopList.size();
					if (size > 0) {
						if(page == 1){
							try {
								DataBaseUtils.deleteValue(mContext,
										ContactsConstract.ContactsStore.CONTENT_URI,
										mWxContext.getID(), null, null);
							} catch (Exception e){
								WxLog.w("WXRuntimeException", e.getMessage(), e);
							}
						}
						ContentValues[] values = new ContentValues[size];
						for (int i = 0; i < allColShopList.size(); i++) {
							values[i] = allColShopList.get(i).getContentValues();
						}
						DataBaseUtils.replaceValue(mContext,
								ContactsConstract.ContactsStore.CONTENT_URI,
								mWxContext.getID(), values);
					}else if(page == 1){
						try {
							DataBaseUtils.deleteValue(mContext,
									ContactsConstract.ContactsStore.CONTENT_URI,
									mWxContext.getID(), null, null);
						} catch (Exception e){
							WxLog.w("WXRuntimeException", e.getMessage(), e);
						}
					}
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							List<ColShop> list = mContactCache.getStoreList();
							if (page == 1) {
								list.clear();
							}
							synchronized (list) {
								for (ColShop colShop : allColShopList) {
									if (list.contains(colShop)) {
										int index = list.indexOf(colShop);
										list.remove(index);
									}
									
								}
								list.addAll(allColShopList);
								Collections.sort(list,ComparatorUtils.colShopWithRelationComparator);
							}
							onChange(65536);
							if (result != null) {
								result.onSuccess(colShopList.isHavNextPage());
							}
						}
					});
				} else {
					if (result != null) {
						result.onError(0, "data is empty");
					}
					
				}
			}
		});
	}

	@Override
	public void onEServiceStatusUpdate(byte onlineStatus) {

	}

	@Override
	public void operateShopAttention(long shopId, boolean isAttention, IWxCallback callback) {
		if(shopId > 0){
			boolean isSuccess = MtopServiceManager.getInstance().operateShopAttention(shopId, isAttention);
			if(callback != null){
				if(isSuccess){
					callback.onSuccess();
				}else{
					callback.onError(0, "");
				}
			}
		}
	}

	@Override
	public void insertNewAttentionShop(final ColShop shop, final IWxCallback callback) {
		WXThreadPoolMgr.getInstance().execute(new Runnable() {
			
			public void run() {
				if(shop != null){
					try {
						DataBaseUtils.replaceValue(mContext, ContactsConstract.ContactsStore.CONTENT_URI, mAccount.getWXContext().getID(), shop.getContentValues());
						callback.onSuccess(shop);
					} catch (Exception e) {
						callback.onError(0, "");
					}
				}
			}
		});
	}

	@Override
	public void onGroupInfoChanged(int groupType, List<UserChggroup> groups,
			long timestamp) {
		
	}

	@Override
	public void setLid(String lid) {
		mLid = lid;
	}

}
