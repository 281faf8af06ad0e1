/*
 * Defines the remote interface of the auid service and the Binder plumbing that carries its calls
 * between processes. A client passes its IBinder to Stub.asInterface and gets back either the
 * local implementation or a Proxy. Each Proxy method writes the interface token and then its
 * arguments into a Parcel and sends them under a transaction code. On the service side,
 * Stub.onTransact reads them back in the same order and calls the matching abstract method. Only
 * getAUID returns a value in the reply; every other call sends a callback binder and gets back
 * only the exception status. Codes, argument order and the descriptor string must stay identical
 * on both sides.
 */
package com.aliyun.mobile.auidservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAUIDService extends IInterface {
	public void bind(String srcSrvName, String bindUrl, String token, boolean force, IAUIDCallback callback) throws RemoteException;
	public void unBind(String trustUrl, String srcSrvName, IAUIDCallback callback) throws RemoteException;
	public void getBoundAccount(String srcSrvUrl, IAUIDCallback callback) throws RemoteException;
	public void getToken(String trusURL, boolean refresh,  IAUIDCallback callback) throws RemoteException;
	public void getTrustedURL(String service,String curSvrURL,boolean refresh,IAUIDCallback callback) throws RemoteException;
	public void authenticate(String service,String account,String password,IAUIDCallback callback) throws RemoteException;
	public void getAliServiceList(IAUIDCallback callback) throws RemoteException;
	public String getAUID() throws RemoteException;
	public void reset(IAUIDCallback callback) throws RemoteException;

	public static abstract class Stub extends Binder implements IAUIDService {
	  /**
	   * Written first in every request and checked by enforceInterface before any argument is
	   * read; it is also the reply to INTERFACE_TRANSACTION.
	   */
	  private static final String DESCRIPTOR  = "com.aliyun.mobile.auidservice.IAUIDService";
	  /**
	   * Each code is FIRST_CALL_TRANSACTION plus a distinct offset from 0 to 8, declared out of
	   * order: authenticate is offset 0 and bind offset 6. The offset identifies the method on the
	   * wire, so renumbering one breaks clients built with the old numbers.
	   */
	  static final int TRANSACTION_bind              = IBinder.FIRST_CALL_TRANSACTION + 6;
	  static final int TRANSACTION_getAUID           = IBinder.FIRST_CALL_TRANSACTION + 1;
	  static final int TRANSACTION_getToken          = IBinder.FIRST_CALL_TRANSACTION + 2;
	  static final int TRANSACTION_getTrustedURL     = IBinder.FIRST_CALL_TRANSACTION + 3;
	  static final int TRANSACTION_authenticate      = IBinder.FIRST_CALL_TRANSACTION + 0;
	  static final int TRANSACTION_getBoundAccount   = IBinder.FIRST_CALL_TRANSACTION + 4;
	  static final int TRANSACTION_getAliServiceList = IBinder.FIRST_CALL_TRANSACTION + 5;
	  static final int TRANSACTION_unBind            = IBinder.FIRST_CALL_TRANSACTION + 7;
	  static final int TRANSACTION_reset             = IBinder.FIRST_CALL_TRANSACTION + 8;

	  public Stub()
	  {
	    // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
	    // it when the caller runs in the same process.
	    attachInterface(this, DESCRIPTOR);
	  } 

	  /**
	   * Returns null for a null binder, the object itself when queryLocalInterface finds an
	   * IAUIDService under DESCRIPTOR, and otherwise a Proxy that marshals every call.
	   */
	  public static IAUIDService asInterface(IBinder obj) {
	    if (obj == null)
	      return null;
	    IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
	    if ((iface != null) && (iface instanceof IAUIDService))
	      return (IAUIDService)iface;
	    return new Proxy(obj);
	  }

	  public IBinder asBinder()
	  {
	    return this;
	  }

	  /**
	   * Dispatches one incoming transaction. Each method case checks the interface token, reads
	   * the arguments in exactly the order the matching Proxy method wrote them, and calls the
	   * implementation. It then writes the no-exception marker so the caller's readException
	   * returns normally.
	   */
	  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	    throws RemoteException
	  {
	    switch (code)
	    {
	    
	    case Stub.TRANSACTION_authenticate:
	      data.enforceInterface(Stub.DESCRIPTOR);
	      String service            = data.readString();
	      String account            = data.readString();
	      String password           = data.readString();
	      // A callback that the Proxy sent as null arrives here as a null binder.
	      IAUIDCallback callback     = IAUIDCallback.Stub.asInterface(data.readStrongBinder());
	      authenticate(service,account,password,callback);
	      reply.writeNoException();
	      return true;
	    case Stub.TRANSACTION_getAUID:
	      data.enforceInterface(Stub.DESCRIPTOR);
	      String ret = getAUID();
	      reply.writeNoException();
	      // The string goes after the marker because Proxy.getAUID calls readException before
	      // readString.
	      reply.writeString(ret);
	      return true;
	    case Stub.TRANSACTION_bind:
	      data.enforceInterface(Stub.DESCRIPTOR);
	      String srcSrvName = data.readString();
	      // Arguments are matched by position, not by name: this second string is the value
	      // Proxy.bind wrote from bindUrl.
	      String trustURL 	= data.readString();
	      String token 		= data.readString();
	      // Booleans travel as ints: any nonzero value reads as true, and the Proxy writes 1 or 0.
	      boolean refresh 	= data.readInt()!=0;
	      IAUIDCallback callback1 = IAUIDCallback.Stub.asInterface(data.readStrongBinder());
	      bind(srcSrvName,trustURL,token,refresh,callback1);
	      reply.writeNoException();
	      return true;
	    case Stub.TRANSACTION_getToken:
	      data.enforceInterface(Stub.DESCRIPTOR);
	      String trusURL = data.readString();
	      boolean usecache = data.readInt()!=0;
	      IAUIDCallback callback2 = IAUIDCallback.Stub.asInterface(data.readStrongBinder());
	      getToken(trusURL,usecache,callback2);
	      reply.writeNoException();
	      return true;
	    case Stub.TRANSACTION_getTrustedURL:
	      data.enforceInterface(Stub.DESCRIPTOR);
	      String srcService = data.readString();
	      String srcUrl		= data.readString();
	      boolean bRefresh	= data.readInt()!=0;
	      IAUIDCallback callback3          = IAUIDCallback.Stub.asInterface(data.readStrongBinder());
	      getTrustedURL(srcService,srcUrl,bRefresh,callback3);
	      reply.writeNoException();
	      return true;
	    case Stub.TRANSACTION_getBoundAccount:
	      data.enforceInterface(Stub.DESCRIPTOR);
	      String srcSrvUrl       = data.readString();
	      IAUIDCallback callback4        = IAUIDCallback.Stub.asInterface(data.readStrongBinder());
	      getBoundAccount(srcSrvUrl,callback4);
	      reply.writeNoException();
	      return true;
	    case Stub.TRANSACTION_getAliServiceList:
	      data.enforceInterface(Stub.DESCRIPTOR);
	      IAUIDCallback callback5 = IAUIDCallback.Stub.asInterface(data.readStrongBinder());
	      this.getAliServiceList(callback5);
	      reply.writeNoException();
	      return true;
	    case Stub.TRANSACTION_unBind:
	      data.enforceInterface(Stub.DESCRIPTOR);
	      String trusUrl         = data.readString();
	      String srcServiceUrl   = data.readString();
	      IAUIDCallback callback6        = IAUIDCallback.Stub.asInterface(data.readStrongBinder());
	      unBind(trusUrl, srcServiceUrl,callback6);
	      reply.writeNoException();
	      return true;
	    case Stub.TRANSACTION_reset:
		  data.enforceInterface(Stub.DESCRIPTOR);
		  IAUIDCallback callback7        = IAUIDCallback.Stub.asInterface(data.readStrongBinder());
		  reset(callback7);
		  reply.writeNoException();
	      return true;
	    // The framework's descriptor query is answered without enforceInterface, because that
	    // request carries no interface token.
	    case Stub.INTERFACE_TRANSACTION:
	      reply.writeString(Stub.DESCRIPTOR);
	      return true;
	    }
	    // Any other code goes to Binder's default handling.
	    return super.onTransact(code, data, reply, flags);
	  }

	/**
	 * Client-side implementation used when asInterface finds no local object. Each method blocks
	 * in transact until the service's onTransact returns, because flag 0 makes the call two-way.
	 */
	static class Proxy implements IAUIDService {
	private IBinder mRemote;

	Proxy(IBinder remote) 
	{
		mRemote = remote;
	}

	public IBinder asBinder() 
	{
		return mRemote;
	}

	/**
	 * Not part of IAUIDService; returns the same descriptor the Stub registers and checks.
	 */
	public String getInterfaceDescriptor() 
	{
		return Stub.DESCRIPTOR;
	}

	public void bind(String srcSrvName, String bindUrl, String token,
			boolean force, IAUIDCallback callback) throws RemoteException 
			{
				// Both parcels come from the shared pool and are recycled in finally, so they go
				// back even when transact or readException throws; neither may be used after that.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeString(srcSrvName);
					data.writeString(bindUrl);
					data.writeString(token);
					data.writeInt(force ? 1 : 0);
					// A null callback is sent as a null binder instead of being dereferenced.
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_bind, data, reply, 0);
					// Rethrows any exception the service side recorded in the reply; after Stub's
					// writeNoException it just steps past the marker.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

	public String getAUID() throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String ret;
		try {
			data.writeInterfaceToken(Stub.DESCRIPTOR);
			mRemote.transact(Stub.TRANSACTION_getAUID, data, reply, 0);
			reply.readException();
			// Read after readException, matching the order Stub writes the reply; if anything
			// throws, the method exits with that exception and never returns ret.
			ret = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return ret;		
	}
	public void getToken(String trustURL, boolean refresh, IAUIDCallback callback)
			  throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeString(trustURL);
					data.writeInt(refresh ? 1 : 0);
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_getToken, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			  }

	/**
	 * Writes its first parameter first, whatever it is called here, so the service receives it as
	 * getTrustedURL's first argument.
	 */
	public void getTrustedURL(String srcUrl,String srcService,boolean refresh,IAUIDCallback callback)
			throws RemoteException  {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(srcUrl);
					_data.writeString(srcService);
					_data.writeInt((refresh)?1:0);
					_data.writeStrongBinder((callback != null ? callback.asBinder() : null));
					mRemote.transact(Stub.TRANSACTION_getTrustedURL,_data,_reply,0);
					_reply.readException();
				} 
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
	}
	
	public void authenticate(String service,String account,String password,IAUIDCallback callback)
			throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(service);
					_data.writeString(account);
					_data.writeString(password);
					_data.writeStrongBinder((callback != null ? callback.asBinder() : null));
					mRemote.transact(Stub.TRANSACTION_authenticate,_data,_reply,0);
					_reply.readException();
				} 
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
	
	
	
	public void getBoundAccount(String srcSrvUrl, IAUIDCallback callback) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(Stub.DESCRIPTOR);
				data.writeString(srcSrvUrl);
				data.writeStrongBinder(callback != null ? callback.asBinder() : null);
				mRemote.transact(Stub.TRANSACTION_getBoundAccount, data, reply, 0);
				reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
					}
		      }
		      /**
		       * Sends only the callback binder after the token, which is all Stub reads for this
		       * code.
		       */
		      public void getAliServiceList(IAUIDCallback callback) throws RemoteException
		      {
		    	    Parcel data = Parcel.obtain();
		    	    Parcel reply = Parcel.obtain();
		    	    try {
		    	          data.writeInterfaceToken(Stub.DESCRIPTOR);
		    	          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
		    	          mRemote.transact(Stub.TRANSACTION_getAliServiceList, data, reply, 0);
		    	          reply.readException();
		    	        } finally {
		    	          reply.recycle();
		    	          data.recycle();
		    	        }
		      }
		      /**
		       * Sends trustUrl before srcSrvUrl, the order in which Stub reads its two strings for
		       * unBind.
		       */
		      public void unBind(String trustUrl, String srcSrvUrl,IAUIDCallback callback) throws RemoteException {
		          Parcel data = Parcel.obtain();
		          Parcel reply = Parcel.obtain();
		          try {
		        	 data.writeInterfaceToken(Stub.DESCRIPTOR);
		        	 data.writeString(trustUrl);
		        	 data.writeString(srcSrvUrl);
		        	 data.writeStrongBinder(callback != null ? callback.asBinder() : null);
		        	 mRemote.transact(Stub.TRANSACTION_unBind, data, reply, 0);
		        	 reply.readException();
		          } finally{
		        	  reply.recycle();
		        	  data.recycle();
		          }
		      }
		      /**
		       * Like getAliServiceList, carries only the callback binder, so the service reads
		       * nothing else for reset.
		       */
		      public void reset(IAUIDCallback callback) throws RemoteException 
		      {
		          Parcel data = Parcel.obtain();
		          Parcel reply = Parcel.obtain();
		          try {
		        	 data.writeInterfaceToken(Stub.DESCRIPTOR);
		        	 data.writeStrongBinder(callback != null ? callback.asBinder() : null);
		        	 mRemote.transact(Stub.TRANSACTION_reset, data, reply, 0);
		        	 reply.readException();
		          } finally{
		        	  reply.recycle();
		        	  data.recycle();
		          }
		      }
		  }
	}
}
