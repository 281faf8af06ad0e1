/*
 * Server side of the Binder interface: an abstract Binder that a service subclasses to implement
 * IConnection. The constructor registers the object under DESCRIPTOR. Remote calls then arrive in
 * onTransact, which checks the interface token, reads the arguments in the order
 * IConnection$Stub$Proxy wrote them, calls the matching abstract method, and writes a no-exception
 * marker followed by any result. asInterface picks between this local object and a new proxy, so
 * callers in the same process skip parceling entirely. The TRANSACTION_ constants are shared with
 * the proxy and identify each call.
 */
package com.aliyun.mobile.imservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every IConnection method stays abstract here; a concrete subclass provides the behaviour and
 * this class only moves data in and out of parcels.
 */
public abstract class IConnection$Stub extends Binder implements IConnection {

	/**
	 * Used both to register the local interface and to check each incoming token; it matches the
	 * proxy's getInterfaceDescriptor string.
	 */
	private static final String DESCRIPTOR = "com.aliyun.mobile.imservice.IConnection";
    /**
     * Codes are FIRST_CALL_TRANSACTION (which is 1) plus a fixed offset, so this one is 1 + 20 =
     * 21. The offsets run from 0 to 58 with each used once, so every one of the 59 methods has a
     * distinct code. Changing an offset breaks any peer built with the old numbering.
     */
    static final int TRANSACTION_chgServerMode              = IBinder.FIRST_CALL_TRANSACTION + 20;
    static final int TRANSACTION_logout						= IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_login						= IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_cancel                     = IBinder.FIRST_CALL_TRANSACTION + 10;
    /**
     * Offsets 0 to 7 cover the four register and four unregister listener calls.
     */
    static final int TRANSACTION_registerConnectionListener			= IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_registerContactListListener		= IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_registerPresenceListener			= IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_registerChatSessionListener		= IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_unregisterConnectionListener		= IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_unregisterContactListListener		= IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_unregisterPresenceListener			= IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_unregisterChatSessionListener		= IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_getCurrentAccount					= IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_getCurrentWebMD5					= IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int TRANSACTION_getCurrentToken					= IBinder.FIRST_CALL_TRANSACTION + 12;
    /**
     * Offsets are not in declaration order; what matters is that each constant is unique and that
     * proxy and stub use the same one.
     */
    static final int TRANSACTION_getGroupCnt                        = IBinder.FIRST_CALL_TRANSACTION + 45;
   
