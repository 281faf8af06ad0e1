/*
 * Userinfo extends BaseUser with a contact's profile: fields are filled from a server JSON object
 * by setUserinfo(JSONObject), written to a database row by getContentValues and read back by
 * setUserinfo(Cursor), which use the same set of column names. getShowName builds the displayed
 * name and records its first character, raising shouldUpdateIndex when that character changes
 * until a caller clears it. setRelationShip also pushes the object into the session's contact
 * list. generalTribeNickSpell derives every spelling of the tribe nickname from per-character
 * readings.
 */
package com.alibaba.mobileim.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountFormatter;
import unnamed.BaseContactList;
import unnamed.Contact;
import unnamed.MessengerAppHelper;
import unnamed.SessionManager;

public class Userinfo extends BaseUser implements Contact{

	private static final long serialVersionUID = 8436449861661247538L;

	private String email;
	private String marriage;
	private String college;
	private String company;
	private String md5Phone;
	private String province;
	private String region;
	
	@Deprecated
	private String remarkName;
	private String contactName;
	private int isNew;
	/**
	 * 1 when the JSON gender equals "男", 0 when it equals "女", -1 for any other value or when
	 * never set.
	 */
	private int mGender = -1;
	private long groupId;
	
	private int mWangxingFlag;
	private long mLastUpdateProfile;
	private String shopName;//店铺名
	
	private String shopUrl;//店铺链接
	private int sellerRank;//卖家淘气值
	private String sellerRankPic;//卖家淘气值等级图片
	private int buyerRank;//买家淘气值
	private String buyerRankPic;//买家淘气值等级图片
	/**
	 * wwUser, shopUrl and the rank fields are not among the database columns, so they survive only
	 * through JSON parsing, setters or serialization.
	 */
	private int wwUser;//该用户是否是旺信用户
	
	
	
	/**
	 * Transient, so Java serialization drops it; it is not stored in the database row either.
	 */
	private transient String reason;

	private int distance;

	public boolean getShouldUpdateIndex() {
		return shouldUpdateIndex;
	}
	/**
	 * Returns the value just passed in, not the previous one.
	 */
	public boolean setShouldUpdateIndex(boolean shouldUpdateIndex) {
		this.shouldUpdateIndex = shouldUpdateIndex;
		return shouldUpdateIndex;
	}

	/**
	 * Set true by getShowName when the first character of the shown name changes; it stays true
	 * until reset through the setter, because getShowName stops tracking while it is true.
	 */
	private boolean shouldUpdateIndex = false;
	/**
	 * 0 means no first character has been recorded yet.
	 */
	private char showNameFirstCharacter = 0;
	public Userinfo(String mUserid) {
		super(mUserid);
	}

	
	public boolean isChildCount() {
		// True only when userId is non-empty and contains a colon.
		return (!TextUtils.isEmpty(userId))&& userId.indexOf(":") != -1 ;
	}
	/**
	 * Returns the text after the first colon, e.g. "shop:bob" gives "bob"; null, empty or
	 * colon-free input is returned unchanged.
	 */
	public String getChildCountId(String sourceId) {
		String id = sourceId;
		if (!TextUtils.isEmpty(sourceId)) {
			int index = sourceId.indexOf(":");
			if (index != -1) {
				id = sourceId.substring(index + 1);
			}
		}
		return id;
	}

	
	@Override
	public void setUserinfo(JSONObject user) {
		// The timestamp is refreshed even when user is null.
		mLastUpdateProfile = System.currentTimeMillis();
		super.setUserinfo(user);
		if (user != null) {
			// Each key is read in its own try, so a missing key leaves that field's previous value
			// and the remaining keys are still parsed.
			try {
				email = user.getString("email");
			} catch (JSONException e1) {
			}
			try {
				marriage = user.getString("marriage");
			} catch (JSONException e) {
			}
			try {
				college = user.getString("college");
			} catch (JSONException e) {
			}
			try {
				md5Phone = user.getString("md5_phone");
			} catch (JSONException e) {
			}
			try {
				// A missing key keeps the old gender, but a present key with any other value
				// resets it to -1.
				String gender = user.getString("gender");
				if("男".equals(gender)){
					mGender = 1;
				}
				else if("女".equals(gender)){
					mGender = 0;
				}
				else{
					mGender = -1;
				}
			} catch (JSONException e) {
			}
			try {
				company = user.getString("company");
			} catch (JSONException e) {
			}

			try {
				province = user.getString("province");
			} catch (JSONException e) {
			}
			try {
				wwUser = user.getInt("ww_user");
			} catch (JSONException e) {

			}
			try {
				// The JSON key "city" is stored in region.
				region = user.getString("city");
			} catch (JSONException e) {
			}
			try {
				shopName = user.getString("shop_name");
			} catch (JSONException e) {
			}
			try {
				shopUrl = user.getString("shop_url");
			} catch (JSONException e) {
			}
			try {
				sellerRank = user.getInt("seller_rank");
			} catch (JSONException e) {
			}
			try {
				sellerRankPic = user.getString("seller_rank_pic");
			} catch (JSONException e) {
			}
			try {
				buyerRank = user.getInt("buyer_rank");
			} catch (JSONException e) {
			}
			try {
				buyerRankPic = user.getString("buyer_rank_pic");
			} catch (JSONException e) {
			}
			generateSpell();
		}
	}

