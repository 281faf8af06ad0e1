/*
 * Reconciles the device address book with the server's answer to a contact upload. The caller
 * supplies phone contacts keyed by hashed phone number. On a parsable reply, updateValue links
 * matched numbers to registered users, rewrites both contact tables and returns the merged list.
 * On an unparsable reply or an error, onServerError rebuilds the list from the phone contacts
 * already stored locally. Both paths consume contactMap by removing matched entries, store what is
 * left as plain phone contacts, sort everything with the display comparator and hand the list to
 * the result callback.
 */
package com.alibaba.mobileim.gingko.presenter.contact.callback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.WxPhoneContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.cache.WxContactsCache;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传通讯录回调
 */
public class UploadContactCallback implements IWxCallback{
	private EgoAccount mWxContext;
	private Context mContext;
	private WxContactsCache mContactCache;
	private IWxCallback result;
	/**
	 * Keyed by md5 phone. Entries are removed as they are matched, so after a call the map holds
	 * only unmatched contacts.
	 */
	private Map<String, WxPhoneContact> contactMap;
	private static final String TAG = "UploadContactCallback";
	
	public UploadContactCallback(Map<String, WxPhoneContact> contactMap, WxContactsCache contactCache, EgoAccount wxContext, IWxCallback result){
		this.contactMap = contactMap;
		this.mContactCache = contactCache;
		this.mWxContext = wxContext;
		this.result = result;
		mContext = WangXinApi.getApplication();
	}
	
	@Override
	public void onSuccess(Object... arg0) {
		// A payload that is not exactly one String is ignored and the result callback is not
		// called. A reply that is not valid JSON or lacks a data array falls back to the locally
		// stored phone contacts.
		if(arg0!=null&&arg0.length==1&&arg0[0] instanceof String){
			JSONArray jsonArray = null;
			try{
				JSONObject jsonObject = new JSONObject((String) arg0[0]);
				if(jsonObject.has("data")){
					jsonArray = jsonObject.getJSONArray("data");
				}
			}catch (JSONException e) {
				WxLog.w(TAG, "onSuccess", e);
			}
			if(jsonArray!=null){
				updateValue(jsonArray);
			}else{
				onServerError();
			}
		}
	}
	
	public void updateValue(JSONArray jsonArray){
		int length = jsonArray.length();
		List<Contact> contactList = new ArrayList<Contact>();
		List<ContentValues> phoneContact = new ArrayList<ContentValues>();
		for(int i = 0; i < length; i++){
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			String md5Phone = null;
			try {
				md5Phone = jsonObject.getString("md5_phone");
			} catch (JSONException e) {
				WxLog.w(TAG, "updateValue", e);
			}
			if(!TextUtils.isEmpty(md5Phone)){
				WxPhoneContact contact = contactMap.get(md5Phone);
				// Numbers the server returns that are not in the uploaded map are skipped.
				if(contact != null){
					String avatar = null;
					try {
						avatar = jsonObject.getString("avatar");
					} catch (JSONException e) {
						WxLog.w(TAG, "updateValue", e);
					}
					contact.setAvatarPath(avatar);
					contact.setType(0);// 已开通阿里客的通讯录，在本地标记为普通
					// An entry without user_id keeps its map slot with the new avatar and type 0,
					// so it is stored later as a plain phone contact. An empty user_id, or the
					// account's own id, removes it from the map without adding it anywhere.
					if(jsonObject.has("user_id")){
						String userId = null;
						try {
							userId = jsonObject.getString("user_id");
						} catch (JSONException e) {
							WxLog.w(TAG, "updateValue", e);
						}
						if(!TextUtils.isEmpty(userId)){
							if(userId.equals(mWxContext.getID())){///排除自己
								contactMap.remove(md5Phone);
								continue;
							}
							// Links a registered user: get or create the cached contact, carry the
							// phone book's display name and hash onto it, and store the user id on
							// the phone contact so its stored row points at that user.
							Contact wxContact = mContactCache.getUserOrSave(userId, "", false);
							if(!TextUtils.isEmpty(avatar)){
								wxContact.setIconUrl(avatar);
							}
							contact.setUserId(userId);
							wxContact.setLocalName(contact.getShowName());
							wxContact.generateSpell();
							wxContact.setMd5Phone(contact.getMd5Phone());
							contactMap.remove(md5Phone);
							phoneContact.add(contact.getContentValues());
							contactList.add(wxContact);
						}else{
							contactMap.remove(md5Phone);
						}
					}
				}
			}
		}
		int length2 = contactList.size();
		ContentValues[] wxContactList = new ContentValues[length2];
		for(int i=0; i<length2; i++){
			wxContactList[i] = contactList.get(i).getContentValues();
		}
		// Order matters: every stored phone contact for the account is deleted first, then matched
		// and leftover entries are inserted, so the phone table holds exactly this upload with no
		// stale rows.
		DataBaseUtils.replaceValue(mContext, ContactsConstract.WXContacts.CONTENT_URI, mWxContext.getID(), wxContactList);
		DataBaseUtils.deleteValue(mContext, ContactsConstract.PhoneContacts.CONTENT_URI, mWxContext.getID(), null, null);///删除全部phonecontact，随后重新插入
		// The raw list mixes cached Contact objects and WxPhoneContact objects. Example: the map
		// holds A, B, C and the reply gives A with user_id u1 and B with no user_id. The list is
		// then the cached contact for u1 plus phone contacts B and C, and the phone table gets
		// rows for A, B and C.
		List contactArray = new ArrayList(contactList);
		for(WxPhoneContact contact : contactMap.values()){
			contactArray.add(contact);
			phoneContact.add(contact.getContentValues());
		}
		if(phoneContact.size()>0){
			ContentValues[] phoneContacts = new ContentValues[phoneContact.size()];
			phoneContact.toArray(phoneContacts);
			DataBaseUtils.insertValue(mContext,
					ContactsConstract.PhoneContacts.CONTENT_URI, mWxContext.getID(),
					phoneContacts);
		}
		if(contactArray.size()>0){
			Collections.sort(contactArray, ComparatorUtils.displayComparator);
		}
		if(result!=null){
			result.onSuccess(contactArray);
		}
	}
	
