/*
 * Builds a fixed snapshot of one account from a native handle, decoding its id and phone number as
 * GBK and splitting the native flag word into booleans. Every value is read once in the
 * constructor; the getters only return the stored fields or test bits of flag, and the
 * IAccount.Stub base lets other processes call them over binder.
 */
package com.aliyun.mobile.imservice;

import java.io.UnsupportedEncodingException;

public class Account extends IAccount.Stub{

	private String accountId;
	private String phoneNum;
	private String displayName;
	/**
	 * Native bit field: 0x01 password saved, 0x02 mute, 0x04 vibrate, 0x08 eAccount, 0x20 hangup;
	 * for example 0x2A sets eAccount, hangup and mute only.
	 */
	private int flag;
	private char status;
	private boolean isPwdNull;
	private boolean eAccount;
	private boolean eHungup;

	public Account(int accountHandle) {
		byte[] accountIdBytes = ConnectionAdapter.nGetAcntID(accountHandle);
		byte[] phoneNumBytes = ConnectionAdapter.nGetAcntPhone(accountHandle);
		try {
            // A null byte array turns into an empty string, so a missing id or phone reads as ""
            // rather than null.
            if(accountIdBytes != null){
                accountId = new String(accountIdBytes, "GBK");
            }else{
                accountId = new String("");
            }
            if(phoneNumBytes != null){
                phoneNum = new String(phoneNumBytes, "GBK");
            }else{
                phoneNum = new String("");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // the display name is what follows the first 8 characters of the account id
        if(accountId.length()>8){
            displayName = accountId.substring(8);
        }else{
            displayName = new String("");
        }
		flag = ConnectionAdapter.nGetAcntFlag(accountHandle);
		// Stored as a char and widened back to int by getDefaultPresence, so only the low 16 bits
		// of the native value are kept.
		status = (char) ConnectionAdapter.nGetAcntStatus(accountHandle);
		isPwdNull = ConnectionAdapter.nIsPwdNull(accountHandle);

		if((this.flag & 0x08) != 0){
			eAccount = true;
		}else{
			eAccount = false;
		}
		if((this.flag & 0x20) != 0){
			eHungup = true;
		}else{
			eHungup = false;
		}

	}
	@Override
	public String getAccountId() {
		return accountId;
	}

	@Override
	public int getDefaultPresence() {
		return status;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getPhoneNum() {
		return phoneNum;
	}
	
	@Override
	public boolean isEAccount() {
		
		return eAccount;
	}

	@Override
	public boolean isHangup() {
		return eHungup;
	}

	@Override
	public boolean isMute() {
		return 2 == (this.flag & 2);
	}

	@Override
	public boolean isPwdNull() {
		return isPwdNull;
	}

	@Override
	public boolean isPwdSaved() {
		return 1 == (this.flag & 1);
	}

	@Override
	public boolean isViberate() {
		return 4 == (this.flag & 4);
	}

}