	@Override
	public ContentValues getContentValues() {
		// When the base class returns null, nothing is added and null is returned.
		ContentValues cv = super.getContentValues();
		if (cv != null) {
			cv.put("md5Phone", md5Phone);
			cv.put("college", college);
			cv.put("marriage", marriage);
			cv.put("email", email);
			cv.put("sex", mGender);
			cv.put("company", company);
			// The column is spelled "provice" here and in setUserinfo(Cursor); both must change
			// together.
			cv.put("provice", province);
			cv.put("region", region);
			cv.put("type", relationShip);
			cv.put("isNew", isNew);
			cv.put("remarkName", remarkName);
			cv.put("contactName", contactName);
			cv.put("groupId", groupId);
			cv.put("wxflag", mWangxingFlag);
			cv.put("pcwwProfileName", userProfileName);
			cv.put("lastUpdateProfile", mLastUpdateProfile);
			cv.put("shopName", shopName);
		}
		return cv;
	}
	
	@Override
	public void setUserinfo(Cursor cursor) {
		// The cursor must sit on a row that has every column written by getContentValues.
		super.setUserinfo(cursor);
		if (cursor != null) {
			college = cursor.getString(cursor.getColumnIndex("college"));
			mGender = cursor.getInt(cursor.getColumnIndex("sex"));
			md5Phone = cursor.getString(cursor.getColumnIndex("md5Phone"));
			marriage = cursor.getString(cursor.getColumnIndex("marriage"));
			province = cursor.getString(cursor.getColumnIndex("provice"));
			remarkName = cursor.getString(cursor.getColumnIndex("remarkName"));
			contactName = cursor
					.getString(cursor.getColumnIndex("contactName"));
			region = cursor.getString(cursor.getColumnIndex("region"));
			company = cursor.getString(cursor.getColumnIndex("company"));
			email = cursor.getString(cursor.getColumnIndex("email"));
			relationShip = cursor.getInt(cursor.getColumnIndex("type"));
			isNew = cursor.getInt(cursor.getColumnIndex("isNew"));
			groupId = cursor.getLong(cursor.getColumnIndex("groupId"));
			mWangxingFlag = cursor.getInt(cursor.getColumnIndex("wxflag"));
			userProfileName = cursor.getString(cursor.getColumnIndex("pcwwProfileName"));
			mLastUpdateProfile = cursor.getLong(cursor.getColumnIndex("lastUpdateProfile"));
			shopName = cursor.getString(cursor.getColumnIndex("shopName"));
		}
	}
	
	


