/*
 * Holds one chat contact: its identity, profile text, display name, pinyin search keys, shop
 * ratings and public-account data. Data comes in from a server profile through
 * setUserinfo(IProfileContact), from a database row through setUserinfo(Cursor), or from a Parcel.
 * It goes out as ContentValues for storage, or through writeToParcel. Most rating and
 * public-account fields travel as one JSON string in the "extraUserInfo" column, and the contact
 * extensions as a JSON array in "ext". The display name from internalGetShowName feeds
 * generateSpell, which builds the "\r"-joined full and short pinyin strings and the
 * first-character flags returned by the search getters.
 */
package com.alibaba.mobileim.gingko.model.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.contact.ContactExt;
import com.alibaba.mobileim.channel.contact.IContactExt;
import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.lib.presenter.contact.IIMContact;
import com.alibaba.mobileim.utility.PinYinUtil;
import com.alibaba.mobileim.utility.IMUtil;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WxContact 
extends AbstractContact
implements ISearchable<String>, IIMContact, Cloneable{

	/**
	 * Tag passed to WxLog for every warning logged by this class.
	 */
	private static final String TAG = WxContact.class.getSimpleName();
	public static final int WANGXINGFLAG_NO = 0;
	public static final int WANGXINGFLAG_YES = 1;

	public static final int	WW_FRIEND_ENTRANCE				= 3;						
	/**
	 * When wwUser equals this value, internalGetShowName returns userName as is and skips every
	 * shop and local-name rule.
	 */
	public static final int	WW_SELF							= 4;

	/**
	 * Full user id. getUserId and getShortUserid return its short form through AccountUtils,
	 * getLid and getId return it unchanged, and getAppKey takes its first 8 characters.
	 */
	protected String lid;
	protected String userName;
	protected String avatarPath;
	protected String signatures;
	/**
	 * Full pinyin spellings joined with "\r". setUserinfo(Cursor) splits this back into pinyins.
	 */
	protected String nameSpell;
	/**
	 * Short pinyin spellings joined with "\r". They are split back into shortPinyins when loaded
	 * from a cursor.
	 */
	public String shortname;
	protected String md5Phone;
	protected int gender;
	protected String region;
	/**
	 * Contact type. Value 1 is checked as a friend by internalGetShowName and isCnhhupanFriend, 5
	 * means blocked, and isRecommend tests the low bit.
	 */
	protected int type;
	/**
	 * The transient fields below are skipped by Java serialization, and none of them is put into
	 * getContentValues or the parcel either.
	 */
	protected transient int idTag;
	protected long groupId;
	protected String userProfileName;
	protected long lastUpdateProfile;
	/**
	 * Avatar state: 1 means an avatar path exists (isProfileExists), 2 means none, and 0 makes
	 * isNeedRequestServer return true.
	 */
	protected int hadHead;
	protected char showNameFirstChar;
	protected int wangxingFlag;
	protected transient String tribeNick;
	protected transient String recommendReason;
	protected int distance;
	/**
	 * Compared against WW_SELF to pick the show-name rule.
	 */
	protected int wwUser;
	protected transient String[] pinyins;
	protected transient int onlineStatus;
	protected transient String[] shortPinyins;
	protected String shopName;
	protected transient String tribeNickSpell;
	protected transient String shortTribeNickSpell;
	protected String isAliEmployee;
	protected String profileCardBackground;
	/**
	 * Contact extensions. They are stored as the JSON array built by getContactExtJsonStr and read
	 * back by getContactExt(String).
	 */
	private List<IContactExt> contactExt;
	protected int userIdentity;
	private String localName;
	protected boolean shouldUpdateIndex;
	/**
	 * The EXT_ constants are the key names of each object inside the "ext" JSON array, used for
	 * both writing and reading.
	 */
	public static final String EXT_TYPE = "type";
	public static final String EXT_INDEX = "index";
	public static final String EXT_ACTION = "action";
	public static final String EXT_DISPLAY_CONTENT = "displayContent";
	public static final String EXT_DISPLAY_NAME = "displayName";
	public static final String TRIBE_TYPE_ADMIN_STR = "manager";
	public static final String TRIBE_TYPE_HOST_STR = "host";
	public static final String WX_TEAM_LOGIN_ID = "cnpublic旺信团队";

	private String pubAccountName;// 公众号名称
	private String pubAccountContent;// 公众号描述
	private String shopUrl;// 店铺网址
	private long buyerRank;// 买家等级
	private String buyerImg;// 买家等级对应的图标url
	private long sellerRank;
	private String sellerRankImage;
	private String sellerPraiseRate;
	private String descriptionScore;
	private int descriptionFlag;
	private String descriptionRate;
	private String serviceScore;
	private int serviceFlag;
	private String serviceRate;
	private String deliveryScore;
	private int deliveryFlag;
	private String deliveryRate;
	/**
	 * The defaults -1, 2 and 0 for vipLevel, pubAccountFollowFlag and pubAccountId are also
	 * reassigned by both constructors. parseExtraUserInfo keeps them when its JSON lacks the
	 * matching key.
	 */
	private int vipLevel = -1;// vip等级
	private int pubAccountFollowFlag = 2;// 是否关注此公众号
	private long pubAccountId = 0;// 公众号id
	/**
	 * First character of the first short pinyin. It stays "" until generateSpell or a cursor load
	 * finds a non-empty short pinyin.
	 */
	private String firstChar = "";
	/**
	 * Defaults to 2 and is stored in the "receiveFlag" column.
	 */
	private int msgRecFlag = 2;//是否接收消息
	private String createDate;//创建日期
	private String shopBenfit;
	private String shopRelation;
	/**
	 * These two flags are computed alongside firstChar. The English one comes from the first short
	 * pinyin, the Chinese one from the first character of the display text.
	 */
	private boolean firstCharEnglish;
	private boolean firstCharChinese;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so reordering either side
	 * shifts every value. Gender is set to -1 here, while a plain int field would start at 0.
	 */
	public WxContact(Parcel parcel) {
		gender = -1;

		this.vipLevel = -1;
		this.pubAccountFollowFlag = 2;
		this.pubAccountId = 0;

		lid = parcel.readString();
		avatarPath = parcel.readString();
		signatures = parcel.readString();
		type = parcel.readInt();
		userName = parcel.readString();

		localName = parcel.readString();
		md5Phone = parcel.readString();
	}

	/**
	 * Builds an otherwise empty contact for a full user id. Display and spelling data stay unset
	 * until setUserinfo or generateSpell runs.
	 */
	public WxContact(String lid) {
		gender = -1;

		this.vipLevel = -1;
		this.pubAccountFollowFlag = 2;
		this.pubAccountId = 0;

		this.lid = lid;	
	}

	public void setUserinfo(IProfileContact profile) {
		// The refresh time is stamped before any field is merged, even if the profile carries no
		// changes.
		lastUpdateProfile = System.currentTimeMillis();
		// 设置个性签名：如果原来存在签名进行替换
		if(profile.getSelfDesc() != null)
		{
			signatures = profile.getSelfDesc();			
		}
		// 设置头像文件路径：如果原来存在路径进行替换
		if(profile.getAvatarUrl() != null)
		{
			avatarPath = profile.getAvatarUrl();
		}
		// hadHead is computed from the merged path, so a contact that already had an avatar keeps
		// hadHead 1 when the profile sends no URL.
		if(TextUtils.isEmpty(avatarPath))
		{
			hadHead = 2;//表示没有头像
		}
		else
		{
			hadHead = 1;
		}
		if(profile.getBgImg() != null)
		{
			profileCardBackground = profile.getBgImg();	
		}
		// 设置网聊名称
		String userIdentityChar = userProfileName;
		if (profile.getProfileName() != null)
		{
			userIdentityChar = profile.getProfileName();
		}
		setNameFromProfile(userIdentityChar);
		// 设置性别
		if(profile.getGender() >= -1 && profile.getGender() <= 1)
		{
			gender = profile.getGender();
		}
		// 设置地区
		if(profile.getRegion() != null)
		{
			region = profile.getRegion();
		}
		// 设置店铺名称
		if(profile.getShopName() != null)
		{
			shopName = profile.getShopName();
		}
		// 设置用户身份
		if(profile.getUserIdentity() > 0)
		{
			userIdentity = profile.getUserIdentity();
		}
		// Unlike the fields above, the employee flag and extensions are replaced even when the
		// profile returns null.
		isAliEmployee = profile.getIsAliEmployee();
		contactExt = profile.getContactExt();

		// Runs after shopName and the profile name are merged, because the spelling is built from
		// getShowName, which reads shopName, userName, localName and type.
		generateSpell();
		pubAccountName = profile.getPubAccountName();
		pubAccountContent = profile.getPubAccountContent();
		shopUrl = profile.getShopUrl();
		buyerRank = profile.getBuyerRank();
		buyerImg = profile.getBuyerImg();
		sellerRank = profile.getSellerRank();
		sellerRankImage = profile.getSellerRankImage();
		sellerPraiseRate = profile.getSellerPraiseRate();
		descriptionScore = profile.getDescriptionScore();
		descriptionFlag = profile.getDescriptionFlag();
		descriptionRate = profile.getDescriptionRate();
		serviceScore = profile.getServiceScore();
		serviceFlag = profile.getServiceFlag();
		serviceRate = profile.getServiceRate();
		deliveryScore = profile.getDeliveryScore();
		deliveryFlag = profile.getDeliveryFlag();
		deliveryRate = profile.getDeliveryRate();
		vipLevel = profile.getVipLevel();
		pubAccountFollowFlag = profile.getPubAccountFollowFlag();
		pubAccountId = profile.getPubAccountId();
		shopBenfit = profile.getShopBenefit();
		shopRelation = profile.getBuyerRelation();
		createDate= profile.getCreateTime();
		
	}

	/**
	 * Maps the fields to database column names. Spelling columns are put only when non-null, while
	 * every other column is put even when its value is null.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// 添加要更改的字段及内容
		values.put("userId", lid);
		values.put("nickName", userName);
		values.put("headPath", avatarPath);
		values.put("selfDesc", signatures);
		values.put("hadHead", hadHead);
		if(nameSpell != null)
		{
			values.put("fullName", nameSpell);
		}
		if(shortname != null)
		{
			values.put("shortName", shortname);
		}
		values.put("md5Phone", md5Phone);

		values.put("sex", gender);
		values.put("region", region);
		values.put("type", type);
		values.put("contactName", localName);
		values.put("groupId", groupId);
		values.put("wxflag", wangxingFlag);
		values.put("pcwwProfileName", userProfileName);
		values.put("lastUpdateProfile", lastUpdateProfile);
		values.put("userIdentity", userIdentity);
		values.put("shopName", shopName);
		// Null when there are no extensions, so the column is written as null rather than "[]".
		values.put("ext", getContactExtJsonStr());
		values.put("profileCardBg", profileCardBackground);
		values.put("isAliEmployee", isAliEmployee);
		values.put("receiveFlag", msgRecFlag);

		return values;
	}

	/**
	 * Builds the JSON for the "extraUserInfo" column. Empty strings are left out, while numeric
	 * fields are always written. Two key names differ from the field names ("buyerImage",
	 * "followFlag"), and parseExtraUserInfo must use the same keys. Returns null if a
	 * JSONException occurs.
	 */
	private String buildExtraUserInfoJson() {
		JSONObject json;
		try {
			json = new JSONObject();
			if (!TextUtils.isEmpty(pubAccountName)) {
				json.put("pubAccountName", pubAccountName);
			}
			if (!TextUtils.isEmpty(pubAccountContent)) {
				json.put("pubAccountContent", pubAccountContent);
			}
			if (!TextUtils.isEmpty(shopUrl)) {
				json.put("shopUrl", shopUrl);
			}
			json.put("buyerRank", buyerRank);
			if (!TextUtils.isEmpty(buyerImg)) {
				json.put("buyerImage", buyerImg);
			}
			json.put("sellerRank", sellerRank);
			if (!TextUtils.isEmpty(sellerRankImage)) {
				json.put("sellerRankImage", sellerRankImage);
			}
			if (!TextUtils.isEmpty(sellerPraiseRate)) {
				json.put("sellerPraiseRate", sellerPraiseRate);
			}
			json.put("descriptionFlag", descriptionFlag);
			if (!TextUtils.isEmpty(descriptionRate)) {
				json.put("descriptionRate", descriptionRate);
			}
			if (!TextUtils.isEmpty(descriptionScore)) {
				json.put("descriptionScore", descriptionScore);
			}
			if (!TextUtils.isEmpty(serviceScore)) {
				json.put("serviceScore", serviceScore);
			}
			json.put("serviceFlag", serviceFlag);
			if (!TextUtils.isEmpty(serviceRate)) {
				json.put("serviceRate", serviceRate);
			}
			if (!TextUtils.isEmpty(deliveryScore)) {
				json.put("deliveryScore", deliveryScore);
			}
			json.put("deliveryFlag", deliveryFlag);
			if (!TextUtils.isEmpty(deliveryRate)) {
				json.put("deliveryRate", deliveryRate);
			}
			json.put("vipLevel", vipLevel);
			json.put("followFlag", pubAccountFollowFlag);
			json.put("pubAccountId", pubAccountId);
			if(!TextUtils.isEmpty(shopRelation)){
				json.put("shopRelation", shopRelation);
			}
			if(!TextUtils.isEmpty(shopBenfit)){
				json.put("shopBenfit", shopBenfit);
			}
			if (!TextUtils.isEmpty(createDate)) {
				json.put("createDate", createDate);
			}
			return json.toString();
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}


		return null;
	}

	/**
	 * @return the localName
	 */
	@Override
	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	/**
	 * Same as getContentValues plus the "extraUserInfo" JSON, which may be null.
	 */
	public ContentValues getContentValuesContainExtra() {
		ContentValues values = getContentValues();
		values.put("extraUserInfo", buildExtraUserInfoJson());
		return values;
	}

	/**
	 * A null cursor leaves the contact unchanged. Otherwise every column read below is expected in
	 * the row, and lid and wwUser are not read here, so they must already be set.
	 */
	public void setUserinfo(Cursor cursor) {
		if(cursor != null)
		{
			userName = cursor.getString(cursor.getColumnIndex("nickName"));
			avatarPath = cursor.getString(cursor.getColumnIndex("headPath"));
			shortname = cursor.getString(cursor.getColumnIndex("shortName"));
			if(shortname != null)
			{
				// Example: shortName "zs\rzs2" splits into ["zs", "zs2"], giving firstChar "z". If
				// the first entry is empty, firstChar and firstCharEnglish keep their previous
				// values.
				shortPinyins = shortname.split("\r");
				if(shortPinyins.length > 0)
				{
					if (!TextUtils.isEmpty(shortPinyins[0])) {
						char firstCharacter = shortPinyins[0].charAt(0);
						firstChar = String.valueOf(firstCharacter);
						firstCharEnglish = IMUtil.isEnglishOnly(firstCharacter);
					}
				}
			}
			nameSpell = cursor.getString(cursor.getColumnIndex("fullName"));
			if(nameSpell != null)
			{
				pinyins = nameSpell.split("\r");				
			}
			signatures = cursor.getString(cursor.getColumnIndex("selfDesc"));
			hadHead = cursor.getInt(cursor.getColumnIndex("hadHead"));
			gender = cursor.getInt(cursor.getColumnIndex("sex"));

			md5Phone = cursor.getString(cursor.getColumnIndex("md5Phone"));
			localName = cursor.getString(cursor.getColumnIndex("contactName"));
			region = cursor.getString(cursor.getColumnIndex("region"));						
			type = cursor.getInt(cursor.getColumnIndex("type"));
			groupId = cursor.getLong(cursor.getColumnIndex("groupId"));
			wangxingFlag = cursor.getInt(cursor.getColumnIndex("wxflag"));
			userProfileName = cursor.getString(cursor.getColumnIndex("pcwwProfileName"));
			lastUpdateProfile = cursor.getLong(cursor.getColumnIndex("lastUpdateProfile"));
			shopName = cursor.getString(cursor.getColumnIndex("shopName"));
			// Must come after nickName, shopName, contactName and type are read, because the show
			// name is built from them.
			final String name = getShowName();
			if(!TextUtils.isEmpty(name) && name.length()>0){
				// Only the first character of the show name is tested against chinesePattern,
				// which this class inherits. An empty name sets the flag to false.
				firstCharChinese = chinesePattern.matcher(String.valueOf(name.charAt(0))).matches();
			} else {
				firstCharChinese = false;
			}
			userIdentity = cursor.getInt(cursor.getColumnIndex("userIdentity"));
			isAliEmployee = cursor.getString(cursor.getColumnIndex("isAliEmployee"));
			contactExt = getContactExt(cursor.getString(cursor.getColumnIndex("ext")));
			profileCardBackground = cursor.getString(cursor
					.getColumnIndex("profileCardBg"));

			msgRecFlag = cursor.getInt(cursor.getColumnIndex("receiveFlag"));

			// Parsed last, so values from the JSON replace the defaults of the rating and
			// public-account fields.
			parseExtraUserInfo(cursor.getString(cursor
					.getColumnIndex("extraUserInfo")));
		}
	}

	/**
	 * Keys that are absent keep their current values. A value of the wrong type throws
	 * JSONException and stops parsing: fields read before it stay updated, later ones stay
	 * unchanged, and the error is only logged.
	 */
	private void parseExtraUserInfo(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject extraUserInfoJson = new JSONObject(
				        json);

				if (extraUserInfoJson.has("pubAccountName")) {
					pubAccountName = extraUserInfoJson
					        .getString("pubAccountName");
				}
				if (extraUserInfoJson.has("pubAccountContent")) {
					pubAccountContent = extraUserInfoJson
					        .getString("pubAccountContent");
				}
				if (extraUserInfoJson.has("shopUrl")) {
					shopUrl = extraUserInfoJson.getString("shopUrl");
				}
				if (extraUserInfoJson.has("buyerRank")) {
					buyerRank = extraUserInfoJson.getLong("buyerRank");
				}
				if (extraUserInfoJson.has("buyerImage")) {
					buyerImg = extraUserInfoJson.getString("buyerImage");
				}
				if (extraUserInfoJson.has("sellerRank")) {
					sellerRank = extraUserInfoJson.getLong("sellerRank");
				}
				if (extraUserInfoJson.has("sellerRankImage")) {
					sellerRankImage = extraUserInfoJson
					        .getString("sellerRankImage");
				}
				if (extraUserInfoJson.has("sellerPraiseRate")) {
					sellerPraiseRate = extraUserInfoJson
					        .getString("sellerPraiseRate");
				}
				if (extraUserInfoJson.has("descriptionScore")) {
					descriptionScore = extraUserInfoJson
					        .getString("descriptionScore");
				}
				if (extraUserInfoJson.has("descriptionFlag")) {
					descriptionFlag = extraUserInfoJson
					        .getInt("descriptionFlag");
				}
				if (extraUserInfoJson.has("descriptionRate")) {
					descriptionRate = extraUserInfoJson
					        .getString("descriptionRate");
				}
				if (extraUserInfoJson.has("serviceScore")) {
					serviceScore = extraUserInfoJson.getString("serviceScore");
				}
				if (extraUserInfoJson.has("serviceFlag")) {
					serviceFlag = extraUserInfoJson.getInt("serviceFlag");
				}
				if (extraUserInfoJson.has("serviceRate")) {
					serviceRate = extraUserInfoJson.getString("serviceRate");
				}
				if (extraUserInfoJson.has("deliveryScore")) {
					deliveryScore = extraUserInfoJson.getString("deliveryScore");
				}
				if (extraUserInfoJson.has("deliveryFlag")) {
					deliveryFlag = extraUserInfoJson.getInt("deliveryFlag");
				}
				if (extraUserInfoJson.has("deliveryRate")) {
					deliveryRate = extraUserInfoJson.getString("deliveryRate");
				}
				if (extraUserInfoJson.has("vipLevel")) {
					vipLevel = extraUserInfoJson.getInt("vipLevel");
				}
				if (extraUserInfoJson.has("followFlag")) {
					pubAccountFollowFlag = extraUserInfoJson.getInt("followFlag");
				}
				if (extraUserInfoJson.has("pubAccountId")) {
					pubAccountId = extraUserInfoJson.getLong("pubAccountId");
				}
				if(extraUserInfoJson.has("shopBenfit")){
					shopBenfit = extraUserInfoJson.getString("shopBenfit");
				}
				if(extraUserInfoJson.has("shopRelation")){
					shopRelation = extraUserInfoJson.getString("shopRelation");
				}
				if (extraUserInfoJson.has("createDate")) {
					createDate = extraUserInfoJson.getString("createDate");
				}
			} catch (JSONException e) {
				WxLog.w(TAG, e);
			}
		}
	}

	public void setUserId(String lid) {
		this.lid = lid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setIconUrl(String path) {
		avatarPath = path ;
	}

	public void setNameSpell(String nameSpell) {
		this.nameSpell = nameSpell;
	}

	public String getNameSpell(){
		return this.nameSpell;
	}

	public void setShortName(String shortName) {
		shortname = shortName;
	}

	public void setSelfDesc(String selfDesc) {
		signatures = selfDesc;
	}

	public void setHadHead(int hadHead) {
		this.hadHead = hadHead;
	}

	public void setmGender(int mGender) {
		this.gender = mGender;
	}

	public void setUserProfileName(String mWxProfileName) {
		this.userProfileName = mWxProfileName;
	}

	public void setmWangxingFlag(int mWangxingFlag) {
		this.wangxingFlag = mWangxingFlag;
	}

	public void setOnline(int onlineStatus){
		this.onlineStatus = onlineStatus;
	}

	public void setShowNameFirstCharacter(char nameFirstCharacter){
		showNameFirstChar = nameFirstCharacter;
	}

	/**
	 * An empty or null name is replaced by the short user id. For example, passing "" for a
	 * contact whose short id is "tom123" sets userProfileName to "tom123".
	 */
	public void setNameFromProfile(String wxProfileName) {
		String IMprofileName;
		if(!TextUtils.isEmpty(wxProfileName))
		{
			IMprofileName = wxProfileName;
		}
		else
		{
			IMprofileName = AccountUtils.getShortUserID(lid);
		}
		userProfileName = IMprofileName;
	}

	@Override
	public String getUserProfileName() {
		return userProfileName;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	@Override
	public String getMd5Phone() {
		return md5Phone;
	}

	public void setMd5Phone(String md5Phone) {
		this.md5Phone = md5Phone;
	}

	@Override
	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public int getWwUser() {
		return wwUser;
	}

	public void setWwUser(int wwUser) {
		this.wwUser = wwUser;
	}

	/**
	 * Picks the display name. Self: userName, even if null. No shop: userName, or the short id
	 * when userName is empty, plus "(localName)" when set; e.g. "Tom" and "T" give "Tom(T)". With
	 * a shop: a type-1 contact whose userName is non-empty and differs from the short id gets
	 * userName plus the optional "(localName)". Otherwise the shop name is used, with ":" and the
	 * part of lid after its first colon when lid has one; e.g. lid "abc:kefu1" and shop "S" give
	 * "S:kefu1".
	 */
	public String internalGetShowName(){
		String showName = "";
		if(wwUser == WW_SELF){
			showName = userName;
		}else{
			if (TextUtils.isEmpty(shopName)) {
				if (TextUtils.isEmpty(userName)) {
					showName = AccountUtils.getShortUserID(lid);
				} else {
					showName = userName;
				}
				if (!TextUtils.isEmpty(localName)) {
					showName += "(" + localName + ")";
				}
			} else {
				if (type == 1 && !TextUtils.isEmpty(userName)
						&& !userName.equals(AccountUtils.getShortUserID(lid))) {
					if (!TextUtils.isEmpty(localName)) {
						showName = userName + "(" + localName + ")";
					} else {
						showName = userName;
					}
				} else {
					if (hasColonInUserId()) {
						showName = shopName + ":"
								+ stripUserIdPrefix(lid);
					} else {
						showName = shopName;
					}
				}
			}
		}
		return showName;
	}
	
	private boolean hasColonInUserId() {
		return (!TextUtils.isEmpty(lid) && lid.indexOf(":") != -1) ? true : false;
	}
	
	/**
	 * Cuts at the first colon only, so "a:b:c" gives "b:c". Null, empty or colon-free ids are
	 * returned unchanged.
	 */
	private String stripUserIdPrefix(String userId) {
		if (!TextUtils.isEmpty(userId)) {
			int index = userId.indexOf(":");
			if (index != -1) {
				userId = userId.substring(index + 1);
			}
		}
		return userId;
	}

	@Override
	public void setIdTag(int idTag){
		this.idTag = idTag;
	}

	public boolean getShouldUpdateIndex(){
		return shouldUpdateIndex;
	}

	/**
	 * Returns the value just stored, so callers can set and test in one expression.
	 */
	public boolean setShouldUpdateIndex(boolean shouldUpdateIndex){
		this.shouldUpdateIndex = shouldUpdateIndex;
		return shouldUpdateIndex;
	}

	@Override
	public long getLastUpdateProfile() {
		return lastUpdateProfile;
	}

	@Override
	public void setLastUpdateProfile(long lastUpdateProfile) {
		this.lastUpdateProfile = lastUpdateProfile;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	public String getShortname() {
		return shortname;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setType(int type){
		this.type = type;
	}

	public void setReason(String reason){
		recommendReason = reason;
	}

	public void setDistance(int distance){
		this.distance = distance;
	}

	/**
	 * True for odd types other than 1 and 5. For example, 3 gives true, 1 gives false, 5 gives
	 * false (blocked), and 2 gives false.
	 */
	public boolean isRecommend() {
		return (type & 1) == 1 && !isBlocked() && type != 1;
	}

	@Override
	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	@Override
	public String getShopUrl() {
		return shopUrl;
	}

	public void setShopUrl(String s) {
		this.shopUrl = s;
	}

	public int getWangxingFlag() {
		return wangxingFlag;
	}

	public void setWangxingFlag(int wangxingFlag) {
		this.wangxingFlag = wangxingFlag;
	}

	@Override
	public void setTribeNick(String tribeNick){
		this.tribeNick = tribeNick;
	}

	public void setTribeNickSpell(String tribeNickSpell){
		this.tribeNickSpell = tribeNickSpell;
	}

	@Override
	public void generalTribeNickSpell(){
		final String showName = tribeNick;
		if(!TextUtils.isEmpty(showName)){
			PinYinUtil.PinYinResult spellResult = PinYinUtil.generateSpell(showName);
			if(spellResult != null){
				ArrayList<String> spellList = spellResult.nameSpellsList;
				ArrayList<String> shortappend = spellResult.shortNamesList;

				if(spellList != null){
					String[] last = new String[spellList.size()];
					shortappend.toArray(new String[shortappend.size()]);	
					spellList.toArray(last);
					tribeNickSpell = TextUtils.join("\r", last);
					shortTribeNickSpell = TextUtils.join("\r", shortappend);
				}
			}
		}
	}

	public String getShortUserid() {
		return AccountUtils.getShortUserID(lid);
	}

	@Override
	public String getTribeNick() {
		return tribeNick;
	}

	@Override
	public String getTribeNickSpell() {
		return tribeNickSpell;
	}

	public String getShortTribeNickSpell() {
		return shortTribeNickSpell;
	}

	public void setShortTribeNickSpell(String shortTribeNickSpell) {
		this.shortTribeNickSpell = shortTribeNickSpell;
	}

	/**
	 * Spells a space-joined string of show name, short id, tribe nick and local name. For example,
	 * show name "Tom(T)", id "tom123", no tribe nick and local name "T" give "Tom(T) tom123 T".
	 * The local name appears twice here because the show name already contains it. The short id is
	 * always appended, so the emptiness check below cannot fail for a non-null id.
	 */
	public void generateSpell(){
		String value = getShowName();
		value += " " + AccountUtils.getShortUserID(lid);
		if(!TextUtils.isEmpty(getTribeNick())){
			value += " " + getTribeNick();
		}
		if(!TextUtils.isEmpty(localName)){
			value += " " + localName;
		}

		if (!TextUtils.isEmpty(value)) {
			PinYinUtil.PinYinResult spellResult = PinYinUtil.generateSpell(value);
			List<String> shortNames = spellResult.shortNamesList;
			List<String> pinyins = spellResult.nameSpellsList;

			this.pinyins = pinyins.toArray(new String[pinyins.size()]);
			// An OutOfMemoryError while joining is reported as a TBS event carrying the list size
			// and content. nameSpell then keeps its previous value, while this.pinyins already
			// holds the new array.
			try {
				nameSpell = android.text.TextUtils.join("\r", this.pinyins);
			} catch (OutOfMemoryError e) {
				if (pinyins != null) {
					TBS.Ext.commitEvent(24211, pinyins.size(), pinyins.toString());
				}
			}
			shortPinyins = shortNames.toArray(new String[shortNames.size()]);
			try {
				shortname = android.text.TextUtils
				        .join("\r", this.shortPinyins);
			} catch (OutOfMemoryError e) {
				if (shortNames != null) {
					TBS.Ext.commitEvent(24211, shortNames.size(), shortNames.toString());
				}
				WxLog.w(TAG, e);
			}

			// firstChar and firstCharEnglish come from the first short spelling and are left
			// unchanged when that entry is missing or empty.
			if ((shortPinyins.length > 0) && (!TextUtils.isEmpty(shortPinyins[0]))) {
				char tempPinyin = (Character) shortPinyins[0].charAt(0);
				firstCharEnglish = IMUtil.isEnglishOnly(tempPinyin);
				firstChar = String.valueOf(tempPinyin);
			}
			// Tests the first character of the combined string, which is the first character of
			// the show name unless the show name is empty.
			if(!TextUtils.isEmpty(value) && value.length()>0){
				firstCharChinese = chinesePattern.matcher(String.valueOf(value.charAt(0))).matches();
			}
		}
	}

	@Override
	public Object clone() {
		Object o = null;
		try {
			o = (WxContact) super.clone();
		} catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return o;
	}

	@Override
	public int getGender() {
		return gender;
	}

	@Override
	public int getDistance() {
		return distance;
	}

	@Override
	public String getUserId() {
		return AccountUtils.getShortUserID(lid);
	}

	/**
	 * Example: lid "abcdefghuser" gives "abcdefgh". An id shorter than 8 characters gets the
	 * default prefix from AccountUtils.
	 */
	@Override
	public String getAppKey() {
		if (lid.length() >= 8) {
			return lid.substring(0, 8);
		} else {
			return AccountUtils.getHupanPrefix();
		}
	}

	@Override
	public String getAvatarPath() {
		return avatarPath;
	}

	@Override
	public String[] getPinyins() {
		return pinyins;
	}

	@Override
	public int getOnlineStatus() {
		return onlineStatus;
	}

	@Override
	public String getTribeShowName(long tribeId) {
		return tribeNick;
	}

	@Override
	public String getPinyinOfTribeShowName(long tribeId) {
		return tribeNickSpell;
	}

	@Override
	public String getSignatures() {
		return signatures;
	}

	@Override
	public boolean isProfileExists() {
		return hadHead == 1 ? true : false;
	}

	@Override
	public boolean isNeedRequestServer() {
		return hadHead == 0 ? true : false;
	}

	@Override
	public int getIdTribeTag(long tribeId) {
		return idTag;
	}

	@Override
	public long getGroupId() {
		return groupId;
	}

	@Override
	public String getRecommendReason() {
		return recommendReason;
	}

	@Override
	public String getShowName(){
		return internalGetShowName();
	}

	@Override
	public String[] getShortPinyins() {
		return shortPinyins;
	}

	@Override
	public boolean isBlocked() {
		return type == 5;
	}

	@Override
	public String getLid() {
		return lid;
	}

	@Override
	public int getIdTag() {
		return idTag;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(lid);
		dest.writeString(avatarPath);
		dest.writeString(signatures);
		dest.writeInt(type);
		dest.writeString(userName);

		dest.writeString(localName);
		dest.writeString(md5Phone);
	}

	/**
	 * Rebuilds contacts through the Parcel constructor. newArray returns an array filled with
	 * nulls.
	 */
	public static final Parcelable.Creator<WxContact> CREATOR = new Parcelable.Creator<WxContact>()
	{

		@Override
		public WxContact createFromParcel(Parcel source)
		{
			return new WxContact(source);
		}

		@Override
		public WxContact[] newArray(int size)
		{
			return new WxContact[size];
		}
	};

	@Override
	public int getUserIdentity(){
		return userIdentity;
	}

	public void setUserIdentity(int userIdentity){
		this.userIdentity = userIdentity;
	}

	@Override
	public String getIsAliEmployee(){
		return isAliEmployee;
	}

	public void setIsAliEmployee(String isAliEmployee){
		this.isAliEmployee = isAliEmployee;
	}

	/**
	 * Returns null for a null or empty list; otherwise a JSON array with one object per extension,
	 * e.g. [{"action":"a","index":1,"type":2}]. putOpt skips null values. An entry whose put fails
	 * is logged and left out of the array.
	 */
	public String getContactExtJsonStr() {
		String contactExtStr = null;
		if (contactExt != null && contactExt.size() > 0) {
			JSONArray array = new JSONArray();
			for (IContactExt ext : contactExt) {

				JSONObject contactExtJSON = new JSONObject();
				try {
					contactExtJSON.putOpt(EXT_ACTION, ext.getAction());
					contactExtJSON.putOpt(EXT_DISPLAY_CONTENT,
							ext.getDisplayContent());
					contactExtJSON.putOpt(EXT_DISPLAY_NAME,
							ext.getDisplayName());
					contactExtJSON.putOpt(EXT_INDEX, ext.getIndex());
					contactExtJSON.putOpt(EXT_TYPE, ext.getType());
					array.put(contactExtJSON);
				} catch (JSONException e) {
					WxLog.w(TAG, e);
				}

			}
			contactExtStr = array.toString();

		}
		return contactExtStr;

	}
	
	/**
	 * Rebuilds ContactExt objects from the "ext" JSON. Missing keys become "" or 0 through
	 * optString and optInt. An empty array, an empty string or a parse error returns null rather
	 * than an empty list.
	 */
	public List<IContactExt> getContactExt(String ext){
		if(!TextUtils.isEmpty(ext)){
			try {
				JSONArray array = new JSONArray(ext);
				if(array.length() > 0){
					List<IContactExt> contactExts = new ArrayList<IContactExt>(); 
					int length = array.length();
					for(int i = 0; i < length; i++){
						ContactExt contactExt = new ContactExt();
						JSONObject json = array.getJSONObject(i);
						contactExt.setAction(json.optString(EXT_ACTION));
						contactExt.setDisplayContent(json.optString(EXT_DISPLAY_CONTENT));
						contactExt.setDisplayName(json.optString(EXT_DISPLAY_NAME));
						contactExt.setIndex(json.optInt(EXT_INDEX));
						contactExt.setType(json.optInt(EXT_TYPE));
						contactExts.add(contactExt);
					}
					return contactExts;
				}
			} catch (JSONException e) {
				WxLog.w(TAG, e);
			} catch (ArrayIndexOutOfBoundsException e){
				// An ArrayIndexOutOfBoundsException while parsing is reported as a TBS event with
				// the raw string, then logged, and null is returned.
				TBS.Ext.commitEvent("WxContact", 24223, ext);
				WxLog.w(TAG, e);
			}
		}
		return null;
	}

	@Override
	public List<IContactExt> getContactExt() {
		return contactExt;
	}
	
	@Override
	public String getProfileCardBackground() {
		return profileCardBackground;
	}

	@Override
	public boolean isCnhhupanFriend() {
		// Needs both friend type 1 and an id that AccountUtils recognizes. Either alone is not
		// enough.
		return type == 1
				&& AccountUtils.isCnhHupanUserId(lid);
	}

	@Override
	public String getPubAccountName() {
		return pubAccountName;
	}

	public void setPubAccountName(String pubAccountName) {
		this.pubAccountName = pubAccountName;
	}

	@Override
	public String getPubAccountContent() {
		return pubAccountContent;
	}

	public void setPubAccountContent(String pubAccountContent) {
		this.pubAccountContent = pubAccountContent;
	}

	@Override
	public long getBuyerRank() {
		return buyerRank;
	}

	public void setBuyerRank(long buyerRank) {
		this.buyerRank = buyerRank;
	}

	@Override
	public String getBuyerImg() {
		return buyerImg;
	}

	public void setBuyerImage(String buyerImg) {
		this.buyerImg = buyerImg;
	}

	@Override
	public long getSellerRank() {
		return sellerRank;
	}

	public void setSellerRank(long sellerRank) {
		this.sellerRank = sellerRank;
	}

	@Override
	public String getSellerRankImage() {
		return sellerRankImage;
	}

	public void setSellerRankImage(String sellerRankImage) {
		this.sellerRankImage = sellerRankImage;
	}

	@Override
	public String getSellerPraiseRate() {
		return sellerPraiseRate;
	}

	public void setSellerPraiseRate(String sellerPraiseRate) {
		this.sellerPraiseRate = sellerPraiseRate;
	}

	@Override
	public String getDescriptionScore() {
		return descriptionScore;
	}

	public void setDescriptionScore(String descriptionScore) {
		this.descriptionScore = descriptionScore;
	}

	@Override
	public int getDescriptionFlag() {
		return descriptionFlag;
	}

	public void setDescriptionFlag(int descriptionFlag) {
		this.descriptionFlag = descriptionFlag;
	}

	@Override
	public String getDescriptionRate() {
		return descriptionRate;
	}

	public void setDescriptionRate(String descriptionRate) {
		this.descriptionRate = descriptionRate;
	}

	@Override
	public String getServiceScore() {
		return serviceScore;
	}

	public void setServiceScore(String serviceScore) {
		this.serviceScore = serviceScore;
	}

	@Override
	public int getServiceFlag() {
		return serviceFlag;
	}

	public void setServiceFlag(int serviceFlag) {
		this.serviceFlag = serviceFlag;
	}

	@Override
	public String getServiceRate() {
		return serviceRate;
	}

	public void setServiceRate(String serviceRate) {
		this.serviceRate = serviceRate;
	}

	@Override
	public String getDeliveryScore() {
		return deliveryScore;
	}

	public void setDeliveryScore(String deliveryScore) {
		this.deliveryScore = deliveryScore;
	}

	@Override
	public int getDeliveryFlag() {
		return deliveryFlag;
	}

	public void setDeliveryFlag(int deliveryFlag) {
		this.deliveryFlag = deliveryFlag;
	}

	@Override
	public String getDeliveryRate() {
		return deliveryRate;
	}

	public void setDeliveryRate(String deliveryRate) {
		this.deliveryRate = deliveryRate;
	}

	@Override
	public int getVipLevel() {
		return vipLevel;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	@Override
	public int getPubAccountFollowFlag() {
		return pubAccountFollowFlag;
	}

	public void setPubAccountFollowFlag(int pubAccountFollowFlag) {
		this.pubAccountFollowFlag = pubAccountFollowFlag;
	}

	@Override
	public long getPubAccountId() {
		return pubAccountId;
	}

	public void setPubAccountId(long pubAccountId) {
		this.pubAccountId = pubAccountId;
	}

	/*
	 * 采用getUserIdentity的填充值，转化为用户类型
	 */
	@Override
	public boolean isSeller() {
		// Identities 2, 21, 22 and 23 count as sellers. Any other value, including the 0 that a
		// never-set identity keeps, does not.
		return userIdentity == 22 || userIdentity == 2 || userIdentity == 21
		        || userIdentity == 23;
	}

	@Override
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	@Override
	public String getShopBenfit() {
		return shopBenfit;
	}
	@Override
	public String getShopRelation() {
		return shopRelation;
	}

	@Override
	public String getFirstChar() {
		return firstChar;
	}
	@Override
	public boolean isFirstCharEnglish() {
		return firstCharEnglish;
	} 
	@Override
	public String getId() {
		return lid;
	}
	@Override
	public boolean isFirstCharChinese() {
		return firstCharChinese;
	}

	@Override
	public String getIcon() {
		return avatarPath;
	}
	
	public void setMsgRecFlag(int msgRecFlag) {
    	// Stored in the "receiveFlag" column and read back by setUserinfo(Cursor). It is not sent
    	// through a parcel.
    	this.msgRecFlag = msgRecFlag;
    }

	@Override
	public int getMsgRecFlag() {
		return msgRecFlag;
	}
}
