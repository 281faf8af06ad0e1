/*
 * Holds the settings for one VoIP call and carries them between components as an Android
 * Parcelable. The settings are strings for the account, the TURN server and the user agent, plus
 * int switches and codec ranks. The public constructor fills in defaults, and callers then adjust
 * single fields through the getters and setters. writeToParcel and readFromParcel move the same
 * fields in one fixed order. CREATOR rebuilds a copy through the private constructor, which skips
 * the defaults.
 */
package com.alibaba.mobileim.ui.voip.service;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.mobileim.channel.IMChannel;

public class VoipParam implements Parcelable {
	protected String mDomain;

	protected String mUserID;

	protected String mUserDspName;

	protected String mUserPwd;
	protected String mTurnServer;
	protected String mTurnUser;
	protected String mTurnPwd;

	// ua
	protected String mUserAgent;

	/**
	 * Most of these ints are set to 0 or 1 by this class. The four codec fields enableSilk,
	 * enablePcmu, enablePcma and enableGsm take ranks from 0 to 5 instead, and the higher rank is
	 * preferred: strategy 1 prefers uncompressed codecs and gives Pcmu 5.
	 */
	protected int enableIce;
	protected int enableTurn;
	protected int enableAec;
	protected int enableDenoise;
	protected int enableSilk;
	protected int enablePcmu;
	protected int enablePcma;
	protected int enableGsm;
	protected int enableUpdateCall;
	protected int sipTransport;
	protected int logMsg;
	protected int logLevel;
	protected int logConsoleLevel;

	protected int enableManualRegister;
	protected int enableForceContact;

	protected int enableTurnUdp;
	protected int enableSampleRate16kHz;
	protected int enableTurnBindChannel;
	protected int enableRtcp;

	/**
	 * Neither voipEnableVoipNotify nor voipCodeStrategy is written to or read from a Parcel, so a
	 * copy rebuilt by CREATOR holds 0 for both.
	 */
	protected int voipEnableVoipNotify;

	// voip编码策略，默认为0
	protected int voipCodeStrategy;

	/**
	 * Called only from CREATOR. It sets no defaults and takes every parcelled field from source,
	 * which must have been filled by writeToParcel.
	 */
	private VoipParam(Parcel source) {
		readFromParcel(source);
	}

	public VoipParam() {
		// 初始化编解码的优先级
		enableSilk = 0;

		// 采样率
		// try to push the default 8k sample rate
		enableSampleRate16kHz = 0;

		// voipCodeStrategy has not been assigned yet, so it is 0 here and the middle branch runs:
		// Silk 5, Gsm 4, Pcmu 3, Pcma 2.
		if (voipCodeStrategy == 1) {
			// 优先选择非压缩编码
			enablePcmu = 5;
			enablePcma = 4;
			enableGsm = 3;
			enableSilk = 2;
		} else if (voipCodeStrategy == 0) {
			enableSilk = 5;
			enableGsm = 4;
			enablePcmu = 3;
			enablePcma = 2;
		} else {
			enableGsm = 5;
			enableSilk = 4;
			enablePcmu = 3;
			enablePcma = 2;
		}
		// The Silk rank is forced back to 0 whichever branch ran, so in the default case Gsm leads
		// the ranks with 4, then Pcmu 3 and Pcma 2.
		enableSilk = 0;
		// IMChannel.DEBUG 未开启时固定使用以下参数
		if (!IMChannel.DEBUG) {
			// Release builds override the ranks to Gsm 5 and Pcmu, Pcma 0. They also switch off
			// TURN over UDP, 16 kHz sampling and message logging, and switch on TURN channel
			// binding and RTCP.
			enableGsm = 5;
			enablePcmu = 0;
			enablePcma = 0;
			enableTurnUdp = 0;
			enableSampleRate16kHz = 0;
			logMsg = 0;
			enableTurnBindChannel = 1;
			enableRtcp = 1;
		}

		// log级别，默认关闭
		logLevel = 0;
		logConsoleLevel = 0;
		// logLevel was just set to 0, so even with logMsg at 1 the console level stays 0 here.
		if (logMsg == 1) {
			logConsoleLevel = logLevel;
		}

		enableIce = 0;
		enableTurn = 1;

		// 信道策略, 1 不自动发送REG包, 用户自己控制REG注册的时机.
		enableManualRegister = 1;
		enableForceContact = 1;
		// 是否可以在通话过程中切换图像?
		enableUpdateCall = 1;

		// Froyo及更早的SDK版本关闭AEC和降噪
		if (Build.VERSION.SDK_INT <= 8) {
			// Applies on API level 8 and below. On newer levels both fields keep their field
			// default of 0 unless a caller or subclass sets them.
			enableAec = 0;
			enableDenoise = 0;
		}
	}