    static final int TRANSACTION_getGroupOnlineCnt					= IBinder.FIRST_CALL_TRANSACTION + 46;
    static final int TRANSACTION_getOwner							= IBinder.FIRST_CALL_TRANSACTION + 43;
    static final int TRANSACTION_getStatus							= IBinder.FIRST_CALL_TRANSACTION + 44;
    static final int TRANSACTION_getAllGroupList             		= IBinder.FIRST_CALL_TRANSACTION + 14;
    static final int TRANSACTION_getRecentContactList				= IBinder.FIRST_CALL_TRANSACTION + 16;
    static final int TRANSACTION_getContactList						= IBinder.FIRST_CALL_TRANSACTION + 15;
    static final int TRANSACTION_getBlackList						= IBinder.FIRST_CALL_TRANSACTION + 17;
    static final int TRANSACTION_getChatSession					= IBinder.FIRST_CALL_TRANSACTION + 37;
    static final int TRANSACTION_getChatSessions					= IBinder.FIRST_CALL_TRANSACTION + 38;
    static final int TRANSACTION_getFastReplyList					= IBinder.FIRST_CALL_TRANSACTION + 39;
    static final int TRANSACTION_addFastReply						= IBinder.FIRST_CALL_TRANSACTION + 41;
    static final int TRANSACTION_modifyFastReply					= IBinder.FIRST_CALL_TRANSACTION + 42;
    static final int TRANSACTION_removeFastReply					= IBinder.FIRST_CALL_TRANSACTION + 40;
    static final int TRANSACTION_changeStatus						= IBinder.FIRST_CALL_TRANSACTION + 18;
    static final int TRANSACTION_getUnreadMsgCnt					= IBinder.FIRST_CALL_TRANSACTION + 47;
    static final int TRANSACTION_changeSignature					= IBinder.FIRST_CALL_TRANSACTION + 19;
    static final int TRANSACTION_sendMessage						= IBinder.FIRST_CALL_TRANSACTION + 21;
    static final int TRANSACTION_removeAllMessage					= IBinder.FIRST_CALL_TRANSACTION + 22;
    static final int TRANSACTION_addContact							= IBinder.FIRST_CALL_TRANSACTION + 23;
    static final int TRANSACTION_removeContact						= IBinder.FIRST_CALL_TRANSACTION + 24;
    static final int TRANSACTION_sendVerifyInfo						= IBinder.FIRST_CALL_TRANSACTION + 25;
    static final int TRANSACTION_rejectAddContact					= IBinder.FIRST_CALL_TRANSACTION + 26;
    static final int TRANSACTION_acceptAddContact					= IBinder.FIRST_CALL_TRANSACTION + 27;
    static final int TRANSACTION_changeVerifyType					= IBinder.FIRST_CALL_TRANSACTION + 28;
    static final int TRANSACTION_removeRecent						= IBinder.FIRST_CALL_TRANSACTION + 29;
    static final int TRANSACTION_removeStranger						= IBinder.FIRST_CALL_TRANSACTION + 30;
    static final int TRANSACTION_addBlack							= IBinder.FIRST_CALL_TRANSACTION + 31;
    static final int TRANSACTION_removeBlack						= IBinder.FIRST_CALL_TRANSACTION + 32;
    static final int TRANSACTION_getContactVerify					= IBinder.FIRST_CALL_TRANSACTION + 33;
    static final int TRANSACTION_getContactUDBProfile				= IBinder.FIRST_CALL_TRANSACTION + 34;
    static final int TRANSACTION_getContactPortrait					= IBinder.FIRST_CALL_TRANSACTION + 35;
    static final int TRANSACTION_getContactSignature				= IBinder.FIRST_CALL_TRANSACTION + 36;
    static final int TRANSACTION_getOperationMessage				= IBinder.FIRST_CALL_TRANSACTION + 48;
    static final int TRANSACTION_setBlockStranger					= IBinder.FIRST_CALL_TRANSACTION + 49;
    static final int TRANSACTION_getCurrSigXML						= IBinder.FIRST_CALL_TRANSACTION + 50;
    static final int TRANSACTION_sendFile							= IBinder.FIRST_CALL_TRANSACTION + 51;
    static final int TRANSACTION_recvFile							= IBinder.FIRST_CALL_TRANSACTION + 52;
    static final int TRANSACTION_cancelFile							= IBinder.FIRST_CALL_TRANSACTION + 53;
    static final int TRANSACTION_checkAuth							= IBinder.FIRST_CALL_TRANSACTION + 54;
    static final int TRANSACTION_updateAuth							= IBinder.FIRST_CALL_TRANSACTION + 55;
    static final int TRANSACTION_cancelAuth							= IBinder.FIRST_CALL_TRANSACTION + 56;
    static final int TRANSACTION_getRemarkMsg						= IBinder.FIRST_CALL_TRANSACTION + 57;
    static final int TRANSACTION_getWebSession						= IBinder.FIRST_CALL_TRANSACTION + 58;

    
	/**
	 * attachInterface records this object under DESCRIPTOR so that queryLocalInterface in
	 * asInterface can find it from the same process.
	 */
	public IConnection$Stub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Returns null for a null binder, the object itself when it is local, and otherwise a new
	 * proxy over the binder.
	 */
	public static IConnection asInterface(IBinder obj) {
		if (obj == null)
			return null;
		// queryLocalInterface only yields a result when the binder is a local object registered
		// under this descriptor; for a remote binder it gives null.
		android.os.IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
		// The instanceof test guards against a local object registered under this descriptor that
		// does not implement IConnection; in that case the code falls through to a proxy.
		if (iface != null && iface instanceof IConnection)
			return (IConnection) iface;
		// A fresh proxy is made on each call; proxies hold no state beyond the binder, so several
		// can wrap the same binder.
		return new IConnection$Stub$Proxy(obj);
	}

