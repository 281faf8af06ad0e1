/*
 * Represents a phone-address-book contact that can be stored in and restored from a table with
 * phoneContacts-prefixed columns. getContentValues writes the row, setPhoneUserinfo reads it back,
 * and generatePhoneSpell builds the pinyin spellings from the contact name. Spellings are kept
 * both as a "\r"-joined string for storage and as split arrays for the getters, and the first
 * short spelling sets the first-character key.
 */
package com.alibaba.mobileim.gingko.model.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.PinYinUtil;

import java.util.List;

public class WxPhoneContact implements IContact {
	private String userId;
	private String contactName;
	private String md5Phone;
	private String shortPhoneName;
	private String[] shortPhoneNames;
	private String phoneNameSpell;
	private String[] phoneNameSpells;
	private String avatar;
	private int type;
	private String phoneNum;
	private String firstChar="";
	private boolean isFirstCharEnglish;
	/**
	 * A null userId is stored as "" in contactId; every other field is written as it stands, null
	 * included.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("contactId", userId==null?"":userId);
		values.put("phoneContactsName", contactName);
		values.put("phoneContactsMd5", md5Phone);
		values.put("phoneContactsShortName", shortPhoneName);
		values.put("phoneContactsFullName", phoneNameSpell);
		values.put("phoneContactsAvatar", avatar);
		values.put("phoneContactsType", type);
		values.put("phoneContactsNumber", phoneNum);
		return values;
	}

	/**
	 * The cursor must sit on a row; a null cursor leaves the object unchanged.
	 */
	public void setPhoneUserinfo(Cursor cursor){
		if(cursor !=null){
			userId = cursor.getString(cursor.getColumnIndex("contactId"));
			contactName = cursor.getString(cursor.getColumnIndex("phoneContactsName"));
			md5Phone = cursor.getString(cursor.getColumnIndex("phoneContactsMd5"));
			shortPhoneName = cursor.getString(cursor.getColumnIndex("phoneContactsShortName"));
			if(shortPhoneName!=null){
				// Reverses the "\r" join in generatePhoneSpell, for example "ls\rlz" gives ["ls",
				// "lz"] and firstChar "l".
				shortPhoneNames = shortPhoneName.split("\r");
				if(shortPhoneNames.length>0 && !TextUtils.isEmpty(shortPhoneNames[0])){
					char firstChar = shortPhoneNames[0].charAt(0);
					this.firstChar = String.valueOf(firstChar);
					isFirstCharEnglish = IMUtil.isEnglishOnly(firstChar);
				}
			}
			phoneNameSpell = cursor.getString(cursor.getColumnIndex("phoneContactsFullName"));
			if(phoneNameSpell != null){
				phoneNameSpells = phoneNameSpell.split("\r");
			}
			avatar = cursor.getString(cursor.getColumnIndex("phoneContactsAvatar"));
			type = cursor.getInt(cursor.getColumnIndex("phoneContactsType"));
			phoneNum = cursor.getString(cursor.getColumnIndex("phoneContactsNumber"));
		}
	}
	
	/**
	 * Does nothing for a null or empty contact name, leaving any earlier spellings and
	 * first-character values in place.
	 */
	public void generatePhoneSpell(){
		String phonename = contactName;
		if(!TextUtils.isEmpty(phonename)){
			PinYinUtil.PinYinResult result = PinYinUtil.generateSpell(phonename);
			 List<String> shortNameslist = result.shortNamesList;
			 List<String> spelllist = result.nameSpellsList;
			 phoneNameSpells = new  String[spelllist.size()];
			 spelllist.toArray(phoneNameSpells);
			 // Joined with "\r" so getContentValues can store the spellings in one column and
			 // setPhoneUserinfo can split them back.
			 phoneNameSpell = TextUtils.join("\r", phoneNameSpells);
			 shortPhoneNames = new  String[shortNameslist.size()];
			 shortNameslist.toArray(shortPhoneNames);
			 shortPhoneName = TextUtils.join("\r", shortPhoneNames);
			 // The first short spelling's first character sets firstChar and isFirstCharEnglish,
			 // as in setPhoneUserinfo.
			 if(shortPhoneNames.length>0 && !TextUtils.isEmpty(shortPhoneNames[0])){
				 char firstChar = shortPhoneNames[0].charAt(0);
				 isFirstCharEnglish = IMUtil.isEnglishOnly(firstChar);
				 this.firstChar = String.valueOf(firstChar);
			 }
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	@Override
	public String getLid() {
		return userId;
	}

	@Override
	public String getShowName() {
		return contactName;
	}

	public void setContactName(String contactName){
		this.contactName = contactName;

	}

	@Override
	public String getSignatures() {
		return null;
	}

	@Override
	public String getUserId() {
		return null;
	}

	@Override
	public String getAppKey() {
		return null;
	}

	@Override
	public String getAvatarPath() {
		return avatar;
	}

	public void setAvatarPath(String avatar){
		this.avatar= avatar;
	}

	@Override
	public int getGender() {
		return 0;
	}

	@Override
	public int getType() {
		return type;
	}

	public void setType(int type){
		this.type = type;
	}

	@Override
	public String[] getShortPinyins() {
		return shortPhoneNames;
	}

	@Override
	public String[] getPinyins() {
		return phoneNameSpells;
	}

	@Override
	public long getGroupId() {
		return 0;
	}

	@Override
	public String getMd5Phone() {
		return md5Phone;
	}

	@Override
	public int getMsgRecFlag() {
		return 0;
	}
	public void setMd5Phone(String md5Phone) {
		this.md5Phone = md5Phone;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPhoneNum(){
		return phoneNum;
	}

	public void setUserId(String userId){
		this.userId = userId;
	}

	@Override
	public String getFirstChar() {
		return firstChar;
	}

	@Override
	public boolean isFirstCharEnglish() {
		return isFirstCharEnglish;
	}
}
