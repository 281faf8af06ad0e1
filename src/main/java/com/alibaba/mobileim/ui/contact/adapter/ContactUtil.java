/*
 * Static helpers for contact search and contact lists. Three near-identical matchers append to a
 * caller's list every contact whose lower-cased show name or short user id contains the search
 * text, or, failing that, whose pinyin or short-pinyin element at some position contains it; they
 * differ only in input type and filtering. The rest build a sorted user list from friends, read
 * the device phone book into parallel number and name lists, and count phone-book rows.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.lib.model.contact.Contact;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactUtil {
	
	/**
	 * Matches public accounts; the caller must pass compareString already lower-cased, since only
	 * the show name is lowered here and the id and pinyins are compared as stored.
	 */
	public static void findMatchedPub(List<IContact> filterList, List<IContact> pubList, String compareString) {
		if( pubList == null || filterList == null ) {
			return;
		}
		for( IContact tmpUser : pubList ) {
			String showName = tmpUser.getShowName() != null ? tmpUser.getShowName().toLowerCase(Locale.getDefault()):"";
			String shortPinyins[] = tmpUser.getShortPinyins() != null? tmpUser.getShortPinyins():null;
			String pinyins[] = tmpUser.getPinyins() != null? tmpUser.getPinyins() : null;
			// The short user id is matched as well, so typing part of an account id finds the
			// contact.
			String shortName = AccountUtils.getShortUserID(tmpUser.getLid());
			
			// Example: show name "Zhang San" becomes "zhang san", so compareString "san" matches
			// here without the pinyin pass.
			if( showName.contains(compareString) || shortName.contains(compareString) ) {
				filterList.add(tmpUser);
			} else {
				// Pinyin arrays are only searched when both exist, are non-empty and equal in
				// length; the first hitting index adds the contact and stops, so one matcher never
				// adds a contact twice.
				if( shortPinyins !=null && shortPinyins.length > 0
						&& pinyins != null 
						&& shortPinyins.length == pinyins.length ) {
					int len = shortPinyins.length;
					for( int i = 0; i < len; i++ ) {
						if( (shortPinyins[i] != null && shortPinyins[i].contains(compareString)) 
							|| (pinyins[i] != null && pinyins[i].contains(compareString)) ) {
							filterList.add(tmpUser);
							break;
						}
					}
				}
			}
		}
	}
	

  public static void findMatchedUser(List<IContact> filterList, List<AbstractContact> mContactList, String compareString) {
	  if( mContactList == null || filterList == null ) {
			return;
		}
		for( IWxContact tmpUser : mContactList ) {
			
			// Only non-null entries whose type is 1 are considered; all other types are skipped.
			if(tmpUser == null || tmpUser.getType() != 1) continue;
			
			String showName = tmpUser.getShowName() != null ? tmpUser.getShowName().toLowerCase(Locale.getDefault()):"";
			String shortPinyins[] = tmpUser.getShortPinyins() != null? tmpUser.getShortPinyins():null;
			String pinyins[] = tmpUser.getPinyins() != null? tmpUser.getPinyins() : null;
			String shortName = AccountUtils.getShortUserID(tmpUser.getLid());
			
			if( showName.contains(compareString) || shortName.contains(compareString) ) {
				filterList.add(tmpUser);
			} else {
				if( shortPinyins !=null && shortPinyins.length > 0
						&& pinyins != null 
						&& shortPinyins.length == pinyins.length ) {
					int len = shortPinyins.length;
					for( int i = 0; i < len; i++ ) {
						if( (shortPinyins[i] != null && shortPinyins[i].contains(compareString)) 
							|| (pinyins[i] != null && pinyins[i].contains(compareString)) ) {
							filterList.add(tmpUser);
							break;
						}
					}
				}
			}
		}
	}
  
  /**
   * Same matching as findMatchedUser but with no null or type check, so every entry of
   * mContactList must be non-null.
   */
  public static void findMatchedWwUser(List<AbstractContact> filterList, List<AbstractContact> mContactList, String compareString) {
	  if( mContactList == null || filterList == null ) {
			return;
		}
		for( AbstractContact tmpUser : mContactList ) {

			String showName = tmpUser.getShowName() != null ? tmpUser.getShowName().toLowerCase(Locale.getDefault()):"";
			String shortPinyins[] = tmpUser.getShortPinyins() != null? tmpUser.getShortPinyins():null;
			String pinyins[] = tmpUser.getPinyins() != null? tmpUser.getPinyins() : null;
			String shortName = AccountUtils.getShortUserID(tmpUser.getLid());
			
			if( showName.contains(compareString) || shortName.contains(compareString) ) {
				filterList.add(tmpUser);
			} else {
				if( shortPinyins !=null && shortPinyins.length > 0
						&& pinyins != null 
						&& shortPinyins.length == pinyins.length ) {
					int len = shortPinyins.length;
					for( int i = 0; i < len; i++ ) {
						if( (shortPinyins[i] != null && shortPinyins[i].contains(compareString)) 
							|| (pinyins[i] != null && pinyins[i].contains(compareString)) ) {
							filterList.add(tmpUser);
							break;
						}
					}
				}
			}
		}
	}
	   /**
     * 取得联系人中的用户
     * @param userList
     * @param friendList
     * @param isFilterWangXing
     */
    public static void getFriendsFilter(List<IWxContact> friendList,List<IContact> userList, boolean isFilterWangXing) {
		if ( friendList==null
				|| userList==null) {
			return;
		}
		// userList is cleared first, so it ends holding only this call's result.
		userList.clear();
		Contact contact = null;
		for (IWxContact wxContact : friendList) {

			// With isFilterWangXing set, a Contact is kept only when its wangxing flag is 1;
			// non-Contact entries are always kept.
			if(wxContact instanceof Contact){
				contact = (Contact)wxContact;

				if (isFilterWangXing) {
					if (contact.getWangxingFlag() == 1) {
						userList.add(contact);
					}
				} else {
					userList.add(contact);
				}
			}else{
				userList.add(wxContact);
			}
		}

		if (userList.size() > 0) {
			Collections.sort(userList, ComparatorUtils.displayComparator);
		}
	}
    
    /**
	 * 取得本地联系人信息(电话号码)
	 * 
	 * @param result
	 */
	public static void getLocalContact(Context mContext, List<String> result,List<String> contacts)  {
		if (mContext == null || result == null || contacts==null) {
			return;
		}
		Cursor cursor = null;
		try {
			// Each phone-book Phone row is one number, so a person with two numbers yields two
			// entries; rows come sorted by display name in localized collation.
			cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext,
					Phone.CONTENT_URI, new String[] { Phone._ID, Phone.NUMBER,
							Phone.DISPLAY_NAME }, null, null,
					Phone.DISPLAY_NAME + " COLLATE LOCALIZED");
			if (cursor != null && cursor.getCount() > 0) {
				int phoneNumCol = cursor.getColumnIndex(Phone.NUMBER);
				int phoneNameCol = cursor.getColumnIndex(Phone.DISPLAY_NAME);

				String phoneNumber = null;
				String name = null;

				while (cursor.moveToNext()) {
					phoneNumber = cursor.getString(phoneNumCol);
					name = cursor.getString(phoneNameCol);

					// Rows with an empty number are skipped, which keeps result and contacts
					// parallel: index i of each holds one row's number and name.
					if (!TextUtils.isEmpty(phoneNumber)) {
						result.add(phoneNumber);
						contacts.add(name);
					}
				}
			}
		} catch (Exception e) {
			// 查询失败时忽略，保留已读取的结果
		}finally{
			// The cursor is closed on every path, including after a failed read.
			if (cursor != null) {
				try{
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 取得联系人数量
	 * @return
	 */
	public static int getContactNumber(){
		Cursor cursor = null;
		try {
			cursor = DataBaseUtils.doContentResolverQueryWrapper(IMChannel.getApplication(),
					Phone.CONTENT_URI, new String[] { Phone._ID, Phone.NUMBER,
							Phone.DISPLAY_NAME }, null, null,
							Phone.DISPLAY_NAME + " COLLATE LOCALIZED");
			// This counts phone-number rows, not people; a null cursor throws here and is caught,
			// giving 0.
			return cursor.getCount();
		}catch(Exception e){
			// 查询失败时返回0
		}finally{
			if (cursor != null) {
				try{
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		return 0;
	}
}
