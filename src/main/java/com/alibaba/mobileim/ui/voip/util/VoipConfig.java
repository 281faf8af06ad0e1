/*
 * Reads and writes VoIP switches and audio settings in the current account's preference store
 * through IConfig, using defaults for keys that are unset. getInstance rebuilds the singleton
 * whenever a non-null current account differs by reference from the one it was built for, or when
 * that account returns a different EgoAccount. Getters and setters therefore use the keys of the
 * account seen by the last such rebuild. The kill, call-open and auto-open flags and the
 * last-fetch timestamp are written from VoipBusiness's response handling; the timestamp is also
 * read back there to decide whether to fetch again. isVoipOpen combines the kill flag with the SDK
 * level and login state.
 */
package com.alibaba.mobileim.ui.voip.util;

import android.content.Context;
import android.os.Build;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.account.IConfig;

/**
 * Per-account VoIP settings. Every key is prefixed with mEgoAccount.getID(), so accounts sharing the
 * same store keep separate values. The second argument of each b() call is the value used when the
 * key is absent.
 */
public class VoipConfig {
	private static VoipConfig sVoipConfig = null;
	/**
	 * Account this instance was built for; getInstance compares it by reference to detect an
	 * account switch.
	 */
	private IWangXinAccount mAccount = null;
	private IConfig mIConfig = null;
	private Context mContext = null;
	/**
	 * Source of the id that prefixes every key; it is also compared by reference, so a new
	 * EgoAccount object for the same account forces a rebuild.
	 */
	private EgoAccount mEgoAccount = null; 
	
	/**
	 * Binds to the account that is current when created; a null account here throws. sVoipConfig
	 * is assigned only in getInstance, which rebinds when a different account becomes current.
	 */
	private VoipConfig(){
		mAccount  = WangXinApi.getInstance().getAccount();
		mIConfig = mAccount.getInternalConfig();
		mContext = WangXinApi.getApplication().getApplicationContext();
		mEgoAccount = mAccount.getWXContext();
	}
	
	public static VoipConfig getInstance(){
		IWangXinAccount account = WangXinApi.getInstance().getAccount();
		// With no current account, an existing instance is kept, and its calls go on using the
		// previous account's keys.
		if(null == sVoipConfig || (null != account && (account != sVoipConfig.mAccount
				|| account.getWXContext() != sVoipConfig.mEgoAccount)))
			sVoipConfig = new VoipConfig();
		
		return sVoipConfig;
	}	
	
	//voip push消息开关
	public boolean isVoipNotify(){
		// Off until it is set.
		return mIConfig.getBooleanPrefs(mContext , mEgoAccount.getID() + VoipDefine.CONFIG_NOTIFY, false);
	}
	
	public void setVoipNotify(boolean notify){
		mIConfig.setBooleanPrefs(mContext , mEgoAccount.getID() + VoipDefine.CONFIG_NOTIFY, notify);
	}
	
	//是否是voip版本
	public boolean isVoipOpen(){
		// SDK_INT > 9 requires API level 10 or higher. Because the kill flag defaults to false,
		// VoIP counts as open until a response with voip 0 has been stored for this account.
		boolean isOpen = (Build.VERSION.SDK_INT > 9
				&& null != WangXinApi.getInstance().getAccount()
				&& !isKillVOIP());
		return isOpen;
	}	
	
	//单向降噪开关
	public boolean isDenoise(){
		// Denoise is on by default when the key is unset.
		return mIConfig.getBooleanPrefs(mContext , mEgoAccount.getID() + VoipDefine.CONFIG_ENABLEDEBOISE, true);
	}
	
	public void setDenoise(boolean enable){
		mIConfig.setBooleanPrefs(mContext , mEgoAccount.getID() + VoipDefine.CONFIG_ENABLEDEBOISE, enable);
	}
	
	//编码策略
	public int getCodeStrategy(){
		// Stores one of the VoipDefine VOIP_STRATEGY_ codes and defaults to VOIP_STRATEGY_NORMAL
		// (0).
		return mIConfig.getIntPrefs(mContext , mEgoAccount.getID() + VoipDefine.CONFIG_CODEStRATEGY, VoipDefine.VOIP_STRATEGY_NORMAL);
	}
	
	public void setCodeStrategy(int strategy){
		mIConfig.setIntPrefs(mContext , mEgoAccount.getID() + VoipDefine.CONFIG_CODEStRATEGY, strategy);
	}
	
	//AEC开关
	public boolean isAEC(){
		return mIConfig.getBooleanPrefs(mContext , mEgoAccount.getID() + VoipDefine.CONFIG_ENABLEDEAEC, true);
	}
	
