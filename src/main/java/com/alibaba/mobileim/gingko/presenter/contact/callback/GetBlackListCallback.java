/*
 * Handles the server's black list reply and brings the cache, the contacts provider and the stored
 * black list timestamp in line with it. On return code 0 it first resets every contact in the
 * cached black map to type 0. It then gives each id the server lists type 5 and rewrites the
 * provider rows to match. Return code 1 means the list is unchanged, so only the timestamp step
 * runs. In both cases a timestamp that differs from the request's is stored under
 * black_list_timestamp_new, and success with the server's total count is posted to the main
 * thread.
 */
package com.alibaba.mobileim.gingko.presenter.contact.callback;

import android.app.Application;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.WxContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.cache.WxContactsCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查询黑名单列表回调
 *
 */
public class GetBlackListCallback implements IWxCallback {

	private static final String TAG = "GetBlackListCallback";
	private WxContactsCache mContactCache;
	private IWangXinAccount mAccount;
	private WxContactManager mContactManager;
	/**
	 * The timestamp the request was sent with, compared with the reply's to decide whether a new
	 * one is stored.
	 */
	private int stamp;
	private IWxCallback mCallback;
    
	public GetBlackListCallback(WxContactsCache contactCache,
			IWangXinAccount account, WxContactManager contactManager,IWxCallback callback,
			int time) {
		this.mContactCache = contactCache;
		this.mAccount = account;
		this.stamp = time;
		this.mContactManager = contactManager;
		this.mCallback = callback;
	}

	@Override
	public void onSuccess(Object... arg0) {
		if (arg0 != null && arg0.length == 1
				&& arg0[0] instanceof CntRspGetblack) {
			CntRspGetblack cntRspGetblack = (CntRspGetblack) arg0[0];
			ArrayList<String> blackList = cntRspGetblack.getBlackList();
			int timestamp = cntRspGetblack.getTimestamp();
			final int totalSize = cntRspGetblack.getTotalCount();
			if (cntRspGetblack.getRetcode() == 0) {
				Map<String, Contact> blacksMaps = mContactCache.getBlacksMaps();
				List<Contact> list = new ArrayList<Contact>();
				// Every previously blocked contact is set back to type 0 and re-added to the
				// cache. The list keeps them so the ones the server no longer blocks can be
				// persisted.
				for (Contact contact : blacksMaps.values()) {
					contact.setType(0);
					mContactCache.addItem(contact);
					list.add(contact);
				}
				 
				blacksMaps.clear();

				int size;
				Application application = WangXinApi.getApplication();
				List<Contact> userList = new ArrayList<Contact>();
				EgoAccount account = mAccount.getWXContext();
				if (blackList != null && blackList.size() > 0) {
					size = blackList.size();
					for (int i = 0; i < size; ++i) {
						String black = blackList.get(i);
						Contact contact = mContactCache.getUserinfo(black, null);
						// Each server-listed id gets type 5 and is removed from list, so list ends
						// up holding only contacts that left the black list. For example, an old
						// black map {a, b} and a server list [b, c] give userList [b, c] and list
						// [a].
						mContactCache.changeUserType(contact, 5);
						userList.add(contact);
						if (list.contains(contact))
							list.remove(contact);
					}
					// Contacts that left the black list are appended so they are written, with
					// type 0, in the same batch.
					if (list.size() > 0) {
						for (Contact c : list) {
							if (!userList.contains(c))
								userList.add(c);
						}
					}
					// All type 5 rows for the account are deleted first, so after the batch write
					// the provider holds type 5 rows only for ids in this reply.
					DataBaseUtils.deleteValue(application,
							ContactsConstract.WXContacts.CONTENT_URI,
							account.getID(), "type=5", null);
					size = userList.size();
					if (size > 0) {
						ContentValues[] cvs = new ContentValues[size];
						for (int i = 0; i < size; ++i) {
							Contact contact = userList.get(i);
							cvs[i] = contact.getContentValues();
						}
						DataBaseUtils.replaceValue(application,
								ContactsConstract.WXContacts.CONTENT_URI,
								account.getID(), cvs);
					}
				} else if (blackList != null && blackList.size() == 0) {
					// An empty server list means each previously blocked contact is set to type 0
					// in the cache and provider, with no bulk delete.
					size = list.size();
					if (size > 0) {
						ContentValues[] cvs = new ContentValues[size];
						for (int i = 0; i < size; ++i) {
							Contact contact = list.get(i);
							cvs[i] = contact.getContentValues();
							mContactCache.changeUserType(contact, 0);
						}
						DataBaseUtils.replaceValue(application,
								ContactsConstract.WXContacts.CONTENT_URI,
								account.getID(), cvs);
					}
				}
				// 服务端有黑名单但本地为空时，回退时间戳以便下次重新拉取
				if ((blackList == null || blackList.size() == 0)
						&& stamp == timestamp && totalSize > 0
						&& mContactCache.getBlacksMaps().size() == 0) {
					// For example, request stamp 100, reply timestamp 100, an empty list, a total
					// of 3 and an empty black map give 99, which differs from 100 and so is stored
					// below.
					timestamp = timestamp - 1;
				}
				if (stamp != timestamp) {// 是否跟上次刷新列表时时间戳一样
					mAccount.getInternalConfig().setIntPrefs(
							WangXinApi.getApplication(),
							"black_list_timestamp_new",
							timestamp);
				}
				// Listeners are told to refresh before the caller receives the total count.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mContactManager.onChange(1);
                         if(mCallback != null)
                             mCallback.onSuccess(totalSize);
					}
				});
				return;
			} else if (cntRspGetblack.getRetcode() == 1) {// 黑名单列表数据没有更新
				if ((blackList == null || blackList.size() == 0)
						&& stamp == timestamp && totalSize > 0
						&& mContactCache.getBlacksMaps().size() == 0) {
					// The same rollback as above, applied even though the list is reported
					// unchanged.
					timestamp = timestamp - 1;
				}
				if (stamp != timestamp) {// 是否跟上次刷新列表时时间戳一样
					mAccount.getInternalConfig().setIntPrefs(
							WangXinApi.getApplication(),
							"black_list_timestamp_new",
							timestamp);
				}
				// No onChange here, because neither the cache nor the provider was touched.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(mCallback != null)
							mCallback.onSuccess(totalSize);
					}
				});
				return;
			}
		}
		// Reached for a wrong payload type or a return code other than 0 or 1.
		if(mCallback != null)
			mCallback.onError(-1, "");
	}

	@Override
	public void onProgress(int arg0) {

	}

	@Override
	public void onError(int arg0, String arg1) {
		// Transport errors pass through with their original code and message.
		if(mCallback != null)
			mCallback.onError(arg0, arg1);
	}
}