	public String getDomain() {
		return mDomain;
	}

	public void setDomain(String domain) {
		this.mDomain = domain;
	}

	public String getUserID() {
		return mUserID;
	}

	public void setUserID(String userID) {
		this.mUserID = userID;
	}

	public String getUserDspName() {
		return mUserDspName;
	}

	public void setUserDspName(String userDspName) {
		this.mUserDspName = userDspName;
	}

	public String getUserPwd() {
		return mUserPwd;
	}

	public void setUserPwd(String pwd) {
		this.mUserPwd = pwd;
	}

	public String getTurnServer() {
		return mTurnServer;
	}

	public void setTurnServer(String server) {
		this.mTurnServer = server;
	}

	public String getTurnUser() {
		return mTurnUser;
	}

	public void setTurnUser(String user) {
		this.mTurnUser = user;
	}

	public String getTurnPwd() {
		return mTurnPwd;
	}

	public void setTurnPwd(String pwd) {
		this.mTurnPwd = pwd;
	}

	public String getUserAgent() {
		return mUserAgent;
	}

	public void setUserAgent(String userAgent) {
		this.mUserAgent = userAgent;
	}

	public int getEnableIce() {
		return enableIce;
	}

	public void setEnableIce(int enableIce) {
		this.enableIce = enableIce;
	}

	public int getEnableTurn() {
		return enableTurn;
	}

	public void setEnableTurn(int enableTurn) {
		this.enableTurn = enableTurn;
	}

	public int getEnableDenoise() {
		return enableDenoise;
	}

	public void setEnableDenoise(int enableDenoise) {
		this.enableDenoise = enableDenoise;
	}

	public int getEnableAec() {
		return enableAec;
	}

	public void setEnableAec(int enableAEC) {
		this.enableAec = enableAEC;
	}

	public int getEnableSilk() {
		return enableSilk;
	}

	public void setEnableSilk(int enableSilk) {
		this.enableSilk = enableSilk;
	}

	public int getEnablePcmu() {
		return enablePcmu;
	}

	public void setEnablePcmu(int enablePcmu) {
		this.enablePcmu = enablePcmu;
	}

	public int getEnablePcma() {
		return enablePcma;
	}

	public void setEnablePcma(int enablePcma) {
		this.enablePcma = enablePcma;
	}

	public int getEnableGsm() {
		return enableGsm;
	}

	public void setEnableGsm(int enableGsm) {
		this.enableGsm = enableGsm;
	}

	public int getEnableUpdateCall() {
		return enableUpdateCall;
	}

	public void setEnableUpdateCall(int enableUpdateCall) {
		this.enableUpdateCall = enableUpdateCall;
	}

	public int getSipTransport() {
		return sipTransport;
	}

	public void setSipTransport(int sipTransport) {
		this.sipTransport = sipTransport;
	}

	public int getLogMsg() {
		return logMsg;
	}

