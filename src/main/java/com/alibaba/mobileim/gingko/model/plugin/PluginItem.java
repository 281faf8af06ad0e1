/*
 * Holds one plugin's display and placement attributes and moves them between a database row and
 * memory. initFromCursor fills the fields from the current cursor row, getContentValues writes
 * them back under the same column names, and updateInfo copies another item's values onto this
 * one. Getters and setters expose each field, mostly through IWXPluginItem. Instances sort by
 * priority, highest first, then by plugin id, largest first. The icon resource id and the cache
 * flag exist only in memory and are not touched by any of the three copying paths.
 */
package com.alibaba.mobileim.gingko.model.plugin;

import android.content.ContentValues;
import android.database.Cursor;

public class PluginItem implements IWXPluginItem, Comparable<PluginItem> {
	private long mPluginID = 0;
	private String mLogoSmall;
	/**
	 * Resource id of a local icon, set by setPluginLogoId and returned by getPluginLogoId; it is
	 * never loaded from or saved to the database.
	 */
	private int mIconId;
	private String mTitle;
	private String mContent;

	private int mIsInstalled = 0;	
	private int mPluginType;
	private int mPluginPositionType;
	/**
	 * Stored as an int flag. canPluginUninstall reports true only when it is exactly 1, so any
	 * other value, such as 2, reads as false.
	 */
	private int mCanUninstall;
	private int mPositionFlag;
	private int mMainTabPosition;
	private int mTaoWorldPosition;
	private int mClickType;
	private String mClickParam;
	/**
	 * Kept only in memory: the cursor, the ContentValues and updateInfo all leave it alone.
	 */
	private boolean isDisableCache;
	private int mIsNew;
	private String mMsgLogo;
	private int mOpenType;
	private String mSettings;
	
	private int mAbandoned = 0;
	private int mPriority = 0;	// 排列优先级
	private long mModifyTime = 0;
	/**
	 * Starts at 1 rather than 0 and keeps that value until a cursor, updateInfo or
	 * setPluginRecvType replaces it.
	 */
	private int mRecvType = 1;
	
	
	public PluginItem(){
	}
	
	/**
	 * Reads the row the cursor is positioned on, so the caller must move the cursor to a row
	 * first. Each listed column must be in the query's projection, because getColumnIndex returns
	 * -1 for a name it does not find.
	 */
	public void initFromCursor(Cursor cursor) {
		// A null cursor leaves every field at its current value instead of failing.
		if (cursor != null) {
			mPluginID = cursor.getLong(cursor
					.getColumnIndex("pluginid"));
			mContent = cursor
					.getString(cursor
							.getColumnIndex("content"));
			mIsInstalled = cursor
					.getInt(cursor
							.getColumnIndex("isinstalled"));
			mLogoSmall = cursor
					.getString(cursor
							.getColumnIndex("logosmall"));
			mPriority = cursor.getInt(cursor
					.getColumnIndex("priority"));
			mTitle = cursor
					.getString(cursor
							.getColumnIndex("title"));
			mModifyTime = cursor.getLong(cursor
					.getColumnIndex("modifytime"));
			mAbandoned = cursor.getInt(cursor
					.getColumnIndex("abandoned"));
			mPluginType = cursor.getInt(cursor.getColumnIndex("plugintype"));
			mPluginPositionType = cursor.getInt(cursor.getColumnIndex("pluginpostype"));
			mCanUninstall = cursor.getInt(cursor.getColumnIndex("canuninstall"));	
			mPositionFlag = cursor.getInt(cursor.getColumnIndex("positionflag"));
			mMainTabPosition = cursor.getInt(cursor.getColumnIndex("maintabpos"));
			mTaoWorldPosition = cursor.getInt(cursor.getColumnIndex("taoworldpos"));
			mClickType = cursor.getInt(cursor.getColumnIndex("clicktype"));
			mClickParam = cursor.getString(cursor.getColumnIndex("clickparam"));
			mIsNew = cursor.getInt(cursor.getColumnIndex("isnew"));
			mOpenType = cursor.getInt(cursor.getColumnIndex("opentype"));
			mSettings = cursor.getString(cursor.getColumnIndex("settings"));
			mMsgLogo= cursor.getString(cursor.getColumnIndex("msglogo"));
			mRecvType = cursor.getInt(cursor.getColumnIndex("recvtype"));
		}
	}
	/**
	 * 获取成员变量到ContentValues中，方便插入数据库
	 */
	public ContentValues getContentValues() {
		// Uses the same column names that initFromCursor reads, so a saved item can be read back
		// field for field. mIconId and the cache flag are not written.
		ContentValues cv = new ContentValues();
		cv.put("abandoned", mAbandoned);
		cv.put("content", mContent);
		cv.put("isinstalled", mIsInstalled);
		// logobig is always written as an empty string. No field holds a large logo, and
		// initFromCursor never reads this column back.
		cv.put("logobig", "");
		cv.put("logosmall", mLogoSmall);
		cv.put("modifytime", mModifyTime);
		cv.put("pluginid", mPluginID);
		cv.put("priority", mPriority);
		cv.put("title", mTitle);
		cv.put("plugintype", mPluginType);
		cv.put("pluginpostype", mPluginPositionType);
		cv.put("canuninstall", mCanUninstall);
		cv.put("positionflag", mPositionFlag);
		cv.put("maintabpos", mMainTabPosition);
		cv.put("taoworldpos", mTaoWorldPosition);
		cv.put("clicktype", mClickType);
		cv.put("clickparam", mClickParam);
		cv.put("isnew", mIsNew);
		cv.put("settings", mSettings);
		cv.put("opentype", mOpenType);
		cv.put("msglogo", mMsgLogo);
		cv.put("recvtype", mRecvType);
		return cv;
	}
	
