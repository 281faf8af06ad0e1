/*
 * Account settings and credentials layered on ContactNode, with helpers that derive display text,
 * signature info, unread counts and login eligibility. getUnreadMsgCountStr reads the global
 * AccountManager held by AppManager, so AppManager must be set up first.
 */
package com.alibaba.mobileim.model;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.xml.AccountType;
import com.alibaba.mobileim.xml.StatusType;

/**
 * 账户信息模型
 * 
 */
public class Account extends ContactNode {
	/**
	 * Pairs a display label with the bare account name; toString returns the label.
	 */
	public static class AccountShowText {
		public String showText;
		public String accountName;

		public AccountShowText(String showText, String accountName) {
			this.showText = showText;
			this.accountName = accountName;
		}

		@Override
		public String toString() {
			return showText;
		}
	}

	/**
	 * 状态类型
	 */
	public StatusType statusType = StatusType.defaultType;
	/**
	 * 是否显示签名信息
	 */
	public boolean isShowRemark = true;
	
	/**
	 * 是否是企业账号
	 */
    public boolean isEAccount = false;
	/**
	 * 是否自动挂断
	 */
	public boolean isHangup = false;
	/**
	 * 是否静音
	 */
	public boolean isMute = false;

	public boolean isPwdSaved = true;
	public boolean isViberate=false;
	public boolean isHide=false;
	private int unReadMesageCount = 0;

	public String phoneNumer = "";

	public boolean isBoundAccount = false;
	public String  token = "";
	public String  webmd5 = "";
	public boolean isHasToken = false;
	
	public  String 	 password = "";

	public int mVerifyType = -1;
	public int mImLevel = 0; 
	
	public Account(String accountName){
		super(accountName , null);
	}
	
	public Account(String accountName, AccountType type) {
		super(accountName, type, null);

	}

	/**
	 * With contactName "bob" and phoneNumer "555", the label is "bob(555)"; a null or empty number
	 * gives just "bob".
	 */
	public AccountShowText getAccountShowText() {
		if (phoneNumer != null && phoneNumer.length() > 0)
			return new AccountShowText(this.contactName + "(" + phoneNumer
					+ ")", this.contactName);
		else
			return new AccountShowText(this.contactName, this.contactName);
	}

	/**
	 * The remark shows only when it is non-empty and isShowRemark is set; otherwise a localized
	 * no-signature string is used, with a different colour.
	 */
	public ContactModel.ContactInfo getContactInfo() {
		if (this.accountRemark != null && this.accountRemark.length() > 0
				&& this.isShowRemark) {
		    return new ContactModel.ContactInfo(this.accountRemark ,0xffbdbdbd);
		} else {
			 return new ContactModel.ContactInfo(AppManager.getAppContext().getString(R.string.Self_Null_Signature) , 0xffffe375);
		}
	}

	public String getUnreadMsgCountStr() {
		if (AppManager.aliwwInstance.mAliwwServiceUtil == null)
			 return null;
		// Refreshes the cached count on every call, then formats it with the int overload.
		unReadMesageCount = AppManager.aliwwInstance.mAliwwServiceUtil.getUnreadMessageCount();
		return getUnreadMsgCountStr(unReadMesageCount);
	}

	public boolean isAccountActived() {
		return mImLevel != 10;
	}
	
	
	/**
	 * Bound accounts need a password, unbound accounts with a token pass, and token-less accounts
	 * need a password; a bound account with a token but no password cannot log in.
	 */
	public boolean isCanLogin(){
		if(isBoundAccount && password != null && password.length() > 0){
			return true;
		}else if(isHasToken && !isBoundAccount ){
			return true;
		}else if(!isHasToken && password != null && password.length() > 0 ){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public String toString() {
		return getContactName();
	}
}