	public void setLogMsg(int logMsg) {
		this.logMsg = logMsg;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	public int getLogConsoleLevel() {
		return logConsoleLevel;
	}

	public void setLogConsoleLevel(int logConsoleLevel) {
		this.logConsoleLevel = logConsoleLevel;
	}

	public int getEnableManualRegister() {
		return enableManualRegister;
	}

	public void setEnableManualRegister(int enableManualRegister) {
		this.enableManualRegister = enableManualRegister;
	}

	public int getEnableForceContact() {
		return enableForceContact;
	}

	public void setEnableForceContact(int enableForceContact) {
		this.enableForceContact = enableForceContact;
	}

	public int getEnableTurnUdp() {
		return enableTurnUdp;
	}

	public void setEnableTurnUdp(int enableTurnUdp) {
		this.enableTurnUdp = enableTurnUdp;
	}

	public int getEnableSampleRate16kHz() {
		return enableSampleRate16kHz;
	}

	public void setEnableSampleRate16kHz(int enableSampleRate16kHz) {
		this.enableSampleRate16kHz = enableSampleRate16kHz;
	}

	public int getEnableTurnBindChannel() {
		return enableTurnBindChannel;
	}

	public void setEnableTurnBindChannel(int enableTurnBindChannel) {
		this.enableTurnBindChannel = enableTurnBindChannel;
	}

	public int getEnableRtcp() {
		return enableRtcp;
	}

	public void setEnableRtcp(int enableRtcp) {
		this.enableRtcp = enableRtcp;
	}

	public int getVoipEnableVoipNotify() {
		return voipEnableVoipNotify;
	}

	public void setVoipEnableVoipNotify(int voipEnableVoipNotify) {
		this.voipEnableVoipNotify = voipEnableVoipNotify;
	}

	public int getVoipCodeStrategy() {
		return voipCodeStrategy;
	}

	public void setVoipCodeStrategy(int voipCodeStrategy) {
		this.voipCodeStrategy = voipCodeStrategy;
	}

	/**
	 * Final and public, so it can also refill an existing instance. It reads 8 strings and then 19
	 * ints in exactly the order writeToParcel writes them. Adding, removing or moving a field on
	 * one side without the other shifts every later value.
	 */
	public final void readFromParcel(Parcel in) {
		mDomain = in.readString();
		mUserID = in.readString();
		mUserDspName = in.readString();
		mUserPwd = in.readString();
		mTurnServer = in.readString();
		mTurnUser = in.readString();
		mTurnPwd = in.readString();
		mUserAgent = in.readString();
		enableIce = in.readInt();
		enableTurn = in.readInt();
		enableDenoise = in.readInt();
		enableAec = in.readInt();

		enableSilk = in.readInt();
		enablePcmu = in.readInt();
		enablePcma = in.readInt();
		enableGsm = in.readInt();
		enableUpdateCall = in.readInt();
		sipTransport = in.readInt();
		logMsg = in.readInt();
		logLevel = in.readInt();
		logConsoleLevel = in.readInt();

		enableManualRegister = in.readInt();
		enableForceContact = in.readInt();
		enableTurnUdp = in.readInt();
		enableSampleRate16kHz = in.readInt();
		enableTurnBindChannel = in.readInt();
		enableRtcp = in.readInt();
	}

	/**
	 * Android finds this static field by name to rebuild VoipParam objects from a Parcel, for
	 * example when one is passed in an Intent or through a bound service.
	 */
	public static final Creator<VoipParam> CREATOR = new Creator<VoipParam>() {
		public VoipParam createFromParcel(Parcel source) {
			return new VoipParam(source);
		}

		// Returns an array of the requested size with all slots null, for Parcel to fill when it
		// unpacks arrays.
		public VoipParam[] newArray(int size) {
			return new VoipParam[size];
		}
	};

	/**
	 * Returns 0 because the object holds only strings and ints and no file descriptors.
	 */
	public final int describeContents() {
		return 0;
	}

	/**
	 * flags is ignored. The order here is the contract readFromParcel depends on: domain, user ID,
	 * display name, password, TURN server, TURN user, TURN password and user agent, then the int
	 * fields.
	 */
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDomain);
		dest.writeString(mUserID);
		dest.writeString(mUserDspName);
		dest.writeString(mUserPwd);
		dest.writeString(mTurnServer);
		dest.writeString(mTurnUser);
		dest.writeString(mTurnPwd);
		dest.writeString(mUserAgent);
		dest.writeInt(enableIce);
		dest.writeInt(enableTurn);
		dest.writeInt(enableDenoise);
		dest.writeInt(enableAec);
		dest.writeInt(enableSilk);
		dest.writeInt(enablePcmu);
		dest.writeInt(enablePcma);
		dest.writeInt(enableGsm);
		dest.writeInt(enableUpdateCall);

		dest.writeInt(sipTransport);
		dest.writeInt(logMsg);
		dest.writeInt(logLevel);
		dest.writeInt(logConsoleLevel);

		dest.writeInt(enableManualRegister);
		dest.writeInt(enableForceContact);
		dest.writeInt(enableTurnUdp);
		dest.writeInt(enableSampleRate16kHz);
		dest.writeInt(enableTurnBindChannel);
		dest.writeInt(enableRtcp);
	}

	@Override
	public String toString() {
		// Reports only the denoise, GSM, Silk, logging, TURN and RTCP fields; the account strings
		// and passwords are left out.
		String str = "";
		str += "Denoise:" + enableDenoise + "\n";
		str += "Gsm:" + enableGsm + "\n";
		str += "Silk:" + enableSilk + "\n";
		str += "logMsg:" + logMsg + "\n";
		str += "logLevel:" + logLevel + "\n";
		str += "TurnBindChannel:" + enableTurnBindChannel + "\n";
		str += "TurnUdp:" + enableTurnUdp + "\n";
		str += "Rtcp:" + enableRtcp + "\n";
		return str;
	}
}