	/**
	 * 把新的插件信息更新到旧的插件对象上
	 * @param newPlugin	新插件对象，里面有新的插件信息
	 */
	public void updateInfo(PluginItem newPlugin){
		// Overwrites every database-backed field, including the id, but leaves mIconId and the
		// cache flag as they were. newPlugin must not be null.
		mPluginID = newPlugin.getPluginId();
		mLogoSmall = newPlugin.getPluginLogo();
		mTitle = newPlugin.getPluginName();
		mContent = newPlugin.getPluginDescription();
		mIsInstalled = newPlugin.getPluginInstallStatus();
		mAbandoned = newPlugin.getPluginAbandoned();
		mPriority = newPlugin.getPluginPriority();
		mModifyTime = newPlugin.getPluginModifyTime();
		mPluginType = newPlugin.getPluginType();
		mPluginPositionType = newPlugin.getPluginPositionType();
		// Goes through the boolean getter, which turns any stored value into 1 or 0: a source
		// value of 1 stays 1, while 0 or 2 both become 0.
		mCanUninstall = newPlugin.canPluginUninstall()?1:0;
		mPositionFlag = newPlugin.getPluginPositionFlag();
		mMainTabPosition = newPlugin.getPluginMainTabPostion();
		mTaoWorldPosition = newPlugin.getPluginTaoWorldPosition();
		mClickType = newPlugin.getPluginClickType();
		mClickParam = newPlugin.getPluginClickParam();
		mIsNew = newPlugin.getPluginIsNew();
		mOpenType = newPlugin.getPluginOpenType();
		mSettings = newPlugin.getPluginSettings();
		mMsgLogo = newPlugin.getPluginMsgLogo();
		mRecvType = newPlugin.getPluginRecvType();
	}

	@Override
	public String getPluginSettings() {
		return mSettings;
	}
	
    public int getPluginOpenType(){
    	return mOpenType;
    }
	
	public long getPluginModifyTime(){
		return mModifyTime;
	}
	
	public void setPluginModifyTime(long modifyTime){
		mModifyTime = modifyTime;
	}
	
	public void setPluginCanUninstall(int canUninstall){
		mCanUninstall = canUninstall;
	}
	
	public void setPluginId(long pluginId){
		mPluginID = pluginId;
	}
	
	public void setPluginLogo(String logo){
		mLogoSmall = logo;
	}
	
	public void setPluginLogoId(int logoId){
		mIconId = logoId;
	}
	
	public void setPluginName(String name){
		mTitle = name;
	}
	
	public void setPluginDescription(String desc){
		mContent = desc;
	}
	
	public void setPluginType(int type){
		mPluginType = type;
	}
	
