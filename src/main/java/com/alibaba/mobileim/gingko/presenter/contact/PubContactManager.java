/*
 * Keeps the public accounts of the signed-in user in a concurrent map keyed by lid and mirrors
 * them into the contacts content provider under the current account id. init rebuilds the map from
 * the database in pages. The first login success starts an async helper fetch, and nick lookups
 * run on the thread pool and report back through IWxCallback. mergeUserinfo reconciles a server
 * list with the map, keeps helper accounts missing from that list, and deletes the other missing
 * ones together with their rows and conversations. Multi-step updates of the map and its rows go
 * through the shared lock object; single reads do not.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.pub.PPMTopManager;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PubContactManager implements  ILoginCallback,IPubContactManager {
    private final static String TAG ="PubContactManager";
    /**
     * A ConcurrentHashMap, so getPubAccount can read it without the lock; clear-and-refill and
     * check-then-put still go through lock.
     */
    private Map<String, PubContact> pubAccountMaps;
    private Object lock = new Object();
    private EgoAccount mWxContext;
    private IWangXinAccount mWxAccount;
    /**
     * Starts true and is cleared by the first onLoginSuccess or onReLoginSuccess, so the helper
     * fetch runs at most once per manager, and never if a relogin arrives first.
     */
    private boolean isFirstLogin;
    /**
     * Page size for init; a page shorter than this ends the read loop.
     */
    private static final int MAX_LOCAL_READ_COUNT = 1000;
    public PubContactManager(IWangXinAccount account) {
    	pubAccountMaps = new ConcurrentHashMap<String, PubContact>();
        mWxContext =account.getWXContext();
        mWxAccount = account;
        this.isFirstLogin = true;
    }
    public void init(){
    	long time1 = SystemClock.elapsedRealtime();
    	int offset = 0;
        // Clearing and refilling under the lock keeps addLocalPubAccount and mergeUserinfo from
        // interleaving with a half-built map.
        synchronized (lock) {
        	if(IMChannel.DEBUG) WxLog.d(TAG,"pubAccountMaps clear in loginSuccess");
            pubAccountMaps.clear();
            int readCount = 0;
            do {
                Cursor cursor = null;
                try {
                    String where = "type=?";
                    // Reads rows with type 4 in descending _id order, one page at a time; with
                    // 2500 rows the pages hold 1000, 1000 and 500, and the loop stops after the
                    // third because 500 is below the page size.
                    cursor = DataBaseUtils.doContentResolverQueryWrapper(WangXinApi.getApplication(),
                            ContactsConstract.WXContacts.CONTENT_URI, mWxContext.getID(), null, where,
                            new String[] { "4" }, "_id desc limit " + offset + "," + MAX_LOCAL_READ_COUNT);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            PubContact pubContact = new PubContact("");
                            pubContact.setUserinfo(cursor);
                            // Only the fixed team id, the same one getWangxintuandui builds, is
                            // put into the map; every other row read is dropped.
                            if("cnpublic旺信团队".equals(pubContact.getLid())){
                                pubAccountMaps.put(pubContact.getLid(), pubContact);
                                if(IMChannel.DEBUG) WxLog.d(TAG,"pubContact id:"+ pubContact.getLid());
                            }
                        }
                        // Counts rows read, not rows kept, so paging continues even when a full
                        // page adds nothing to the map.
                        readCount = cursor.getCount();
                    } else {
                        readCount = 0;
                    }
                    offset += MAX_LOCAL_READ_COUNT;
                } catch (Exception e) {
                	WxLog.w(TAG, "init", e);
                	// An exception ends paging, and the map keeps whatever earlier pages added.
                	readCount = 0;
                } finally {
                	if(cursor != null){
                		cursor.close();
                	}	
                }
            } while (readCount >= MAX_LOCAL_READ_COUNT);
        }
        
        if(IMChannel.DEBUG) WxLog.d(TAG,"PubAccountManager init data time:"+(SystemClock.elapsedRealtime()-time1)); 
	}
    
	public void getInfoByNick(final String nick,final IWxCallback result){
        // The account is taken on the caller's thread before the task is queued, so the removal
        // uses the account that was current at call time.
        final IWangXinAccount mAccount = WangXinApi.getInstance().getAccount();
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				
				@Override
				public void run() {
					PubContact pubContact = PPMTopManager.getInstance().getPubAccountInfo(nick, null);
					if(pubContact != null){
						// A helper is forced to followed, so it always takes the add branch and is
						// never removed here.
						if (pubContact.isPublicHelper()) {
							pubContact.setFollowed(true);
						}
						if (pubContact.isFollowed()) {
							addLocalPubAccount(pubContact);
						} else {
							// An unfollowed account is removed from the map, from the database and
							// from the conversation list.
							removeLocalPubAccount(pubContact);
                            mAccount.getConversationManager().removeConversation(pubContact.getLid());
						}
						// Both callbacks run on the pool thread, and a failed lookup reports code
						// -1 with an empty message.
						result.onSuccess(pubContact);
					}else {
						result.onError(-1, "");
					}
				}
			});
	}

    private static final String AddPubAccountMsgContent="Hello2BizUser";
    private void sendAddPubAccountMsg(String pubAccountId,String myAccountId) {
        Message message = new Message();
        message.setMsgId(WXUtil.getUUID());
        // Server time is divided by 1000 to store the message time in seconds.
        message.setTime(mWxContext.getServerTime() / 1000);
        message.setContent(AddPubAccountMsgContent);
        message.setHasSend(MessageType.SendState.sending);
        message.setAuthorId(myAccountId);
        message.setSubType(0);
        message.setConversationId(pubAccountId);
        // The no-op notifier means the result of the send is ignored.
        SocketChannel.getInstance().sendP2PMessage(mWxContext, new SendMessageStateNotify(), message, pubAccountId, 120);
    }
    private class SendMessageStateNotify implements IWxCallback{
		@Override
		public void onSuccess(Object... result) {}
		
		@Override
		public void onError(int code, String info) {}
		
		@Override
		public void onProgress(int progress) {}
    }
    
	private void getHelper(){
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			
			@Override
			public void run() {
				List<PubContact> helper = MtopServiceManager.getInstance().getHelper();
				if(helper != null && helper.size() > 0){
					int helperSize = helper.size();
					for (int i = 0 ; i <helperSize ;i++) {
						addLocalPubAccount(helper.get(i));
					}
				}
			}
		});
		
		
	}
	@Override
	public PubContact getPubAccount(String userId){
        // Guards null before get, because ConcurrentHashMap throws on a null key; an unknown id
        // returns null.
        return (pubAccountMaps == null || userId == null) ? null : pubAccountMaps.get(userId);
	}
	

	public List<PubContact> getLocalPubContacts() {
		synchronized (lock) {
			List<PubContact> list = new ArrayList<PubContact>();
			return list;
		}
	}

	/**
	 * 获取旺信团队固定public
	 */
	public PubContact getWangxintuandui(){
		// Builds a fresh, followed contact with its spelling generated on each call, and never
		// stores it in the map or the database.
		PubContact pubaccount = new PubContact("cnpublic旺信团队");
		pubaccount.setAccountType((long)12);
		pubaccount.setAvatarPath("http://gw1.alicdn.com/tfscom/tuitui/T1K2jzFkxgXXXXXXXX_120x120.jpg");
		pubaccount.setNick("旺信团队");
		pubaccount.setSnsId(2006748796L);
		pubaccount.setWangwang("旺信团队");
		pubaccount.setFollowed(true);
		pubaccount.generateSpell();
		return pubaccount;
	}

	public void removeLocalPubAccount(PubContact pubContact){
		
		// The map entry is removed only for a non-empty lid, but the database delete always runs;
		// a null lid is passed as the text "null".
		if (! TextUtils.isEmpty(pubContact.getLid())) 
			pubAccountMaps.remove(pubContact.getLid());
		
		String where = "userId=?";
		if(IMChannel.DEBUG)if(pubContact.getLid() != null) WxLog.d(TAG,pubContact.getLid());
		
		DataBaseUtils.deleteValue(WangXinApi.getApplication(), ContactsConstract.WXContacts.CONTENT_URI, mWxContext.getID(), where,
				new String[] { String.valueOf(pubContact.getLid()) });
	}

	@Override
	public void addLocalPubAccount(PubContact contact) {
		synchronized (lock) {
			if (contact != null &&! TextUtils.isEmpty(contact.getLid())) {
				if(!pubAccountMaps.containsKey(contact.getLid())){
					pubAccountMaps.put(contact.getLid(),contact);
				}else{
					PubContact tempPubContact = pubAccountMaps.get(contact.getLid());
					if(tempPubContact != null){
						copyPubContact(tempPubContact,contact);
					}
				}
				DataBaseUtils.replaceValue(WangXinApi.getApplication(), ContactsConstract.WXContacts.CONTENT_URI, mWxContext.getID(), contact.getContentValues());
			} 
		}
	}

    /**
     * The first argument is the target and the second the source; nick is taken from the source's
     * show name and relationship from its type.
     */
    private void copyPubContact(PubContact contact , PubContact sourcePubContact){
		contact.setAccountType(sourcePubContact.getAccoutType());
		contact.setSignatures(sourcePubContact.getSignatures());
		contact.setFansCount(sourcePubContact.getFansCount());
		contact.setFollowed(sourcePubContact.isFollowed());
		contact.setAvatarPath(sourcePubContact.getAvatarPath());
		contact.setNick(sourcePubContact.getShowName());
		contact.setSnsId(sourcePubContact.getSnsID());
		contact.setWangwang(sourcePubContact.getWangwang());
		contact.setRelationShip(sourcePubContact.getType());
    }

	@Override
	public void mergeUserinfo(List<PubContact> userList,IWangXinAccount account) {
		synchronized (lock) {
			Map<String, PubContact> oldMaps = pubAccountMaps;
			Map<String, PubContact> removeMaps = new ConcurrentHashMap<String, PubContact>() ;
			List<PubContact> delUserList =new ArrayList<PubContact>();
			if (oldMaps != null && userList != null && userList.size() > 0) {
				for (Map.Entry<String, PubContact> entry : oldMaps.entrySet()) {
					if(entry.getValue() == null)continue;
					removeMaps.put(entry.getKey(), entry.getValue());
				}

				if (userList.size() > 0) {
					Iterator<PubContact> iterator = userList.iterator();
					List<ContentValues> valueList = new ArrayList<ContentValues>();

					while (iterator.hasNext()) {
						PubContact temp = iterator.next();
						if(temp.getLid() != null){
							// Whatever is still left in removeMaps after this loop is missing from
							// the server list.
							removeMaps.remove(temp.getLid());
							valueList.add(temp.getContentValues());
						}
					}
					ContentValues[] values = new ContentValues[valueList.size()];
					valueList.toArray(values);
					DataBaseUtils.replaceValue(WangXinApi.getApplication(), ContactsConstract.WXContacts.CONTENT_URI, mWxContext .getID(), values);
				}

				if (removeMaps != null && removeMaps.size() > 0) {
					Iterator<Map.Entry<String, PubContact>> iterator = removeMaps.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, PubContact> removeUser = iterator.next();
						PubContact removePubContact = removeUser.getValue();
						if (removePubContact != null&& removePubContact.isPublicHelper()) {
							// Appends to the caller's list, so userList must be mutable, and the
							// caller sees the helper added.
							userList.add(removePubContact);
						} else {
							delUserList.add(removePubContact);
						}
					}
				}

				if (pubAccountMaps != null) {
					if(IMChannel.DEBUG){
						WxLog.d(TAG,"pubAccountMaps clear in mergeUserinfo");
					}
					pubAccountMaps.clear();
					for (PubContact temp : userList) {
						// Only ids that pass isCnPublicUserId enter the rebuilt map, even though
						// every incoming row was already written.
						if (AccountUtils.isCnPublicUserId(temp.getLid())) {
							pubAccountMaps.put(temp.getLid(), temp);
						}
					}
				}

				if (delUserList != null && delUserList.size() > 0) {
					for (PubContact c : delUserList) {
						if(IMChannel.DEBUG){
							WxLog.d(TAG,"delUser:"+c.getLid());
						}
						// Without an account, the conversation and the row of a deleted contact
						// are both left in place; it has already left the map through the rebuild.
						if (c != null&&account!=null) {
                            IConversationManager conversationManager = account.getConversationManager();
                            if(conversationManager !=null) {
                                conversationManager.removeConversation(c.getLid());
                            }
                            String where = "userId=?";
                             DataBaseUtils.deleteValue(WangXinApi.getApplication(),
                                 ContactsConstract.WXContacts.CONTENT_URI, mWxContext.getID(), where, new  String[] {c.getLid()});
                        }
						if(IMChannel.DEBUG)if(c.getLid() != null)WxLog.d(TAG,c.getLid());
					}
				}
			}
		}				
	}

	@Override
	public void onOtherPlatformLoginStateChange(int appId, int devType,int status) {

	}

	@Override
	public void onForceDisconnect(byte type, String id, String desc) {
		// Resets the public-account sync state, the same as onLogout.
		PPMTopManager.getInstance().reSetSyncing();
	}

	@Override
	public void onServerAddressNotify(String serverAddress) {}

	@Override
	public void onVersionNotify(String newestVersion, String newestUrl) {}
	@Override
	public void onLoginSuccess(String userId, String nick) {
        if(isFirstLogin) {
        	isFirstLogin = false;
        	if(IMChannel.DEBUG) WxLog.d(TAG,"loginSuccess in PubAccountManager");
        	getHelper();
        }
	}

	@Override
	public void onLogout() {
        PPMTopManager.getInstance().reSetSyncing();
        // onLogout leaves isFirstLogin as it is, so a later login on this instance does not fetch
        // helpers again.
        MtopServiceManager.getInstance().recycle();
	}
	

	@Override
	public void onReLoginSuccess() {
        if(isFirstLogin) {
        	isFirstLogin = false;
        }
	}

	/**
	 * A failure leaves isFirstLogin set, so the helper fetch still runs on the first success that
	 * follows.
	 */
	@Override
	public void onFail(int code) {
	}
	
	@Override
	public void onLogining() {}

	@Override
	public void getPubContactByNick(final String nick , final IWxCallback result) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			
			@Override
			public void run() {
				PubContact pubContact = PPMTopManager.getInstance().getPubAccountInfo(nick, null);
				if(pubContact != null){
					result.onSuccess(pubContact);
				}else {
					result.onError(-1, "");
				}
			}
		});
	}
	
	@Override
	public void onEServiceStatusUpdate(byte data) {
		
	}
}