	/**
	 * The stub is its own binder, so handing it to writeStrongBinder passes this object.
	 */
	public IBinder asBinder() {
		return this;
	}

	/**
	 * Dispatches one incoming transaction by code. Every handled case checks the token, reads
	 * arguments in the proxy's write order, calls the abstract method, then writes the reply, and
	 * returns true to mark the code as handled.
	 */
	@Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
        // Answers a descriptor query from the framework; no token is checked because the caller
        // may not yet know which interface it is talking to.
        case INTERFACE_TRANSACTION: {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // The first four cases have no braces and share the switch's scope, so their locals carry
        // distinct names; later cases are braced, which lets names such as _listener and _result
        // repeat.
        case TRANSACTION_chgServerMode:
            // Throws SecurityException if the token does not match DESCRIPTOR, before any argument
            // is read.
            data.enforceInterface(DESCRIPTOR);
            // Any nonzero int counts as true, which matches the proxy's 1/0 encoding and also
            // accepts other nonzero values.
            boolean _bSecureFlag = (0!=data.readInt())?true:false;
            this.chgServerMode(_bSecureFlag);
            // Written after the call returns; an exception thrown by chgServerMode skips this line
            // and leaves error reporting to the Binder machinery.
            reply.writeNoException();
            return true;

        case TRANSACTION_logout:
			data.enforceInterface(DESCRIPTOR);
			String _logout_reason = data.readString();
			this.logout(_logout_reason);
			reply.writeNoException();
        	return true;

        // Reads the nine values by position: person string, password string, four-byte bOnline,
        // the int the proxy sent as loginFlags, four more booleans, then the final string. Adding
        // or reordering a field needs the same change in the proxy.
        case TRANSACTION_login:
			data.enforceInterface(DESCRIPTOR);
			String _login_sPerson = data.readString();
			String _login_password = data.readString();
			boolean _login_bOnline = 0 != data.readInt();
			int _login_interfaceID = data.readInt();
			boolean _login_bEncryptRemark = 0 != data.readInt();
			boolean _login_bEncryptContent = 0 != data.readInt();
			boolean _login_bDecryptRemarkFlag = 0 != data.readInt();
			boolean _login_bDecryptContentFlag = 0 != data.readInt();
			// Last value in the request; it is whatever the proxy wrote ninth.
			String _login_token = data.readString();
			this.login(_login_sPerson, _login_password, _login_bOnline, _login_interfaceID, _login_bEncryptRemark, _login_bEncryptContent, _login_bDecryptRemarkFlag, _login_bDecryptContentFlag, _login_token);
			reply.writeNoException();
			return true;

        // No arguments beyond the token.
        case TRANSACTION_cancel:
            data.enforceInterface(DESCRIPTOR);
            this.cancel();
            reply.writeNoException();
            return true;

        case TRANSACTION_registerConnectionListener: {
            data.enforceInterface(DESCRIPTOR);
            // Turns the incoming binder back into a listener: the original object if the caller is
            // in this process, a proxy otherwise, or null if a null binder was sent.
            IConnectionListener _listener = IConnectionListener.Stub.asInterface(data.readStrongBinder());
            this.registerConnectionListener(_listener);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_registerContactListListener: {
            data.enforceInterface(DESCRIPTOR);
            IContactListListener _listener = IContactListListener.Stub.asInterface(data.readStrongBinder());
            this.registerContactListListener(_listener);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_registerPresenceListener: {
            data.enforceInterface(DESCRIPTOR);
            IPresenceListener _listener = IPresenceListener.Stub.asInterface(data.readStrongBinder());
            this.registerPresenceListener(_listener);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_registerChatSessionListener: {
            data.enforceInterface(DESCRIPTOR);
            IChatSessionListener _listener = IChatSessionListener.Stub.asInterface(data.readStrongBinder());
            this.registerChatSessionListener(_listener);
            reply.writeNoException();
            return true;
        }
        // Rebuilds the listener the same way as registration; whether the implementation can match
        // it to an earlier registration is up to the subclass.
        case TRANSACTION_unregisterConnectionListener: {
            data.enforceInterface(DESCRIPTOR);
            IConnectionListener _listener = IConnectionListener.Stub.asInterface(data.readStrongBinder());
            this.unregisterConnectionListener(_listener);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_unregisterContactListListener: {
            data.enforceInterface(DESCRIPTOR);
            IContactListListener _listener = IContactListListener.Stub.asInterface(data.readStrongBinder());
            this.unregisterContactListListener(_listener);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_unregisterPresenceListener: {
            data.enforceInterface(DESCRIPTOR);
            IPresenceListener _listener = IPresenceListener.Stub.asInterface(data.readStrongBinder());
            this.unregisterPresenceListener(_listener);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_unregisterChatSessionListener: {
            data.enforceInterface(DESCRIPTOR);
            IChatSessionListener _listener = IChatSessionListener.Stub.asInterface(data.readStrongBinder());
            this.unregisterChatSessionListener(_listener);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getCurrentAccount: {
            data.enforceInterface(DESCRIPTOR);
            // The account object goes back as a binder reference; a null result is written as a
            // null binder, which the proxy turns back into null.
            IAccount _result = this.getCurrentAccount();
            reply.writeNoException();
            reply.writeStrongBinder((null==_result)? null : _result.asBinder());
            return true;
        }
        case TRANSACTION_getCurrentToken: {
            data.enforceInterface(DESCRIPTOR);
            String _result = this.getCurrentToken();
            reply.writeNoException();
            // Result strings go after the no-exception marker, which is the order the proxy's
            // readException and readString expect.
            reply.writeString(_result);
            return true;
        }
        case TRANSACTION_getCurrentWebMD5: {
            data.enforceInterface(DESCRIPTOR);
            String _result = this.getCurrentWebMD5();
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }        
        case TRANSACTION_getGroupCnt: {
            data.enforceInterface(DESCRIPTOR);
            // Reads the long the proxy wrote as the group id.
            long _flags = data.readLong();
            int _result = this.getGroupCnt(_flags);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        
        case TRANSACTION_getGroupOnlineCnt: {
            data.enforceInterface(DESCRIPTOR);
            long _flags = data.readLong();
            int _result = this.getGroupOnlineCnt(_flags);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        case TRANSACTION_getOwner: {
            data.enforceInterface(DESCRIPTOR);
            String _result = this.getOwner();
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }
        case TRANSACTION_getStatus: {
            data.enforceInterface(DESCRIPTOR);
            int _result = this.getStatus();
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        case TRANSACTION_getAllGroupList: {
            data.enforceInterface(DESCRIPTOR);
            List _result = this.getAllGroupList();
            reply.writeNoException();
            // writeTypedList writes each element's own parcel data, so the list must hold
            // Parcelable objects that the proxy's Group or Contact creator can read back.
            reply.writeTypedList(_result);
            return true;
        }
        case TRANSACTION_getContactList: {
            data.enforceInterface(DESCRIPTOR);
            long _flags = data.readLong();
            List _result = this.getContactList(_flags);
            reply.writeNoException();
            reply.writeTypedList(_result);
            return true;
        }
        case TRANSACTION_getRecentContactList: {
            data.enforceInterface(DESCRIPTOR);
            List _result = this.getRecentContactList();
            reply.writeNoException();
            reply.writeTypedList(_result);
            return true;
        }
        case TRANSACTION_getBlackList: {
            data.enforceInterface(DESCRIPTOR);
            List _result = this.getBlackList();
            reply.writeNoException();
            reply.writeTypedList(_result);
            return true;
        }
        case TRANSACTION_getChatSession: {
            data.enforceInterface(DESCRIPTOR);
            String _userId = data.readString();
            IChatSession _result = this.getChatSession(_userId);
            reply.writeNoException();
            // A null session is sent as a null binder, so the proxy's getChatSession returns null.
            reply.writeStrongBinder((null==_result)? null : _result.asBinder());
            return true;
        }
        case TRANSACTION_getChatSessions: {
            data.enforceInterface(DESCRIPTOR);
            List _result = this.getChatSessions();
            reply.writeNoException();
            // writeList tags each element with its type, which lets the proxy's readArrayList
            // decode mixed element types.
            reply.writeList(_result);
            return true;
        }
        case TRANSACTION_getFastReplyList: {
            data.enforceInterface(DESCRIPTOR);
            List _result = this.getFastReplyList();
            reply.writeNoException();
            reply.writeList(_result);
            return true;
        }
        case TRANSACTION_addFastReply: {
            data.enforceInterface(DESCRIPTOR);
            // Reads the single string the proxy sent as the message and returns the new long the
            // implementation gives back.
            String _userId = data.readString();
            long _result = this.addFastReply(_userId);
            reply.writeNoException();
            reply.writeLong(_result);
            return true;
        }
        case TRANSACTION_modifyFastReply: {
            data.enforceInterface(DESCRIPTOR);
            // The long is read before the string, matching the proxy's write order.
            long _id = data.readLong();
            String _userId = data.readString();
            this.modifyFastReply(_id, _userId);
            reply.writeNoException();
            return true;
        }
        // Only a long is read; there is no result.
        case TRANSACTION_removeFastReply: {
            data.enforceInterface(DESCRIPTOR);
            long _id = data.readLong();
            this.removeFastReply(_id);
            reply.writeNoException();
            return true;
        }
        
        case TRANSACTION_changeStatus: {
            data.enforceInterface(DESCRIPTOR);
            int _status = data.readInt();
            this.changeStatus(_status);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getUnreadMsgCnt: {
            data.enforceInterface(DESCRIPTOR);
            // Reads the long id and writes the int count.
            long _flags = data.readLong();
            int _result = this.getUnreadMsgCnt(_flags);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        case TRANSACTION_changeSignature: {
            data.enforceInterface(DESCRIPTOR);
            String _sig = data.readString();
            this.changeSignature(_sig);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_sendMessage: {
            data.enforceInterface(DESCRIPTOR);
            String _contactId = data.readString();
            String _msg = data.readString();
            // The third value is decoded from its int, with nonzero meaning true.
            boolean _bNotify = data.readInt()!=0;
            this.sendMessage(_contactId, _msg, _bNotify);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_removeAllMessage: {
            data.enforceInterface(DESCRIPTOR);
            // No arguments; the int result follows the no-exception marker.
            int _result = this.removeAllMessage();
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        case TRANSACTION_addContact: {
            data.enforceInterface(DESCRIPTOR);
            String _contactId = data.readString();
            this.addContact(_contactId);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_removeContact: {
            data.enforceInterface(DESCRIPTOR);
            String _contactId = data.readString();
            this.removeContact(_contactId);
            reply.writeNoException();
            return true;
        }
        // Three strings are read in the order the proxy writes them.
        case TRANSACTION_sendVerifyInfo: {
            data.enforceInterface(DESCRIPTOR);
            String _userId = data.readString();
            String _phoneNumber = data.readString();
            String _phoneRemark = data.readString();
            this.sendVerifyInfo(_userId, _phoneNumber, _phoneRemark);
            reply.writeNoException();
            return true;
        }
        // userId comes first, then the rejection text.
        case TRANSACTION_rejectAddContact: {
            data.enforceInterface(DESCRIPTOR);
            String _userId = data.readString();
            String _rejectMsg = data.readString();
            this.rejectAddContact(_userId, _rejectMsg);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_acceptAddContact: {
            data.enforceInterface(DESCRIPTOR);
            String _userId = data.readString();
            this.acceptAddContact(_userId);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_changeVerifyType: {
            data.enforceInterface(DESCRIPTOR);
            int _addType = data.readInt();
            this.changeVerifyType(_addType);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_removeRecent: {
            data.enforceInterface(DESCRIPTOR);
            String _userId = data.readString();
            this.removeRecent(_userId);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_removeStranger: {
            data.enforceInterface(DESCRIPTOR);
            String _userId = data.readString();
            this.removeStranger(_userId);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_addBlack: {
            data.enforceInterface(DESCRIPTOR);
            String _userId = data.readString();
            this.addBlack(_userId);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_removeBlack: {
            data.enforceInterface(DESCRIPTOR);
            String _userId = data.readString();
            this.removeBlack(_userId);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getContactVerify: {
            data.enforceInterface(DESCRIPTOR);
            String _userId = data.readString();
            // Reads the int the proxy sent as its second argument and passes it on unchanged.
            int _timestamp = data.readInt();
            this.getContactVerify(_userId, _timestamp);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getContactUDBProfile: {
            data.enforceInterface(DESCRIPTOR);
            String _userId = data.readString();
            this.getContactUDBProfile(_userId);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getContactPortrait: {
            data.enforceInterface(DESCRIPTOR);
            String _userId = data.readString();
            this.getContactPortrait(_userId);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getContactSignature: {
            data.enforceInterface(DESCRIPTOR);
            // Rebuilds the proxy's writeStringList data as an ArrayList of String, or null if a
            // null list was sent.
            List _userIds = data.createStringArrayList();
            this.getContactSignature(_userIds);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getOperationMessage: {
            data.enforceInterface(DESCRIPTOR);
            byte[] _result = this.getOperationMessage();
            reply.writeNoException();
            // writeByteArray copes with a null array, which the proxy's createByteArray returns as
            // null.
            reply.writeByteArray(_result);
            return true;
        }
        case TRANSACTION_setBlockStranger: {
            data.enforceInterface(DESCRIPTOR);
            // Same nonzero-is-true decoding as the other boolean fields.
            boolean _block = data.readInt()!=0;
            this.setBlockStranger(_block);
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getCurrSigXML: {
            data.enforceInterface(DESCRIPTOR);
            String _result = this.getCurrSigXML();
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }
        case TRANSACTION_sendFile: {
            data.enforceInterface(DESCRIPTOR);
            // First string is the peer, second the file name, matching the proxy's order.
            String _partner = data.readString();
            String _filename = data.readString();
            int _result = this.sendFile(_partner, _filename);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        case TRANSACTION_recvFile: {
            data.enforceInterface(DESCRIPTOR);
            // Three strings in the proxy's order: msgId, userId, dstFile.
            String _msgid = data.readString();
            String _partner = data.readString();
            String _filename = data.readString();
            int _result = this.recvFile(_msgid, _partner, _filename);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        case TRANSACTION_cancelFile: {
            data.enforceInterface(DESCRIPTOR);
            // The single int identifies the transfer; the implementation's int result is sent
            // back.
            int _trnasID = data.readInt();
            int _result = this.cancelFile(_trnasID);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        case TRANSACTION_checkAuth: {
            data.enforceInterface(DESCRIPTOR);
            // The int is read before the string, as the proxy writes them.
            int _authID = data.readInt();
            String _msg = data.readString();
            int _result = this.checkAuth(_authID, _msg);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        // One int in, one int out, as with cancelAuth below.
        case TRANSACTION_updateAuth: {
            data.enforceInterface(DESCRIPTOR);
            int _authID = data.readInt();
            int _result = this.updateAuth(_authID);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        case TRANSACTION_cancelAuth: {
            data.enforceInterface(DESCRIPTOR);
            int _authID = data.readInt();
            int _result = this.cancelAuth(_authID);
            reply.writeNoException();
            reply.writeInt(_result);
            return true;
        }
        case TRANSACTION_getRemarkMsg: {
            data.enforceInterface(DESCRIPTOR);
            // Byte-array result written after the marker, as in getOperationMessage.
            byte[] _result = this.getRemarkMsg();
            reply.writeNoException();
            reply.writeByteArray(_result);
            return true;
        }
        case TRANSACTION_getWebSession: {
            data.enforceInterface(DESCRIPTOR);
            String _result = this.getWebSession();
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }        
        }
        // Codes not matched above go to Binder's own handling, which deals with framework-level
        // codes and otherwise returns false so the caller sees the call as unhandled.
        return super.onTransact(code, data, reply, flags);
    }

}