	public void setPluginPositionType(int type){
		mPluginPositionType = type;
	}
	
	public void setPluginPositionFlag(int flag){
		mPositionFlag = flag;
	}
	
	public void setPluginAbandoned(int ab){
		mAbandoned = ab;
	}
	public void setOpenType(int openType){
		this.mOpenType = openType;
	}
	
	public void setSettings(String settings){
		this.mSettings = settings;
	}
	
	public void setPluginInstallStatus(int status){
		mIsInstalled = status;
	}
	
	public void setPluginPriority(int priority){
		mPriority = priority;
	}
	
	public void setPluginMainTabPostion(int pos){
		mMainTabPosition = pos;
	}
	
	public void setPluginTaoWorldPosition(int pos){
		mTaoWorldPosition = pos;
	}
	
	public void setPluginClickType(int clicktype){
		mClickType = clicktype;
	}
	
	public void setPluginClickParam(String param){
		mClickParam = param;
	}
	
	public void setPluginIsNew(int isNew){
		mIsNew = isNew;
	}
	
	public void setPluginMsgLogo(String msglogo){
		mMsgLogo = msglogo;
	}
	@Override
	public int compareTo(PluginItem another) {
		// This order puts higher priority first, the reverse of natural integer order. Priority 5
		// against 3 yields -1, so after a sort the 5 comes before the 3.
		int state = -1;
		if(getPluginPriority() > another.getPluginPriority()) {
			state = -1;
		} 
		else if(getPluginPriority() < another.getPluginPriority()) {
			state = 1;
		}
		else {
			// On equal priority the larger plugin id comes first, e.g. id 20 against id 7 returns
			// -1. Only equal priority together with equal id gives 0.
			if(getPluginPriority() == another.getPluginPriority()) {
				if(getPluginId() > another.getPluginId()) {
					return -1;
				}
				if(getPluginId() < another.getPluginId()) {
					return 1;
				}
			}
			state = 0;
		}
		return state;
	}




	@Override
	public long getPluginId() {
		return mPluginID;
	}

	@Override
	public String getPluginLogo() {
		return mLogoSmall;
	}
	
	@Override
	public String getPluginName() {
		return mTitle;
	}

	@Override
	public boolean canPluginUninstall() {
		return mCanUninstall==1;
	}
	
	@Override
	public String getPluginDescription() {
		return mContent;
	}
	
	@Override
	public int getPluginType(){
		return mPluginType;
	}
	
	public int getPluginPositionType(){
		return mPluginPositionType;
	}
	
	@Override
	public int getPluginClickType(){
		return mClickType;
	}
	
	@Override
	public int getPluginMainTabPostion(){
		return mMainTabPosition;
	}
	
	@Override
	public int getPluginTaoWorldPosition(){
		return mTaoWorldPosition;
	}
	
	@Override
	public int getPluginPositionFlag(){
		return mPositionFlag;
	}

	@Override
	public int getPluginPriority() {
		return mPriority;
	}
	
	@Override
	public int getPluginIsNew(){
		return mIsNew;
	}

	@Override
	public int getPluginInstallStatus() {
		return mIsInstalled;
	}

	@Override
	public int getPluginLogoId() {
		return mIconId;
	}

	@Override
	public String getPluginClickParam() {
		return mClickParam;
	}

	@Override
	public int getPluginAbandoned() {
		return mAbandoned;
	}


	@Override
	public boolean isDisbaleCache() {
		return isDisableCache;
	}
	@Override
	public void setDisbaleCache(boolean isDisbaleCache) {
		this.isDisableCache = isDisbaleCache;
	}
	@Override
	public String getPluginMsgLogo() {
		return mMsgLogo;
	}
	@Override
	public int getPluginRecvType() {
		return mRecvType;
	}
	
	public void setPluginRecvType(int recvType){
		mRecvType = recvType;
	}

	@Override
	public String toString() {
		// Includes only the id, title and install status, e.g. PluginItem{mPluginID=3, mTitle='x',
		// mInstallStatus='1'}.
		return "PluginItem{" +
				"mPluginID=" + mPluginID +
				", mTitle='" + mTitle + '\'' + ", mInstallStatus='" + mIsInstalled + "'}";
	}
}
