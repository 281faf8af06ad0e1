/*
 * Hand-written binder contract for reading an account across processes. Stub is the serving side:
 * subclasses such as Account supply the getters, and onTransact maps each transaction code to one
 * of them. Proxy is the calling side: each method sends the matching code and reads back the
 * reply. Stub and Proxy share DESCRIPTOR and the TRANSACTION_ codes, and a Proxy call works only
 * if both ends use the same values and write and read the reply in the same order.
 */
package com.aliyun.mobile.imservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each getter can run in another process, which is why each one declares RemoteException.
 */
public interface IAccount extends IInterface {
    public String getAccountId() throws RemoteException;
    public int getDefaultPresence() throws RemoteException;
    public String getDisplayName() throws RemoteException;
    public String getPhoneNum() throws RemoteException;
    public boolean isEAccount() throws RemoteException;
    public boolean isHangup() throws RemoteException;
    public boolean isMute() throws RemoteException;
    public boolean isPwdNull() throws RemoteException;
    public boolean isPwdSaved() throws RemoteException;
    public boolean isViberate() throws RemoteException;

	public static abstract class Stub extends Binder implements IAccount{
		/**
		 * Proxy writes this as the interface token, and Stub checks it with enforceInterface, so
		 * both processes must use exactly this string.
		 */
		private static final String DESCRIPTOR = "com.aliyun.mobile.imservice.IAccount";

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface can
			// return it directly when the caller is in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.aliyun.mobile.imservice.IAccount interface,
		 * generating a proxy if needed.
		 */
		public static IAccount asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// A non-null result means the binder is a local Stub, so its methods are called
			// directly with no parceling.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IAccount))) {
				return ((IAccount) iin);
			}
			// Remote binder: wrap it so that each call becomes a transact on obj.
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Each case checks the token, calls the local getter, writes the no-exception header
			// and then the value; Proxy reads them back in this order.
			switch (code) {
			// Standard binder query for the interface name; no token check is done here.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getAccountId: {
				// Throws SecurityException if the caller's token is not DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getAccountId();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getDisplayName:{
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getDisplayName();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getPhoneNum:{
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getPhoneNum();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getDefaultPresence:{
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getDefaultPresence();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_isPwdSaved:{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isPwdSaved();
				reply.writeNoException();
				// Booleans travel as int 1 or 0; Proxy treats any non-zero value as true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_isViberate:{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isViberate();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_isMute:{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isMute();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_isEAccount:{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isEAccount();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_isHangup:{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isHangup();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			case TRANSACTION_isPwdNull:{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isPwdNull();
				reply.writeNoException();
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}

			}
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Calling-side wrapper around a remote binder. Each method takes two pooled parcels,
		 * writes the token, transacts and waits, reads the exception header and then one value,
		 * and recycles both parcels.
		 */
		static class Proxy implements IAccount{
		    private IBinder mRemote;

		    Proxy(IBinder remote) {
		        mRemote = remote;
		    }


		    @Override
		    public IBinder asBinder() {
		        return mRemote;
		    }


		    @Override
		    public String getAccountId() throws RemoteException {
		        Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            // Flags 0 makes this a blocking call that returns only after the remote
		            // onTransact has filled _reply.
		            mRemote.transact(Stub.TRANSACTION_getAccountId, _data, _reply, 0);
		            // Rethrows any exception the remote side wrote in place of the no-exception
		            // header; it must come before reading the value.
		            _reply.readException();
		            String _accountId = _reply.readString();
		            return _accountId;
		        } finally {
		            // Done in finally so the parcels go back to the pool even if transact or
		            // readException throws.
		            _reply.recycle();
		            _data.recycle();
		        }
		    }


		    @Override
		    public int getDefaultPresence() throws RemoteException {
		        Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            mRemote.transact(Stub.TRANSACTION_getDefaultPresence, _data, _reply, 0);
		            _reply.readException();
		            // Reads the int the Stub wrote with writeInt, that is the presence value
		            // widened from the stored char.
		            int _result = _reply.readInt();
		            return _result;
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }

		    }


		    @Override
		    public String getDisplayName() throws RemoteException {
		        Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            mRemote.transact(Stub.TRANSACTION_getDisplayName, _data, _reply, 0);
		            _reply.readException();
		            String _displayName = _reply.readString();
		            return _displayName;
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
		    }

		    /**
		     * Not in IAccount; it returns the same name the Stub checks for.
		     */
		    public String getInterfaceDescriptor() {
		        return DESCRIPTOR;
		    }


		    @Override
		    public String getPhoneNum() throws RemoteException {
		        Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            mRemote.transact(Stub.TRANSACTION_getPhoneNum, _data, _reply, 0);
		            _reply.readException();
		            String _phoneNum = _reply.readString();
		            return _phoneNum;
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
		    }


		    @Override
		    public boolean isEAccount() throws RemoteException {
		        Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            mRemote.transact(Stub.TRANSACTION_isEAccount, _data, _reply, 0);
		            _reply.readException();
		            int _success = _reply.readInt();
		            // Any non-zero int means true, which matches the Stub's 1 or 0 encoding.
		            return _success != 0;
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }

		    }


		    @Override
		    public boolean isHangup() throws RemoteException {
		        Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            mRemote.transact(Stub.TRANSACTION_isHangup, _data, _reply, 0);
		            _reply.readException();
		            int _success = _reply.readInt();
		            return _success != 0;
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
		    }


		    @Override
		    public boolean isMute() throws RemoteException {
		        Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            mRemote.transact(Stub.TRANSACTION_isMute, _data, _reply, 0);
		            _reply.readException();
		            int _success = _reply.readInt();
		            return _success != 0;
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
		    }


		    @Override
		    public boolean isPwdNull() throws RemoteException {
		        Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            mRemote.transact(Stub.TRANSACTION_isPwdNull, _data, _reply, 0);
		            _reply.readException();
		            int _success = _reply.readInt();
		            return _success != 0;
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
		    }


		    @Override
		    public boolean isPwdSaved() throws RemoteException {
		        Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            mRemote.transact(Stub.TRANSACTION_isPwdSaved, _data, _reply, 0);
		            _reply.readException();
		            int _success = _reply.readInt();
		            return _success != 0;
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }

		    }


		    @Override
		    public boolean isViberate() throws RemoteException {
		        Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        try {
		            _data.writeInterfaceToken(DESCRIPTOR);
		            mRemote.transact(Stub.TRANSACTION_isViberate, _data, _reply, 0);
		            _reply.readException();
		            int _success = _reply.readInt();
		            return _success != 0;
		        } finally {
		            _reply.recycle();
		            _data.recycle();
		        }
		    }

		}

		/**
		 * Codes shared by Stub and Proxy, numbered from FIRST_CALL_TRANSACTION (1), so
		 * getAccountId is 1 and getDefaultPresence is 4. The numbers follow this list, not the
		 * order of the interface methods, and changing one breaks calls between processes built
		 * with the old value.
		 */
		static final int TRANSACTION_getAccountId         = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getDisplayName       = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getPhoneNum          = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getDefaultPresence   = (IBinder.FIRST_CALL_TRANSACTION + 3);

		/**
		 * The six boolean getters take codes FIRST_CALL_TRANSACTION + 4 through + 9, that is 5 to
		 * 10.
		 */
		static final int TRANSACTION_isPwdSaved           = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_isViberate           = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_isMute               = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_isEAccount           = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_isHangup             = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_isPwdNull            = (IBinder.FIRST_CALL_TRANSACTION + 9);

	}

}
