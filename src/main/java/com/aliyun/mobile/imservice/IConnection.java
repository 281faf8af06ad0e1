/*
 * Contract shared by the service implementation (a subclass of IConnection$Stub) and its client
 * proxy: connection control, listener registration, contact and group queries, messaging, fast
 * replies, file transfer and auth calls. Because it extends IInterface, each implementation can
 * give back a binder through asBinder, and every method can throw RemoteException when the call
 * crosses processes. The declaration order plays no part in dispatch; each method is matched to a
 * fixed TRANSACTION_ code in IConnection$Stub.
 */
package com.aliyun.mobile.imservice;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IConnection extends IInterface {
	public void chgServerMode(boolean bSecureFlag) throws RemoteException;
	public void logout(String reason) throws RemoteException;
	/**
	 * Implementations receive the nine values in the position order the proxy writes them; the
	 * parameter names here do not affect what each position carries.
	 */
	public void login(String protocol, String userId, boolean bOnline, int loginFlags,
						boolean bEncryptRemark, boolean bEncryptContent,
						boolean bDecryptRemarkFlag, boolean bDecryptContentFlag, String password) throws RemoteException;
	public void cancel() throws RemoteException;
	public void registerConnectionListener(IConnectionListener listener) throws RemoteException;
	public void registerContactListListener(IContactListListener listener) throws RemoteException;
	public void registerPresenceListener(IPresenceListener listener) throws RemoteException;
	public void registerChatSessionListener(IChatSessionListener listener) throws RemoteException;
	public void unregisterConnectionListener(IConnectionListener listener) throws RemoteException;
	public void unregisterContactListListener(IContactListListener listener) throws RemoteException;
	public void unregisterPresenceListener(IPresenceListener listener) throws RemoteException;
	public void unregisterChatSessionListener(IChatSessionListener listener) throws RemoteException;

	public int getGroupOnlineCnt(long flags) throws RemoteException;
	public int getGroupCnt(long flags) throws RemoteException;
	public IAccount getCurrentAccount() throws RemoteException;
	public String getCurrentToken() throws RemoteException;
	public String getCurrentWebMD5() throws RemoteException;
	public String getOwner() throws RemoteException;
	public int getStatus() throws RemoteException;
	/**
	 * Over the wire this list is carried as Group parcelables, so implementations must fill it
	 * with Group objects.
	 */
	public List getAllGroupList() throws RemoteException;
	public List getRecentContactList() throws RemoteException;
	/**
	 * Elements must be Contact objects, since the stub writes the list with writeTypedList and the
	 * proxy decodes it with Contact.CREATOR; the same holds for getRecentContactList and
	 * getBlackList.
	 */
	public List getContactList(long flags) throws RemoteException;
	public List getBlackList() throws RemoteException;
	public IChatSession getChatSession(String userId) throws RemoteException;
	/**
	 * Sent with writeList, so each element must be a type Parcel.writeValue can store; the same
	 * applies to getFastReplyList.
	 */
	public List getChatSessions() throws RemoteException;
	public List getFastReplyList() throws RemoteException;
	public long addFastReply(String msg) throws RemoteException;
	public void modifyFastReply(long ID, String msg) throws RemoteException;
	public void removeFastReply(long ID) throws RemoteException;

	void changeStatus(int status) throws RemoteException;
	int getUnreadMsgCnt(long flags) throws RemoteException;
	void changeSignature(String sig) throws RemoteException;

	void sendMessage(String userId, String msg, boolean bSingle) throws RemoteException;
	int removeAllMessage() throws RemoteException;

	void addContact(String userId) throws RemoteException;
	void removeContact(String userId) throws RemoteException;

	byte[] getRemarkMsg() throws RemoteException;
	String getWebSession() throws RemoteException;

	void sendVerifyInfo(String userId, String phoneNumber, String phoneRemark) throws RemoteException;
	void rejectAddContact(String userId, String rejectMsg) throws RemoteException;
	void acceptAddContact(String userId) throws RemoteException;
	void changeVerifyType(int addType) throws RemoteException;
	void removeRecent(String userId) throws RemoteException;
	void removeStranger(String userId) throws RemoteException;
	void addBlack(String userId) throws RemoteException;
	void removeBlack(String userId) throws RemoteException;

	void getContactVerify(String userId, int verifyType) throws RemoteException;
	void getContactUDBProfile(String userId) throws RemoteException;
	void getContactPortrait(String userId) throws RemoteException;
	/**
	 * The proxy writes this with writeStringList, so every element must be a String or null.
	 */
	void getContactSignature(List userIds) throws RemoteException;
	byte[] getOperationMessage() throws RemoteException;

	void setBlockStranger(boolean block) throws RemoteException;

	String getCurrSigXML() throws RemoteException;

	int sendFile(String userID, String localName) throws RemoteException;
	int recvFile(String localName, String userID, String peerName) throws RemoteException;
	int cancelFile(int uTransID) throws RemoteException;
	int checkAuth(int uAuthID, String sSrcPerson) throws RemoteException;
	int updateAuth(int uAuthID) throws RemoteException;
	int cancelAuth(int uAuthID) throws RemoteException;
}