	private void onServerError(){
		List contactList = new ArrayList();
		Cursor phoneCursor = null;
		try {
			phoneCursor = DataBaseUtils.doContentResolverQueryWrapper(mContext, ContactsConstract.PhoneContacts.CONTENT_URI,
					mWxContext.getID(), null, null, null, null);
			if (phoneCursor != null) {
				// Each stored row is matched against the new upload. Rows with no contactId are
				// plain phone contacts matched by their own hash; rows with a contactId are
				// matched through the cached user's hash.
				while (phoneCursor.moveToNext()) {
					String contactId = phoneCursor.getString(phoneCursor
							.getColumnIndex("contactId"));
					if (TextUtils.isEmpty(contactId)) {// 找不到阿里客里对应的contact
						WxPhoneContact contact = new WxPhoneContact();
						contact.setPhoneUserinfo(phoneCursor);
						WxPhoneContact wxContact = contactMap.remove(contact.getMd5Phone());
						// A matching number keeps its stored avatar and type; a stored number that
						// is no longer in the upload has its row deleted.
						if (wxContact != null) {
							wxContact.setAvatarPath(contact.getAvatarPath());
							wxContact.setType(contact.getType());
							contactList.add(wxContact);
						} else {
							DataBaseUtils.deleteValue(
									mContext,
									ContactsConstract.PhoneContacts.CONTENT_URI,
									mWxContext.getID(),
									"phoneContactsMd5=?",
									new String[] { contact.getMd5Phone() });
						}
						continue;
					} else if (!contactId.equals(mWxContext.getID())) {///排除自己
						IWxContact wxContact = mContactCache.getItem(contactId);
						if (wxContact != null) {// 可能为空
							String md5Phone = wxContact.getMd5Phone();
							if (!TextUtils.isEmpty(md5Phone)) {
								if (contactMap.remove(md5Phone) != null) {// 标记为通过本地通讯录匹配到阿里客注册用户
									contactList
											.add(wxContact);
								} else {
									DataBaseUtils
											.deleteValue(
													mContext,
													ContactsConstract.PhoneContacts.CONTENT_URI,
													mWxContext.getID(),
													"phoneContactsMd5=?",
													new String[] { md5Phone });
								}
								continue;
							}
						}
					}
				}
			}
		} finally {
			// The cursor is closed even if reading a row throws.
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}
		// What remains in contactMap has no matching stored row, so it is inserted as new phone
		// contacts; matched rows stay as they were.
		List<ContentValues> phoneContact = new ArrayList<ContentValues>();
		for(WxPhoneContact contact : contactMap.values()){
			contactList.add(contact);
			phoneContact.add(contact.getContentValues());
		}
		if(phoneContact.size()>0){
			ContentValues[] phoneConatacts = new ContentValues[phoneContact.size()];
			phoneContact.toArray(phoneConatacts);
			DataBaseUtils.insertValue(mContext, ContactsConstract.PhoneContacts.CONTENT_URI,
					mWxContext.getID(), phoneConatacts);
		}
		Collections.sort(contactList, ComparatorUtils.displayComparator);
		if(result!=null){
			result.onSuccess(contactList);
		}
	}
	
	@Override
	public void onError(int errCode, String description) {
		// A failed upload still yields a contact list, built from local data.
		onServerError();
	}
	
	@Override
	public void onProgress(int arg0) {
		
	}
}
