/*
 * Gives a do-nothing base for the IM client operations: login, contacts, blacklist, messages,
 * listeners, groups and quick replies. Every method is package-private and has an empty body. Void
 * methods do nothing, and list and object getters return null. Most int methods return 0, but
 * addFastReply returns 0x21. A subclass has to override a method for it to have any effect.
 */
package com.aliyun.mobile.imservice;

import java.util.List;

public class IMServiceAdapter {
	void changeStatus(int status){};
	void login(String id,String pwd,boolean savePwd,boolean autoLogin,boolean bForceLogin){};
	void logout(String id){};
	void registerConnectionListener(IConnectionListener listener){};
	void unregisterConnectionListener(IConnectionListener listener){};
	void chgServerMode(boolean bIsCNServer){};
	int getUnreadMsgCnt(long eAppTagType){return 0;};	
	int removeMessage(long msgId){return 0;};
	int removeAllMessage(String id){return 0;};
	void addContact(String id,int category){};
	void removeContact(String id,int category){};
	void addBlack(String id){};
	void removeBlack(String id){};
	void changeVerifyType(int verifyType){};
	void sendVerifyInfo(String id,String verifyInfo,String message){};
	void acceptAddContact(String id){};
	void rejectAddContact(String id,String reason){};	
	void registerChatSessionListener(IChatSessionListener l){};
	void unregisterChatSessionListener(IChatSessionListener l){};
	void registerPresenceListener(IPresenceListener l){};
	void unregisterPresenceListener(IPresenceListener l){};
	void registerContactListListener(IContactListListener l){};
	void unregisterContactListListener(IContactListListener l){};
	IChatSession getChatSession(String  id){return null;};
	void sendMessage(String id,String message){};
	/**
	 * Null here means no list at all, not an empty one, so callers of the base class must check
	 * for null.
	 */
	List getAllContactList(int eSort){return null;};
	List getContactList(int eSort){return null;};
	List getBlackList(){return null;};
	List getRecentContactList(){return null;};
	void removeRecentContact(String id){};
	List getGroupList (int eSort){return null;};
	int getGroupCnt (long groupId){return 0;};
	int getGroupOnlineCnt (long groupId){return 0;};
	List getFastReplyList(){return null;};
	/**
	 * Unlike the other int methods, which return 0, this default returns 0x21.
	 */
	int addFastReply(String fastReplyItem){return 0x21;};
	void removeFastReply(int fastReplyIndex){};
	void modifyFastReply(int index , String newFastReply){};
	 List getAccounts(){return null;};
	 
	 IAccount getCurrentAccount(){return null;};
	};
