/*
 * Client side of a Binder interface, turning each IConnection call into a synchronous transaction
 * on the remote IBinder it wraps. Each remote call takes a request and a reply Parcel, writes the
 * interface token and then the arguments in a fixed order, and transacts with a code from
 * IConnection$Stub. Then readException rethrows any error the other side reported, the result is
 * read, and both parcels are recycled. Parcels carry values by position with no names or tags, so
 * every write and read here must stay in step with IConnection$Stub.onTransact. Instances come
 * from IConnection$Stub.asInterface when the binder has no local IConnection behind it.
 */
package com.aliyun.mobile.imservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Package-private, so callers reach it only through IConnection$Stub.asInterface and see it as a
 * plain IConnection.
 */
class IConnection$Stub$Proxy implements IConnection {

	/**
	 * Binder handle to the implementation, used for every transact call; it is set once in the
	 * constructor and never replaced.
	 */
	private IBinder mRemote;

	/**
	 * Stores the handle as given; a null binder never gets here because asInterface returns null
	 * first.
	 */
	IConnection$Stub$Proxy(IBinder remote) {
		mRemote = remote;
	}

	/**
	 * Returns the wrapped remote binder rather than this object, so passing the proxy on in
	 * another parcel hands over the original remote endpoint.
	 */
	public IBinder asBinder() {
		return mRemote;
	}

