/*
 * Message subclass for a contact or shop card (subType 52 in MessageFactory). It keeps the card's
 * user id, display name, avatar URL, signature, shop id and card type in its own fields. When it
 * is saved, it replaces the base content column with those fields packed by
 * ProfileCardMessagePacker.
 */
package com.alibaba.mobileim.gingko.model.message;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.channel.message.profilecard.IProfileCardPackerMessage;
import com.alibaba.mobileim.channel.message.profilecard.ProfileCardMessagePacker;

import java.util.HashMap;
import java.util.List;

public class ProfileCardMessage extends Message implements IProfileCardPackerMessage, IProfileCardMessage {
	private static final long serialVersionUID = -5957992891051877995L;
	private String mUserId;
	private String mShowName;
	private String mAvatarUrl;
	private String mSignature;
	private String mShopId;
	private int mProfileType;

	@Override
	public List<HashMap<String, String>> getAtMemberList() {
		// Cards carry no mention list, so this returns null.
		return null;
	}
	
	public ProfileCardMessage(){
		
	}
	
	public ProfileCardMessage(Cursor cusor){
		super(cusor);
	}
	
	@Override
	public String getProfileCardUserId() {
		return mUserId;
	}

	@Override
	public String getProfileCardShowName() {
		return mShowName;
	}

	@Override
	public String getProfileCardAvatarUrl() {
		return mAvatarUrl;
	}

	@Override
	public String getProfileCardSignature() {
		return mSignature;
	}

	@Override
	public int getProfileType() {
		return mProfileType;
	}

	@Override
	public void setProfileCardUserId(String id) {
		mUserId = id;
	}

	@Override
	public void setProfileCardAvatarUrl(String avatarUrl) {
		mAvatarUrl = avatarUrl;
	}

	@Override
	public void setProfileCardSignature(String signature) {
		mSignature = signature;
	}

	@Override
	public void setProfileCardShowName(String showName) {
		mShowName = showName;
	}

	@Override
	public void setProfileType(int type) {
		this.mProfileType = type;
	}

	@Override
	public String getShopId() {
		return mShopId;
	}

	@Override
	public void setShopId(String shopId) {
		this.mShopId = shopId;
	}
	
	/**
	 * Values for mProfileType, as passed to the six-argument
	 * MessageFactory.createProfileCardMessage.
	 */
	public static class PROFILE_CARD_TYPE {
		/**
		 * 普通联系人名片
		 */
		public static final int PROFILE_USER = 0;
		/**
		 * 店铺名片
		 */
		public static final int PROFILE_SHOP = 1;
	}

	@Override
	public ContentValues getContentValues() {
		// Starts from the base class's values so the other columns are kept, then overwrites
		// content; the packer reads this object, so the card fields must be set before this is
		// called.
		ContentValues values = super.getContentValues();
		values.put("content", new ProfileCardMessagePacker(this).packData());
		return values;
	}
}
