package com.alibaba.mobileim.model;

import com.alibaba.mobileim.xml.AccountType;
import com.alibaba.mobileim.xml.StatusType;

public class ContactModel extends ContactNode{
	public StatusType statusType = StatusType.defaultType;
	public int accountRemarkUpdateFlag = 0;
	public long groupId = GroupModel.INVALID_GROUP_ID;
	public String recentMessage = null;
	public int unreadCnt = 0;
	public boolean isBlack = false;
	public String editBoxMessage = null;
	
	public static class ContactInfo {
		public String showText = "";
		public int color = 0;

		public ContactInfo(String decr, int color){
			this.showText  = decr;
			this.color = color;
		}
	}
	
	public ContactInfo getContactInfo(){
		String decr = "";
		int color = 0;
		if (this.recentMessage != null && this.recentMessage.length() > 0){
			decr = this.recentMessage;
			color = 0xFFFFE375;
		}else if(accountRemark != null && accountRemark.length() > 0){
			decr = accountRemark;
			color = 0xFFbdbdbd;
		}
		
		return new ContactInfo(decr, color);
	}
	
	public ContactModel(String contact){
		super(contact, null);
	}
	
	public ContactModel(String contact, AccountType accountType, String accountRemark){
		super(contact, accountType, accountRemark);
	}
	
	
	
	public String getUnreadMsgCountStr(){
		return getUnreadMsgCountStr(unreadCnt);
	}
	
	@Override
	public String toString(){
		return getContactName();
	}
}
