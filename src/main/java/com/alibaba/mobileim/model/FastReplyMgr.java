/*
 * Wraps the IM service's IConnection to add, edit, list and remove quick replies. When no
 * connection was given, or a RemoteException is caught, each method logs the stack trace where
 * there is one and returns -1 rather than throwing. Adding returns the service's id on success,
 * and the list comes back as maps that hold a FastReplyModel under FAST_REPLY_MSG.
 */
package com.alibaba.mobileim.model;

import android.os.IBinder;
import android.os.RemoteException;

import com.aliyun.mobile.imservice.IConnection;
import com.aliyun.mobile.imservice.IFastReply;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FastReplyMgr {
	public final static String FAST_REPLY_MSG = "fast_reply_msg";
	private IConnection connection;

	public FastReplyMgr(IConnection mConnection) {
		this.connection = mConnection;

	}

	public long AddFastReply(String context) {
		if (connection == null)
			return -1;

		long lRet = -1;
		try {
			// lRet stays -1 if the remote call throws, so failure looks the same as a missing
			// connection.
			lRet = connection.addFastReply(context);

		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return lRet;
	}

	public int EditFastReply(long id, String context) {

		if (connection == null)
			return -1;

		try {
			connection.modifyFastReply(id, context);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	/**
	 * Never returns null: with no connection or a null service list the result is empty, and on a
	 * remote error it holds the items read before the failure.
	 */
	public List GetFastReplyList() {
		List FastReplyList = new ArrayList();
		if (connection != null) {
			List<IBinder> list = null;
			try {
				list = connection.getFastReplyList();
				if (list != null) {
					for (IBinder binder : list) {
						// Each IBinder is wrapped as an IFastReply proxy, so reading id and body
						// are two more remote calls per item.
						IFastReply fastReplyInfo = IFastReply.Stub.asInterface(binder);
						FastReplyModel model = new FastReplyModel(fastReplyInfo.getFastReplyId(), fastReplyInfo.getFastReplyBody());
						HashMap map = new HashMap();
						map.put(FastReplyMgr.FAST_REPLY_MSG, model);
						FastReplyList.add(map);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		return FastReplyList;
	}

	public int RemoveAllFastReplyMsg() {
		if (connection == null)
			return -1;

		try {
			// id 0 removes all fast replies
			connection.removeFastReply(0);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	public int RemoveFastReply(long id) {
		if (connection == null)
			return -1;

		try {
			connection.removeFastReply(id);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

}
