/*
 * Represents a public account as a contact record: id, nick, logo, description, follow state,
 * account type and follow time, plus the pinyin spellings used for sorting and search.
 * getContentValues and setUserinfo move these fields to and from a contact table whose columns are
 * shared with other contact kinds, so several values sit in columns named for other data (groupId,
 * wxflag, md5Phone, lastUpdateProfile). Spellings come either from the database or from
 * generateSpell, and are kept twice: as a "\r"-joined string for storage and as a split array for
 * the getters. Parcel support carries only the core profile fields, not the spellings or
 * first-character flags.
 */
package com.alibaba.mobileim.gingko.model.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.contact.IContactExt;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.presenter.contact.IPubContact;
import com.alibaba.mobileim.lib.model.contact.Clerk;
import com.alibaba.mobileim.utility.PinYinUtil;
import com.alibaba.mobileim.utility.Util;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Most interface methods below return a fixed null, 0 or false; only the id, nick, signature,
 * avatar, type, spellings and first-character flags carry data from this object.
 */
public class PubContact extends AbstractContact implements Parcelable,ISearchable<String>,IPubContact {
    private String userId;
    private long snsId;
    private String logoUrl;
    private String nick;
    private String description;
    /**
     * Stays "" until setUserinfo or generateSpell finds a non-empty first short spelling.
     */
    private String firstChar = "";
    private boolean isFirstCharEnglish;
    private boolean isFirstCharChinese;
    /**
     * Split form of shortname, one short spelling per element; null until setUserinfo reads a
     * non-null column or generateSpell runs.
     */
    private transient String[] shortNames;
    private String shortname;
    /**
     * Split form of nameSpell, filled at the same points as shortNames.
     */
    private transient String[] nameSpells;
    private String nameSpell;
    /**
     * Starts as "" so getWangwang falls back to deriving the short account from userId.
     */
    private String wangwang = "";
    private boolean followed;
    private long accountType;
    private long followedTime;
    private int type;
    private int fansCount;
    private boolean searchMode;
    /**
     * Sets only the id; names, spellings and account data keep their defaults until set, read from
     * a cursor or generated.
     */
    public PubContact(String userId){
        this.userId = userId;
    }

    public void setShortname(String shortname){
        this.shortname = shortname;
    }

    public String getShortname(){
        return this.shortname;
    }

    @Override
    public String getLid() {
        return userId;
    }

    @Override
    public Clerk getClerk() {
        return null;
    }

    @Override
    public String getId() {
        return userId;
    }

    @Override
    public int getTbVipLevel() {
        return 0;
    }

    @Override
    public String getShowName() {
        return nick;
    }