	public void setAEC(boolean enable){
		mIConfig.setBooleanPrefs(mContext ,  mEgoAccount.getID() + VoipDefine.CONFIG_ENABLEDEAEC, enable);
	}
	
	//voip日志汇报开关
	public boolean isLogMsg(){
		return mIConfig.getBooleanPrefs(mContext , mEgoAccount.getID() + VoipDefine.CONFIG_ENABLEDELOGMSG, false);
	}
	
	public void setLogMsg(boolean enable){
		mIConfig.setBooleanPrefs(mContext ,  mEgoAccount.getID() + VoipDefine.CONFIG_ENABLEDELOGMSG, enable);
	}
	
	//voip日志级别
	public int getLogLevel(){
		// Level 5 is returned until a level has been stored.
		return mIConfig.getIntPrefs(mContext , mEgoAccount.getID() + VoipDefine.CONFIG_ENABLEDELOGLEVEL, 5);
	}
	
	public void setLogLevel(int level){
		mIConfig.setIntPrefs(mContext ,  mEgoAccount.getID() + VoipDefine.CONFIG_ENABLEDELOGLEVEL, level);
	}
	
	//turn使用udp
	public boolean isTurnUDP(){
		return mIConfig.getBooleanPrefs(mContext , mEgoAccount.getID() + VoipDefine.CONFIG_TURNUDP, false);
	}
	
	public void setTurnUDP(boolean enable){
		mIConfig.setBooleanPrefs(mContext ,  mEgoAccount.getID() + VoipDefine.CONFIG_TURNUDP, enable);
	}
	
	//turn使用bindChannel
	public boolean isTurnBindChannel(){
		// Bind-channel use and RTCP (below) both default to on, unlike TURN over UDP, which
		// defaults to off.
		return mIConfig.getBooleanPrefs(mContext , mEgoAccount.getID() + VoipDefine.CONFIG_TURNBINDCHANNEL, true);
	}
	
	public void setTurnBindChannel(boolean enable){
		mIConfig.setBooleanPrefs(mContext ,  mEgoAccount.getID() + VoipDefine.CONFIG_TURNBINDCHANNEL, enable);
	}
	
	//rtcp
	public boolean isRTCP(){
		return mIConfig.getBooleanPrefs(mContext , mEgoAccount.getID() + VoipDefine.CONFIG_ENABLERTCP, true);
	}
	
	public void setRTCP(boolean enable){
		mIConfig.setBooleanPrefs(mContext ,  mEgoAccount.getID() + VoipDefine.CONFIG_ENABLERTCP, enable);
	}

	//kill VOIP
	public boolean isKillVOIP(){
		// VoipBusiness sets this for a response value of 0 and clears it for 1 or 2.
		return mIConfig.getBooleanPrefs(mContext , mEgoAccount.getID() + VoipDefine.VOIP_BUSINESS_KILL_VOIP, false);
	}
	
	public void setKillVOIP(boolean kill){
		mIConfig.setBooleanPrefs(mContext ,  mEgoAccount.getID() + VoipDefine.VOIP_BUSINESS_KILL_VOIP, kill);
	}
	
	//被动开
	public boolean isAutoOPEN(){
		// VoipBusiness writes true here for a response value of 1.
		return mIConfig.getBooleanPrefs(mContext , mEgoAccount.getID() + VoipDefine.VOIP_BUSINESS_AUTO_OPEN, false);
	}
	
	public void setAutoOPEN(boolean auto){
		mIConfig.setBooleanPrefs(mContext ,  mEgoAccount.getID() + VoipDefine.VOIP_BUSINESS_AUTO_OPEN, auto);
	}
	
	//一直开
	public boolean isCallOPEN(){
		// VoipBusiness writes true for a response value of 2 and false for 0.
		return mIConfig.getBooleanPrefs(mContext , mEgoAccount.getID() + VoipDefine.VOIP_BUSINESS_CALL_OPEN, false);
	}
	
	public void setCallOPEN(boolean call){
		mIConfig.setBooleanPrefs(mContext ,  mEgoAccount.getID() + VoipDefine.VOIP_BUSINESS_CALL_OPEN, call);
	}
	
	//上次获取voip配置的时间
	public long getLastBusinessTimeStamp(){
		// Epoch milliseconds from System.currentTimeMillis; -1 means no successful fetch for this
		// account, which checkDownloadConfig treats as due.
		return mIConfig.getLongPrefs(mContext , mEgoAccount.getID() + VoipDefine.CONFIG_LASTGETTIMESTAMP, -1L);
	}
	
	public void setLastBusinessTimeStamp(long stamp){
		mIConfig.setLongPrefs(mContext ,  mEgoAccount.getID() + VoipDefine.CONFIG_LASTGETTIMESTAMP, stamp);
	}	
}