	public boolean isInBlacklist(){
		// Any relationShip other than 0 or 1 counts as blacklisted, e.g. 2 gives true.
		return !(relationShip == 1 || relationShip == 0);
	}


	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public int getGender() {
		return mGender;
	}

	public void setGender(int gender) {
		this.mGender = gender;
	}

	public String getMarriage() {
		return marriage;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getMd5Phone() {
		return md5Phone;
	}

	public void setMd5Phone(String md5Phone) {
		this.md5Phone = md5Phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
	
	public int getWwUser(){
		return wwUser;
	}
	
	public void setWwUser(int wwUser){
		this.wwUser = wwUser;
	}



	/**
	 * Example: shopName "Acme", userId "x:bob", relationShip 0 gives "Acme-bob"; with no shopName,
	 * an empty userName and contactName "Li" gives the short id followed by "(Li)". For MySelf the
	 * userName is returned as is, even when empty.
	 */
	public String internalGetShowName() {

		String name = null;
		if (this instanceof MySelf) {
			name = this.userName;
		}else{
			if(TextUtils.isEmpty(shopName)){
				name = this.userName;
				if(TextUtils.isEmpty(name)){
					name = AccountFormatter.toShortId(userId);
				}
				if (!TextUtils.isEmpty(contactName)) {
					name = name + "(" + contactName + ")";
				}
			}else{
				// A friend (relationShip 1) whose userName differs from the short id is shown by
				// that name rather than the shop name.
				if(getRelationShip() == 1 
						&& !TextUtils.isEmpty(this.userName)
						&& !this.userName.equals(AccountFormatter.toShortId(userId))) {
					if (!TextUtils.isEmpty(contactName)) {
						name = this.userName + "(" + contactName + ")";
					}else{
						name = this.userName;
					}
					
				}else if(isChildCount()){
					name = shopName +"-" +getChildCountId(userId);
				}else{
					name = shopName;
				}
			}
		}
		return name;
		
	}

	@Override
	public String getShowName() {
		String name = internalGetShowName();
		// Tracking is skipped for empty names and while the flag is already set. Example: first
		// "Alice" stores 'A'; then "Bob" sets the flag and stores 'B'; further calls leave both
		// alone until the flag is cleared.
		if (!TextUtils.isEmpty(name) && !shouldUpdateIndex) {
			if (showNameFirstCharacter == 0) {
				showNameFirstCharacter = name.charAt(0);
			} else {
				shouldUpdateIndex = showNameFirstCharacter != name.charAt(0);
				showNameFirstCharacter = name.charAt(0);
			}
		}
		return name;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactName() {
		return contactName;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getGroupId() {
		return groupId;
	}

	public static final int WW_FRIEND_ENTRANCE = 3;

	/**
	 * Transient, so it is lost on serialization and not stored in the database row.
	 */
	private transient int type;// 最低位为 1 时可作为推荐联系人
	

	@Override
	public int getType() {
		return type;
	}

	public void setType(int type) {
		// Keeps only the existing low bit and ORs in the new value: type 5 then setType(2) gives
		// 3, so once set, the recommend bit cannot be cleared here.
		this.type = this.type & 1 | type;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	@Override
	public String getShowImagePath() {
		return iconUrl;
	}

	@Override
	public String getShowContent() {
		return selfDesc;
	}

	public boolean isRecommend() {
		// type == (type | 1) holds only when the low bit is set; combined with the blacklist
		// check, only relationShip 0 passes.
		return (type == (type | 1)) && !isInBlacklist()
				&& relationShip != 1;
	}

	@Override
	public String getId() {
		return userId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopUrl() {
		return shopUrl;
	}

	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}

	public int getSellerRank() {
		return sellerRank;
	}

	public void setSellerRank(int sellerRank) {
		this.sellerRank = sellerRank;
	}

	public String getSellerRankPic() {
		return sellerRankPic;
	}

	public void setSellerRankPic(String sellerRankPic) {
		this.sellerRankPic = sellerRankPic;
	}

	public int getBuyerRank() {
		return buyerRank;
	}

	public void setBuyerRank(int buyerRank) {
		this.buyerRank = buyerRank;
	}

	public String getBuyerRankPic() {
		return buyerRankPic;
	}

	public void setBuyerRankPic(String buyerRankPic) {
		this.buyerRankPic = buyerRankPic;
	}

	public long getLastUpdateProfile() {
		return mLastUpdateProfile;
	}

	public void setLastUpdateProfile(long lastUpdateProfile) {
		mLastUpdateProfile = lastUpdateProfile;
	}

	public int getWangxingFlag() {
		return mWangxingFlag;
	}

	public void setWangxingFlag(int flag) {
		mWangxingFlag = flag;
	}
	
	@Override
	public long getLongId() {
		// Ids here are strings; callers must use getId.
		throw new UnsupportedOperationException();
	}

	@Override
	public void setRelationShip(int relationShip) {
		// The superclass field is updated first so the contact list receives this object with the
		// new relationship; with no contact list, only the field changes.
		super.setRelationShip(relationShip);
		BaseContactList contactList = SessionManager.getInstance().getContactList2();
		if(contactList != null){
			contactList.invalidate(userId);
			contactList.update(this);
		}
	}
	
	/**
	 * Tribe nickname fields are transient and not part of the database row.
	 */
	private transient String tribeNick;
	private transient String tribeNickSpell;
	
	@Override
	public String getTribeNick() {
		return tribeNick;
	}

	public void setTribeNick(String tribeNick) {
		this.tribeNick = tribeNick;
	}
	
	@Override
	public String getTribeNickSpell() {
		return tribeNickSpell;
	}
	public void setTribeNickSpell(String spell) {
		this.tribeNickSpell = spell;
	}
	
	// 按每个字符的所有读音组合出昵称的全部拼写，以 "\r" 分隔
	public void generalTribeNickSpell() {
		String sourceStr = tribeNick;
		// An empty or null nickname leaves any earlier tribeNickSpell unchanged.
		if (TextUtils.isEmpty(sourceStr)) {
			return;
		}
		ArrayList<String> spellList = new ArrayList<String>();
		int size;
		int strLen = sourceStr.length();
		for (int i = 0; i < strLen; i++) {
			List<String> spells = MessengerAppHelper.getSpellList(sourceStr.charAt(i));
			if (spells != null && spells.size() > 0) {
			    // size is the number of prefixes built from the earlier characters; 0 means this
			    // character starts the list.
			    size = spellList.size();
			    List<String> spellListTemp = new ArrayList<String>();
			    int spellsSize = spells.size();
			    // For each reading, every existing prefix is extended, so readings [x,y] over
			    // prefixes [a,b] give ax, bx, ay, by; the count multiplies, e.g. four characters
			    // with three readings each give 81 spellings.
			    for (int j = 0; j < spellsSize; j++) {
			        String spell = spells.get(j);
			        if (spell != null) {
			            if (size == 0) {
			                spellListTemp.add(spell);
			            } else {
			                for (int k = 0; k < size; k++) {
			                    spellListTemp.add(spellList.get(k) + spell);
			                }
			            }
			        }
			    }
			    // When every reading was null the old prefixes are kept, just as for a character
			    // with no readings.
			    if (spellListTemp.size() > 0) {
			    	spellList.clear();
			    	spellList.addAll(spellListTemp);
			    }
			}
		}
		String[] spellArr = new String[spellList.size()];
		spellList.toArray(spellArr);
		tribeNickSpell = TextUtils.join("\r", spellArr);
	}
	
	public static final String TRIBE_TYPE_HOST_STR = "host";
	public static final String TRIBE_TYPE_ADMIN_STR = "manager";
    
	
	/**
	 * The same short form that internalGetShowName falls back to when userName is empty.
	 */
	public String getShortUserid() {
		return AccountFormatter.toShortId(userId);
	}
	
}