	/**
	 * The flag travels as an int, 1 for true and 0 for false, and the receiving side treats any
	 * nonzero value as true.
	 */
	@Override
	public void chgServerMode(boolean bSecureFlag) throws RemoteException {
		// Parcels come from a shared pool; the finally block below returns both, so a pool entry
		// is not held when transact or readException throws.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The receiving stub checks this token with enforceInterface before reading any
			// argument, so it must come first and must equal the stub's DESCRIPTOR.
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeInt(bSecureFlag ? 1 : 0);
			// Flags 0 makes this a two-way call: the thread blocks until the remote side has run
			// the method and filled the reply. A dead remote process surfaces here as a
			// RemoteException.
			mRemote.transact(IConnection$Stub.TRANSACTION_chgServerMode, data, reply, 0);
			// Must run before any result is read: the reply starts with an exception header, and a
			// reported error is rethrown here instead of being mistaken for a return value.
			reply.readException();
		} finally {
			// Reply is recycled before data; the order does not matter, but neither parcel may be
			// used after this point.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void logout(String reason) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(reason);
			mRemote.transact(IConnection$Stub.TRANSACTION_logout, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Nine values travel in declaration order: two strings, one int for bOnline, loginFlags as a
	 * raw int, four more booleans as 0/1 ints, then sLoginURL. The stub reads them back by
	 * position only, so the parameter names on either side play no part in matching.
	 */
	@Override
	public void login(String sPerson, String password, boolean bOnline, int loginFlags, boolean bEncryptRemark, boolean bEncryptContent, boolean bDecryptRemarkFlag, boolean bDecryptContentFlag, String sLoginURL)
			throws RemoteException {

		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(sPerson);
			data.writeString(password);
			// Each boolean below becomes 1 or 0; the stub decodes any nonzero int as true.
			data.writeInt(bOnline==true ? 1 : 0);
			data.writeInt(loginFlags);
			data.writeInt(bEncryptRemark==true ? 1 : 0);
			data.writeInt(bEncryptContent==true ? 1 : 0);
			data.writeInt(bDecryptRemarkFlag==true ? 1 : 0);
			data.writeInt(bDecryptContentFlag==true ? 1 : 0);
			// Last in the parcel; moving this write or adding a value before it would shift every
			// later read on the stub side.
			data.writeString(sLoginURL);

			mRemote.transact(IConnection$Stub.TRANSACTION_login, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * No arguments; the parcel holds only the interface token.
	 */
	@Override
	public void cancel() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_cancel, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Sends the listener as a binder reference rather than a copy, so the service can call back
	 * into the caller's process through it.
	 */
	@Override
	public void registerConnectionListener(IConnectionListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			// A null listener is written as a null binder; on the stub side asInterface(null)
			// yields null, so the implementation receives null.
			data.writeStrongBinder((null == listener ? null : listener.asBinder()));
			mRemote.transact(IConnection$Stub.TRANSACTION_registerConnectionListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Same binder-reference pattern as registerConnectionListener, under its own transaction code.
	 */
	@Override
	public void registerContactListListener(IContactListListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeStrongBinder((null == listener ? null : listener.asBinder()));
			mRemote.transact(IConnection$Stub.TRANSACTION_registerContactListListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void registerPresenceListener(IPresenceListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeStrongBinder((null == listener ? null : listener.asBinder()));
			mRemote.transact(IConnection$Stub.TRANSACTION_registerPresenceListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void registerChatSessionListener(IChatSessionListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeStrongBinder((null == listener ? null : listener.asBinder()));
			mRemote.transact(IConnection$Stub.TRANSACTION_registerChatSessionListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Sends the listener's binder exactly as the matching register call does, under the unregister
	 * transaction code.
	 */
	@Override
	public void unregisterConnectionListener(IConnectionListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeStrongBinder((null == listener ? null : listener.asBinder()));
			mRemote.transact(IConnection$Stub.TRANSACTION_unregisterConnectionListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void unregisterContactListListener(IContactListListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeStrongBinder((null == listener ? null : listener.asBinder()));
			mRemote.transact(IConnection$Stub.TRANSACTION_unregisterContactListListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void unregisterPresenceListener(IPresenceListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeStrongBinder((null == listener ? null : listener.asBinder()));
			mRemote.transact(IConnection$Stub.TRANSACTION_unregisterPresenceListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void unregisterChatSessionListener(IChatSessionListener listener) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeStrongBinder((null == listener ? null : listener.asBinder()));
			mRemote.transact(IConnection$Stub.TRANSACTION_unregisterChatSessionListener, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Sends the group id as a long and returns the int the stub writes after its no-exception
	 * marker.
	 */
	@Override
	public int getGroupOnlineCnt(long groupId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeLong(groupId);
			mRemote.transact(IConnection$Stub.TRANSACTION_getGroupOnlineCnt, data, reply, 0);
			reply.readException();
			// Read only after readException has passed; if an error was reported, this line is
			// skipped and _result is never returned.
			_result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	@Override
	public int getGroupCnt(long groupId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeLong(groupId);
			mRemote.transact(IConnection$Stub.TRANSACTION_getGroupCnt, data, reply, 0);
			reply.readException();
			_result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * Returns a live remote object rather than a data copy.
	 */
	@Override
	public IAccount getCurrentAccount() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		IAccount _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_getCurrentAccount, data, reply, 0);
			reply.readException();
			// IAccount.Stub.asInterface wraps the returned binder: a local object when the account
			// lives in this process, a proxy otherwise, and null when the stub wrote a null
			// binder.
			_result = IAccount.Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	@Override
	public String getCurrentToken() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_getCurrentToken, data, reply, 0);
			reply.readException();
			// readString returns null when the stub wrote a null string, so callers can receive
			// null here.
			_result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	@Override
	public String getCurrentWebMD5() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_getCurrentWebMD5, data, reply, 0);
			reply.readException();
			_result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	@Override
	public String getOwner() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_getOwner, data, reply, 0);
			reply.readException();
			_result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	@Override
	public int getStatus() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_getStatus, data, reply, 0);
			reply.readException();
			_result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * Elements come back as Group objects because the stub writes them with writeTypedList.
	 */
	@Override
	public List getAllGroupList() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_getAllGroupList, data, reply, 0);
			reply.readException();
			// createTypedArrayList rebuilds each element through Group.CREATOR and returns null
			// when the stub wrote a null list.
			_result = reply.createTypedArrayList(Group.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * Same typed-list decoding as getAllGroupList, but elements are rebuilt through
	 * Contact.CREATOR.
	 */
	@Override
	public List getRecentContactList() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_getRecentContactList, data, reply, 0);
			reply.readException();
			_result = reply.createTypedArrayList(Contact.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * The group id goes over as a long; the returned list is decoded with Contact.CREATOR.
	 */
	@Override
	public List getContactList(long groupID) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeLong(groupID);
			mRemote.transact(IConnection$Stub.TRANSACTION_getContactList, data, reply, 0);
			reply.readException();
			_result = reply.createTypedArrayList(Contact.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * Decoded exactly like getRecentContactList.
	 */
	@Override
	public List getBlackList() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_getBlackList, data, reply, 0);
			reply.readException();
			_result = reply.createTypedArrayList(Contact.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * The contact id is sent as a string; the reply is a binder that is wrapped as an
	 * IChatSession, or null if the stub wrote none.
	 */
	@Override
	public IChatSession getChatSession(String contactID) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		IChatSession _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(contactID);
			mRemote.transact(IConnection$Stub.TRANSACTION_getChatSession, data, reply, 0);
			reply.readException();
			_result = IChatSession.Stub.asInterface(reply.readStrongBinder());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * Unlike the typed lists above, this reply is a generic list written with writeList on the
	 * stub side.
	 */
	@Override
	public List getChatSessions() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_getChatSessions, data, reply, 0);
			reply.readException();
			// readArrayList decodes each element by the type tag writeList stored, using this
			// class's loader to resolve Parcelable or Serializable classes; elements are not
			// IChatSession binders unless the implementation writes them as such.
			_result = reply.readArrayList(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	@Override
	public List getFastReplyList() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_getFastReplyList, data, reply, 0);
			reply.readException();
			// Generic-list decoding, as in getChatSessions.
			_result = reply.readArrayList(getClass().getClassLoader());
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * Returns the long the stub writes after calling addFastReply.
	 */
	@Override
	public long addFastReply(String message) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		long _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(message);
			mRemote.transact(IConnection$Stub.TRANSACTION_addFastReply, data, reply, 0);
			reply.readException();
			_result = reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * ID is written before message, and the stub reads them back in that order.
	 */
	@Override
	public void modifyFastReply(long ID, String message) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeLong(ID);
			data.writeString(message);
			mRemote.transact(IConnection$Stub.TRANSACTION_modifyFastReply, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	/**
	 * Only the long ID is sent; no result is read back.
	 */
	@Override
	public void removeFastReply(long ID) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeLong(ID);
			mRemote.transact(IConnection$Stub.TRANSACTION_removeFastReply, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	/**
	 * The status is an opaque int passed through unchanged.
	 */
	@Override
	public void changeStatus(int status) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeInt(status);
			mRemote.transact(IConnection$Stub.TRANSACTION_changeStatus, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Sends a long id and returns the int count from the reply.
	 */
	@Override
	public int getUnreadMsgCnt(long chatsessionID) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeLong(chatsessionID);
			mRemote.transact(IConnection$Stub.TRANSACTION_getUnreadMsgCnt, data, reply, 0);
			reply.readException();
			_result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * The signature string is sent as is; null is allowed by writeString.
	 */
	@Override
	public void changeSignature(String sig) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(sig);
			mRemote.transact(IConnection$Stub.TRANSACTION_changeSignature, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Order is contactId, msg, then bNotify as a 0/1 int; the stub reads three values in the same
	 * order.
	 */
	@Override
	public void sendMessage(String contactId, String msg, boolean bNotify)	throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(contactId);
			data.writeString(msg);
			data.writeInt(bNotify ? 1 : 0);
			mRemote.transact(IConnection$Stub.TRANSACTION_sendMessage, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	/**
	 * Returning from inside try is safe here: readInt runs before the finally block recycles the
	 * reply.
	 */
	@Override
	public int removeAllMessage() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_removeAllMessage, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * One string argument and no result, a shape shared by removeContact, acceptAddContact,
	 * removeRecent, removeStranger, addBlack, removeBlack, getContactUDBProfile and
	 * getContactPortrait.
	 */
	@Override
	public void addContact(String contactId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(contactId);
			mRemote.transact(IConnection$Stub.TRANSACTION_addContact, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void removeContact(String contactId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(contactId);
			mRemote.transact(IConnection$Stub.TRANSACTION_removeContact, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Three strings in order userId, phoneNumber, phoneRemark.
	 */
	@Override
	public void sendVerifyInfo(String userId, String phoneNumber, String phoneRemark)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(userId);
			data.writeString(phoneNumber);
			data.writeString(phoneRemark);
			mRemote.transact(IConnection$Stub.TRANSACTION_sendVerifyInfo, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * userId is written before rejectMsg.
	 */
	@Override
	public void rejectAddContact(String userId, String rejectMsg) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(userId);
			data.writeString(rejectMsg);
			mRemote.transact(IConnection$Stub.TRANSACTION_rejectAddContact, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void acceptAddContact(String userId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(userId);
			mRemote.transact(IConnection$Stub.TRANSACTION_acceptAddContact, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	/**
	 * The int is passed through unchanged; no result is read.
	 */
	@Override
	public void changeVerifyType(int addType) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeInt(addType);
			mRemote.transact(IConnection$Stub.TRANSACTION_changeVerifyType, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	@Override
	public void removeRecent(String userId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(userId);
			mRemote.transact(IConnection$Stub.TRANSACTION_removeRecent, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	@Override
	public void removeStranger(String userId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(userId);
			mRemote.transact(IConnection$Stub.TRANSACTION_removeStranger, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	@Override
	public void addBlack(String userId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(userId);
			mRemote.transact(IConnection$Stub.TRANSACTION_addBlack, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	@Override
	public void removeBlack(String userId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(userId);
			mRemote.transact(IConnection$Stub.TRANSACTION_removeBlack, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	/**
	 * userId is written first, then the int flag; the stub reads the same two values in that
	 * order.
	 */
	@Override
	public void getContactVerify(String userId, int flag) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(userId);
			data.writeInt(flag);
			mRemote.transact(IConnection$Stub.TRANSACTION_getContactVerify, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	@Override
	public void getContactUDBProfile(String userId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(userId);
			mRemote.transact(IConnection$Stub.TRANSACTION_getContactUDBProfile, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	@Override
	public void getContactPortrait(String userId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(userId);
			mRemote.transact(IConnection$Stub.TRANSACTION_getContactPortrait, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	/**
	 * writeStringList requires every element to be a String or null; the stub rebuilds it with
	 * createStringArrayList. A null list is written as null and arrives as null.
	 */
	@Override
	public void getContactSignature(List userIds) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeStringList(userIds);
			mRemote.transact(IConnection$Stub.TRANSACTION_getContactSignature, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	/**
	 * createByteArray returns the whole array the stub wrote, or null if it wrote a null array.
	 */
	@Override
	public byte[] getOperationMessage() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		byte[] _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_getOperationMessage, data, reply, 0);
			reply.readException();
			_result = reply.createByteArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * The flag is encoded as 1 or 0.
	 */
	@Override
	public void setBlockStranger(boolean block) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeInt(block==true ? 1 : 0);
			mRemote.transact(IConnection$Stub.TRANSACTION_setBlockStranger, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Plain string result, possibly null.
	 */
	@Override
	public String getCurrSigXML() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_getCurrSigXML, data, reply, 0);
			reply.readException();
			_result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * userId is written before fileName; the int result is returned after readException passes.
	 */
	@Override
	public int sendFile(String userId, String fileName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(userId);
			data.writeString(fileName);
			mRemote.transact(IConnection$Stub.TRANSACTION_sendFile, data, reply, 0);
			reply.readException();
			_result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * Three strings in order msgId, userId, dstFile, then an int result.
	 */
	@Override
	public int recvFile(String msgId, String userId, String dstFile) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeString(msgId);
			data.writeString(userId);
			data.writeString(dstFile);
			mRemote.transact(IConnection$Stub.TRANSACTION_recvFile, data, reply, 0);
			reply.readException();
			_result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * One int in and one int out.
	 */
	@Override
	public int cancelFile(int uTrnasID) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeInt(uTrnasID);
			mRemote.transact(IConnection$Stub.TRANSACTION_cancelFile, data, reply, 0);
			reply.readException();
			_result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * uAuthID as an int first, then message as a string.
	 */
	@Override
	public int checkAuth(int uAuthID, String message) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeInt(uAuthID);
			data.writeString(message);
			mRemote.transact(IConnection$Stub.TRANSACTION_checkAuth, data, reply, 0);
			reply.readException();
			_result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * Same single-int request and int reply as cancelFile.
	 */
	@Override
	public int updateAuth(int uAuthID) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeInt(uAuthID);
			mRemote.transact(IConnection$Stub.TRANSACTION_updateAuth, data, reply, 0);
			reply.readException();
			_result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	@Override
	public int cancelAuth(int uAuthID) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			data.writeInt(uAuthID);
			mRemote.transact(IConnection$Stub.TRANSACTION_cancelAuth, data, reply, 0);
			reply.readException();
			_result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * Byte-array result decoded like getOperationMessage.
	 */
	@Override
	public byte[] getRemarkMsg() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		byte[] _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_getRemarkMsg, data, reply, 0);
			reply.readException();
			_result = reply.createByteArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * String result, possibly null.
	 */
	@Override
	public String getWebSession() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String _result;
		try {
			data.writeInterfaceToken(getInterfaceDescriptor());
			mRemote.transact(IConnection$Stub.TRANSACTION_getWebSession, data, reply, 0);
			reply.readException();
			_result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return _result;
	}

	/**
	 * Written as the interface token on every call; it must equal IConnection$Stub.DESCRIPTOR, or
	 * enforceInterface on the receiving side rejects the transaction.
	 */
	public String getInterfaceDescriptor() {
		return "com.aliyun.mobile.imservice.IConnection";
	}

}