    @Override
    public String getSignatures() {
        return description;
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
    public boolean isFirstCharChinese() {
        return isFirstCharChinese;
    }

    @Override
    public String getAvatarPath() {
        return logoUrl;
    }
    @Override
    public String getIcon() {
        return logoUrl;
    }

    @Override
    public int getGender() {
        return 0;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String[] getShortPinyins() {
        return shortNames;
    }

    @Override
    public String[] getPinyins() {
        return nameSpells;
    }

    @Override
    public long getGroupId() {
        return 0;
    }
    
	public long getSnsID(){
		return snsId;
	}
	
	@Override
    public boolean isBlocked() {
        return false;
    }

    public boolean isFollowed() {
        return followed;
    }
    public long getAccoutType() {
        return accountType;
    }
    public void setSnsId(long snsId){
    	this.snsId = snsId;
    }
    public void setAvatarPath(String logoUrl){
        this.logoUrl = logoUrl;
    }

    public void setNick(String nick){
        this.nick = nick;
    }
    public void setSignatures(String description){
        this.description = description;
    }
    /**
     * Also rewrites userId from the short account through AccountUtils.addCnPublicPrefix, so the
     * id returned by getId and getLid follows the most recent call here.
     */
    public void setWangwang(String wangwang){
    	this.wangwang = wangwang;
    	userId = AccountUtils.addCnPublicPrefix(wangwang);
    }
    public void setFollowed(boolean isFollowed){
        this.followed = isFollowed;
    }
    public void setAccountType(long type){
        accountType = type;
    }
    /**
     * Builds the row that setUserinfo reads back, using the same column names on both sides.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("nickName", nick);
        values.put("headPath", logoUrl);
        values.put("selfDesc", description);
        values.put("lastUpdateProfile", followedTime);
        // A null spelling is left out rather than stored as null, so an update leaves any spelling
        // already in that column as it is.
        if(nameSpell != null){
        	values.put("fullName", nameSpell);
        }
        if(shortname!=null){
        	values.put("shortName", shortname);
        }
        if (values != null) {
            // snsId goes into the groupId column and the follow state into wxflag as 1 or 0;
            // setUserinfo reverses both.
            values.put("groupId", snsId);
            if (followed) {
                values.put("wxflag", 1);
            } else {
                values.put("wxflag", 0);
            }
            // Stored as a decimal string, for example 12 becomes "12", and parsed back with
            // Long.parseLong when the row is read.
            values.put("md5Phone", accountType + "");
            // The row type is always 4 here, whatever value the type field holds.
            values.put("type", 4);
        }
        return values;
    }

    /**
     * The cursor must already sit on a row; a null cursor leaves every field unchanged.
     */
    public void setUserinfo(Cursor cursor) {
        if (cursor != null) {
        	userId = cursor.getString(cursor.getColumnIndex("userId"));
            nick = cursor.getString(cursor.getColumnIndex("nickName"));
            logoUrl = cursor.getString(cursor.getColumnIndex("headPath"));
            shortname = cursor.getString(cursor.getColumnIndex("shortName"));
            if (shortname != null) {
                // Reverses the "\r" join done in generateSpell: for example "zs\rzc" gives ["zs",
                // "zc"], firstChar "z", and isFirstCharEnglish from Util.isEnglishOnly('z').
                shortNames = shortname.split("\r");
                if(shortNames.length>0 && !TextUtils.isEmpty(shortNames[0])){
                    char firstChar = shortNames[0].charAt(0);
                    isFirstCharEnglish = Util.isEnglishOnly(firstChar);
                    this.firstChar = String.valueOf(firstChar);
                }
            }
            String contactName = getShowName();
            // Reset first so a true value from an earlier name does not survive when the new name
            // starts with a non-Chinese character; the test uses the display name, not the
            // spelling.
            isFirstCharChinese = false;
            if(!TextUtils.isEmpty(contactName) && contactName.length()>0){
                char firstChar  = contactName.charAt(0);
                Matcher m = chinesePattern.matcher(String.valueOf(firstChar));
                if(m.matches()){
                    isFirstCharChinese = true;
                }
            }
            nameSpell = cursor.getString(cursor.getColumnIndex("fullName"));
            if (nameSpell != null) {
                nameSpells = nameSpell.split("\r");
            }
            description = cursor.getString(cursor.getColumnIndex("selfDesc"));
            // The sns id, follow flag, account type and follow time are read only for ids that
            // AccountUtils.isCnPublicUserId accepts; for any other id these fields keep their
            // previous values.
            if(AccountUtils.isCnPublicUserId(userId)){
            	snsId = cursor.getLong(cursor.getColumnIndex("groupId"));
            	if(cursor.getInt(cursor.getColumnIndex("wxflag")) == 1){
            		followed = true;
            	}else{
            		followed = false;
            	}
            	// the account type is stored in the md5Phone column
            	String md5Phone = cursor.getString(cursor.getColumnIndex("md5Phone"));
            	if( md5Phone != null){
            		// A value that does not parse leaves accountType as it was instead of failing
            		// the whole read.
            		try{
            		accountType = Long.parseLong(md5Phone);
            		}catch(NumberFormatException e){
            		}
            	}
            	followedTime = cursor.getLong(cursor.getColumnIndex("lastUpdateProfile"));
            }
        }
    }
    

    /**
     * Does nothing when the nick is null or empty, so spellings and flags from an earlier read or
     * run stay in place.
     */
    public void generateSpell() {
        String name = getShowName();
        if (!TextUtils.isEmpty(name)) {
            PinYinUtil.PinYinResult result = PinYinUtil.generateSpell(name);
            List<String> shortNameslist = result.shortNamesList;
            List<String> spelllist = result.nameSpellsList;
            nameSpells = new  String[spelllist.size()];
            spelllist.toArray(nameSpells);
            // Joined with "\r" for storage in the fullName and shortName columns, matching the
            // split in setUserinfo.
            nameSpell = TextUtils.join("\r", nameSpells);
            shortNames = new  String[shortNameslist.size()];
            shortNameslist.toArray(shortNames);
            shortname = TextUtils.join("\r", shortNames);
            // The first character of the first short spelling becomes the sort key, for example
            // "zs" gives "z".
            if(shortNames.length>0 && !TextUtils.isEmpty(shortNames[0])){
                char firstChar = shortNames[0].charAt(0);
                isFirstCharEnglish = Util.isEnglishOnly(firstChar);
                this.firstChar = String.valueOf(firstChar);
            }
            isFirstCharChinese = false;
            if(!TextUtils.isEmpty(name) && name.length()>0){
                char firstChar  = name.charAt(0);
                Matcher m = chinesePattern.matcher(String.valueOf(firstChar));
                if(m.matches()){
                    isFirstCharChinese = true;
                }
            }
        }
    }
    
    // bit 8 of the account type marks a public-account helper
    public  boolean  isPublicHelper(){
    	// Tests the value-8 bit of accountType: 12 & 8 is 8, giving true, while 4 & 8 is 0, giving
    	// false.
    	return 0 != (accountType & 8L);
    }
	public String getWangwang() {
		// Falls back to AccountUtils.getShortUserID(userId) when wangwang is null or empty, as it
		// is after the constructor or setUserinfo, which never read it.
		return !TextUtils.isEmpty(wangwang)?wangwang:AccountUtils.getShortUserID(userId);
	}
	public int getFansCount() {
		return fansCount;
	}
	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}
	/**
	 * Sets the value returned by getType; getContentValues still writes a fixed type of 4.
	 */
	public void setRelationShip(int type) {
		this.type = type;
	}
    

    /**
     * Reads fields in exactly the order writeToParcel writes them; spellings, first-character
     * flags, type and search mode are not in the parcel and keep their defaults.
     */
    public  PubContact(Parcel in){
        userId = in.readString();
        snsId = in.readLong();
        logoUrl = in.readString();
        nick = in.readString();
        description = in.readString();
        wangwang = in.readString();
        fansCount = in.readInt();
        // The follow flag travels as one byte, 1 for true and 0 for false.
        followed = in.readByte()==1;
        accountType = in.readLong();
        followedTime = in.readLong();
    }
    @Override
    public int describeContents() {
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeLong(snsId);
        dest.writeString(logoUrl);
        dest.writeString(nick);
        dest.writeString(description);
        dest.writeString(wangwang);
        dest.writeInt(fansCount);
        dest.writeByte((byte) (this.followed ? 1 : 0));
        dest.writeLong(accountType);
        dest.writeLong(followedTime);
	}
	
	public static final Parcelable.Creator<PubContact> CREATOR = new Parcelable.Creator<PubContact>() {
		@Override
		public PubContact createFromParcel(Parcel source) {
			return new PubContact(source);
		}

		@Override
		public PubContact[] newArray(int size) {
			return new PubContact[size];
		}
	};
	
	public long getFollowedTime() {
		return followedTime;
	}
	public void setFollowedTime(long followedTime) {
		this.followedTime = followedTime;
	}

	@Override
	public String getMd5Phone() {
		return null;
	}

	@Override
	public int getMsgRecFlag() {
		return 0;
	}

    @Override
    public String getFirstChar() {
        return firstChar;
    }

	public boolean isSearchMode() {
		return searchMode;
	}

	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

    @Override
    public boolean isFirstCharEnglish() {
        return isFirstCharEnglish;
    }

	@Override
	public int getIdTag() {
		return 0;
	}

	@Override
	public boolean isProfileExists() {
		return false;
	}

	@Override
	public long getLastUpdateProfile() {
		return 0;
	}

	@Override
	public String getUserName() {
		return null;
	}

	@Override
	public String getUserProfileName() {
		return null;
	}

	@Override
	public void setLastUpdateProfile(long lastUpdate) {
	}

	@Override
	public String getTribeNickSpell() {
		return null;
	}

	@Override
	public String getIsAliEmployee() {
		return null;
	}

	@Override
	public void setTribeNick(String tribeNick) {
	}

	@Override
	public void generalTribeNickSpell() {
	}

	@Override
	public String getTribeNick() {
		return null;
	}

	@Override
	public String getPinyinOfTribeShowName(long tribeId) {
		return null;
	}

	@Override
	public int getOnlineStatus() {
		return 0;
	}

	@Override
	public boolean isSeller() {
		return false;
	}

	@Override
	public boolean isNeedRequestServer() {
		return false;
	}

	@Override
	public String getRecommendReason() {
		return null;
	}

	@Override
	public String getRegion() {
		return null;
	}

	@Override
	public String getShopRelation() {
		return null;
	}

	@Override
	public int getIdTribeTag(long tribeId) {
		return 0;
	}

	@Override
	public void setIdTag(int idTag) {
	}

	@Override
	public int getDistance() {
		return 0;
	}

	@Override
	public String getTribeShowName(long tribeId) {
		return null;
	}

	@Override
	public String getLocalName() {
		return null;
	}

	@Override
	public int getUserIdentity() {
		return 0;
	}

	@Override
	public List<IContactExt> getContactExt() {
		return null;
	}

	@Override
	public String getShopName() {
		return null;
	}

	@Override
	public String getShopUrl() {
		return null;
	}

	@Override
	public String getProfileCardBackground() {
		return null;
	}

	@Override
	public String getPubAccountName() {
		return null;
	}

	@Override
	public String getPubAccountContent() {
		return null;
	}

	@Override
	public long getBuyerRank() {
		return 0;
	}

	@Override
	public String getBuyerImg() {
		return null;
	}

	@Override
	public long getSellerRank() {
		return 0;
	}

	@Override
	public String getSellerRankImage() {
		return null;
	}

	@Override
	public String getSellerPraiseRate() {
		return null;
	}

	@Override
	public String getDescriptionScore() {
		return null;
	}

	@Override
	public int getDescriptionFlag() {
		return 0;
	}

	@Override
	public String getDescriptionRate() {
		return null;
	}

	@Override
	public String getServiceScore() {
		return null;
	}

	@Override
	public int getServiceFlag() {
		return 0;
	}

	@Override
	public String getServiceRate() {
		return null;
	}

	@Override
	public String getDeliveryScore() {
		return null;
	}

	@Override
	public int getDeliveryFlag() {
		return 0;
	}

	@Override
	public String getDeliveryRate() {
		return null;
	}

	@Override
	public int getVipLevel() {
		return 0;
	}

	@Override
	public int getPubAccountFollowFlag() {
		return 0;
	}

	@Override
	public long getPubAccountId() {
		return 0;
	}

	@Override
	public String getCreateDate() {
		return null;
	}

	@Override
	public String getShopBenfit() {
		return null;
	}

	@Override
	public boolean isCnhhupanFriend() {
		return false;
	}

}
