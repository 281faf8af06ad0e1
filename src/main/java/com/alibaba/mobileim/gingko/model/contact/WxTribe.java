/*
 * Models one group chat and translates it between a database row, the server's Tribe object and
 * the search interfaces. Data arrives through setTribe(Tribe) from the server or setTribe(Cursor)
 * from storage, and getContentValues writes it back. The recType column packs the receive mode
 * into its low 8 bits and the at flag above them, and the two are split apart again on reading.
 * Pinyin search keys exist both as joined strings, which are persisted, and as transient arrays,
 * which are used for search. For the notice and the check mode, the server-supplied
 * tribeProperties map takes precedence over the plain fields.
 */
package com.alibaba.mobileim.gingko.model.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.itfpack.Tribe.Tribe;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseModel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.utility.PinYinUtil;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.taobao.statistic.TBS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WxTribe extends DataBaseModel implements ISearchable<Long>, ITribe, IXTribeItem{
	
	private String nameSpell;
	/**
	 * The transient arrays are rebuilt either by splitting the stored strings on SPELL_SPLIT in
	 * setTribe(Cursor) or by generateSpell.
	 */
	private transient String[] nameSpells;
	private String shortname;
	private transient String[] shortNames;
	
	private int atFlag;
	public static final String WXTAG = "&wxasynTag=1";//追加在群头像地址后
	/**
	 * Joins several spelling variants into one stored column, and splitting on it restores the
	 * array.
	 */
	public static final String SPELL_SPLIT = "\r";
	private int cacheType;
	private String formalIconUrl;
	private int infoLastModified;
	private String masterId;
	private String tribeDesc;
	private String tribeName;
	private long tribeId;
	private String tribeIcon;
	private String tribeBulletin;
	private String role;
	private int checkMode;
	private int bulletinLastModified;
	private int tribeType;
	private boolean isFirstCharChinese;
	/**
	 * 我在群里面的昵称
	 */
	private String myTribeNick;
	
	
	@Override
	public YWTribeType getTribeType(){
		return YWTribeType.getEnumType(tribeType);
	}
	public void setTribeType(int tribeType){
		this.tribeType = tribeType;
	}
	@Override
	public int getCacheType() {
		return cacheType;
	}
	public void setCacheType(int cacheType) {
		this.cacheType = cacheType;
	}
	@Override
	public String getFormalIconUrl() {
		return formalIconUrl;
	}
	public void setFormalIconUrl(String formalIconUrl) {
		this.formalIconUrl = formalIconUrl;
	}
	private int memberCount;
	private int memberListLastModified;
	/**
	 * The value 0 means blocked (see isBlocked), so the default of -1 counts as not blocked.
	 */
	private int msgRecType = -1;//默认是-1
	private int preRecType = -1;//保存接收模式上层可能进行修改之前的值。暂时使用内存保存，不进行持久化。
	private static final String TAG = "WxTribe";
	
	
	
	
	public void setMsgRecType(int msgRecType) {
		this.msgRecType = msgRecType;
	}
	//以jsonarray格式返回,[{"tid":xx,"flag":xx}]
	public String getSaveRecSettingJson(){
		JSONArray ja = new JSONArray();
		JSONObject jo = new JSONObject();
		try {
			jo.put("tid", tribeId);
			jo.put("flag", preRecType);
			ja.put(jo);
		} catch (JSONException e) {
			WxLog.w(TAG,"getSaveRecSettingJson" ,e);
		}
		return ja.toString();
	}
	public ContentValues getContentValues(){
		ContentValues values = new ContentValues();
		values.put("tribeDesc", tribeDesc);
		values.put("tribeIcon", tribeIcon);
		values.put("tribeid", tribeId);
		values.put("tribeName", tribeName);
		//低8位为接收模式，其上为at标记
		values.put("recType", msgRecType|(atFlag<<8));
		// The tribeType column holds cacheType, not the tribeType field.
		values.put("tribeType", cacheType);
		if(!TextUtils.isEmpty(masterId)){
			values.put("master", masterId);
		}else{
			// A missing master is not an error here; for cacheType 0 a fresh exception is created
			// only so the debug log records the calling stack, and nothing is thrown.
			if(cacheType == 0) {
				RuntimeException ex = new RuntimeException();
				WxLog.d(TAG, "masterId null tid :" + tribeId, ex);
			}
		}
		values.put("info_last_modified", infoLastModified);
		values.put("bulletin_last_modified", bulletinLastModified);
		values.put("member_last_modified", memberListLastModified);
		values.put("tribeRole", role);
		if(nameSpell != null){
			values.put("fullname", nameSpell);
		}
		if(shortname != null){
			values.put("shortname", shortname);
		}
		return values;
	}
	/**
	 * Reverses getContentValues. For example, a stored recType of 258 yields mode 2 and at flag 1.
	 * The spelling arrays are split from the stored strings instead of being regenerated, so a
	 * null column leaves the previous array in place.
	 */
	public void setTribe(Cursor c){
		if(c != null){
			tribeDesc = c.getString(c.getColumnIndex("tribeDesc"));
			tribeIcon = c.getString(c.getColumnIndex("tribeIcon"));
			tribeId = c.getLong(c.getColumnIndex("tribeid"));
			tribeName = c.getString(c.getColumnIndex("tribeName"));
			msgRecType = c.getInt(c.getColumnIndex("recType"))&0xff;
			atFlag = c.getInt(c.getColumnIndex("recType"))>>8;
			cacheType = c.getInt(c.getColumnIndex("tribeType"));
			masterId = c.getString(c.getColumnIndex("master"));
			infoLastModified = c.getInt(c.getColumnIndex("info_last_modified"));
			bulletinLastModified = c.getInt(c.getColumnIndex("bulletin_last_modified"));
			memberListLastModified = c.getInt(c.getColumnIndex("member_last_modified"));
			role = c.getString(c.getColumnIndex("tribeRole"));
			shortname = c.getString(c.getColumnIndex("shortname"));
			if(shortname!=null){
				shortNames = shortname.split(SPELL_SPLIT);
			}
			nameSpell = c.getString(c.getColumnIndex("fullname"));
			if(nameSpell!=null){
				nameSpells = nameSpell.split(SPELL_SPLIT);
			}
			String showName = getShowName();
			// The show name is tribeName, so a null or empty name gives false.
			isFirstCharChinese = (!TextUtils.isEmpty(showName) && showName.length() > 0 && chinesePattern.matcher(String.valueOf(showName.charAt(0))).matches())?true:false;
		}
	}
	/**
	 * Properties are replaced wholesale, and the bulletin timestamp is taken only when the
	 * incoming bulletin property is non-empty; otherwise the old value stays. generateSpell runs
	 * last so that it sees the new name and id.
	 */
	public void setTribe(Tribe tribe) {
		if(tribe != null){
			tribeId = tribe.getTid();
			tribeName = tribe.getName();
			if(!TextUtils.isEmpty(tribe.getTribeProperties().get("bulletin"))){
				bulletinLastModified =tribe.getBulletinLastModified();
			}
			// WXTAG is appended to every icon address taken from the server.
			tribeIcon = tribe.getIcon()+WXTAG;
			infoLastModified = tribe.getInfolastModified();
			msgRecType = tribe.getRecvFlag();
			atFlag = tribe.getAtFlag();
			tribeDesc = tribe.getSign();
			role = tribe.getRole();
			setTribeProperties(tribe.getTribeProperties());
			generateSpell();
		}
	}
	public void setTribeId(long tribeId) {
		this.tribeId = tribeId;
	}
	@Override
	public String getTribeName() {
		return tribeName;
	}
	public void setTribeName(String tribeName) {
		this.tribeName = tribeName;
	}
	@Override
	public String getTribeIcon() {
		return tribeIcon;
	}
	public void setTribeIcon(String tribeIcon) {
		this.tribeIcon = tribeIcon;
	}
	
	@Override
	public String getTribeDesc() {
		return tribeDesc;
	}
	public void setTribeDesc(String tribeDesc) {
		this.tribeDesc = tribeDesc;
	}
	@Override
	public String getMasterId() {
		return masterId;
	}
	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}
	
	public int getInfoLastModified() {
		return infoLastModified;
	}
	public void setInfoLastModified(int infoLastModified) {
		this.infoLastModified = infoLastModified;
	}
	@Override
	public String getTribeBulletin() {
		return tribeBulletin;
	}
	public void setTribeBulletin(String tribeBulletin) {
		this.tribeBulletin = tribeBulletin;
	}
	
	public int getBulletinLastModified() {
		return bulletinLastModified;
	}
	public void setBulletinLastModified(int bulletinLastModified) {
		this.bulletinLastModified = bulletinLastModified;
	}
	public int getPreRecType() {
		return preRecType;
	}
	public void setPreRecType(int preRecType) {
		this.preRecType = preRecType;
	}

	public int getMemberListLastModified() {
		return memberListLastModified;
	}
	public void setMemberListLastModified(int memberListLastModified) {
		this.memberListLastModified = memberListLastModified;
	}
	@Override
	public long getTribeId() {
		return tribeId;
	}
	@Override
	public String getShowName() {
		return tribeName;
	}
	@Override
	public boolean isBlocked() {
		return msgRecType == 0;
	}
	public int getMsgRecType() {
		return msgRecType;
	}
	@Override
	public IXTribeItem getTribeIntroduction(IWxCallback callback) {
		return null;
	}

	@Override
	public List<IContact> getTribeContacts(IWxCallback callback) {
		return null;
	}
	@Override
	public Long getId() {
		return tribeId;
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
	public boolean isFirstCharChinese() {
		return isFirstCharChinese;
	}
	@Override
	public String getIcon() {
		return tribeIcon;
	}
	/**
	 * Spells the name followed by a space and the group id, so every key set also contains the id.
	 * The arrays are updated first; if joining them throws OutOfMemoryError, the error is reported
	 * as a statistics event carrying the list size and contents, and the joined string keeps its
	 * previous value.
	 */
	public void generateSpell(){
		String showName = getShowName()+" "+getId();//每次生成拼音都把群id作为标识
		if(!TextUtils.isEmpty(showName)){
			PinYinUtil.PinYinResult result = PinYinUtil.generateSpell(showName);
			List<String> shortNamesList = result.shortNamesList;
			List<String> nameSpellsList = result.nameSpellsList;
			nameSpells = nameSpellsList.toArray(new String[nameSpellsList.size()]);
			try{
				nameSpell = TextUtils.join(SPELL_SPLIT, nameSpells);
			} catch (OutOfMemoryError e) {
				if(nameSpellsList != null){//统计崩溃信息
					TBS.Ext.commitEvent(24211, nameSpellsList.size(), nameSpellsList.toString());
				}
			}
			shortNames = shortNamesList.toArray(new String[shortNamesList.size()]);
			try{
				shortname = TextUtils.join(SPELL_SPLIT, shortNames);
			} catch (OutOfMemoryError e) {
				if(shortNamesList != null){//统计崩溃信息
					TBS.Ext.commitEvent(24211, shortNamesList.size(), shortNamesList.toString());
				}
				WxLog.w(TAG,"generateSpell" ,e);
			}
			// Checks the first character of the same composed name-plus-id string.
			isFirstCharChinese = (!TextUtils.isEmpty(showName) && showName.length() > 0 && chinesePattern.matcher(String.valueOf(showName.charAt(0))).matches());
		}
	}
	public void setAtFlag(int atFlag) {
		this.atFlag = atFlag;
	}
	@Override
	public int getTribeValue() {
		return msgRecType ;
	}
	@Override
	public int getAtFlag() {
		return atFlag;
	}
	public void setRole(String role) {
		this.role = role;
	}
	@Override
	public String getRole() {
		return role;
	}
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	@Override
	public int getMemberCount() {
		return memberCount;
	}
	public void setCheckMode(int checkMode) {
		this.checkMode = checkMode;
	}
	@Override
	public int getCheckMode() {
		return checkMode;
	}
	public void setMyTribeNick(String myTribeNick) {
		this.myTribeNick = myTribeNick;
	}
	public String getMyTribeNick() {
		return myTribeNick;
	}

	/**
	 * 群属性（"bulletin"、"checkmode"、"atAll"等），由服务端下发，界面修改后在此更新
	 */
	private Map<String, String> tribeProperties = new HashMap<String, String>();

	@Override
	public Map<String, String> getTribeProperties() {
		return tribeProperties;
	}

	@Override
	public void setTribeProperties(Map<String, String> properties) {
		// A null map becomes an empty map, so the property getters can call get without a null
		// check; a non-null map is stored by reference.
		tribeProperties = properties != null ? properties : new HashMap<String, String>();
	}

	@Override
	public String getTribeNotice() {
		// Any "bulletin" property, even an empty one, wins over the tribeBulletin field.
		String bulletin = tribeProperties.get("bulletin");
		return bulletin != null ? bulletin : tribeBulletin;
	}

	@Override
	public YWTribeRole getTribeRole() {
		return YWTribeRole.getEnumDescription(role);
	}

	@Override
	public YWTribeCheckMode getTribeCheckMode() {
		String mode = tribeProperties.get("checkmode");
		// The property is used only when it is non-empty and all digits, e.g. "2" gives 2; a
		// missing or non-numeric value falls back to the checkMode field.
		return YWTribeCheckMode.getEnumType(!TextUtils.isEmpty(mode) && TextUtils.isDigitsOnly(mode) ? Integer.parseInt(mode) : checkMode);
	}

	@Override
	public boolean isEnableAtAll() {
		// True only when the "atAll" property equals the string form of ENABLE_AT_ALL; a missing
		// key gives false.
		return String.valueOf(ENABLE_AT_ALL).equals(tribeProperties.get("atAll"));
	}

	@Override
	public boolean getCloudRecentMsgsFlag() {
		// Only the exact string "1" counts as enabled.
		return "1".equals(tribeProperties.get("cloudRecentMsgs"));
	}
}
