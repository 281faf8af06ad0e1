package com.alibaba.mobileim.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.aliyun.mobile.auidservice.IAUIDService;

import java.util.Iterator;

/**
 * Binding callback shared by all callers. On both connect and disconnect it drains the pending
 * listeners once and then empties the list.
 */
final class AUIDServiceMgr$1
  implements ServiceConnection
{
  @Override
  public void onServiceConnected(ComponentName className, IBinder service)
  {
    AliLog.log("AUIDServiceMgr", "onServiceConnected");
    // The interface is stored before the listeners run, so each one can also read it through
    // getService().
    AUIDServiceMgr.service = IAUIDService.Stub.asInterface(service);
    AUIDServiceMgr.connected = true;
    // Iteration and clear run under the list's lock so no listener is added between notification
    // and clear.
    synchronized (AUIDServiceMgr.pendingListeners)
    {
      Iterator it = AUIDServiceMgr.pendingListeners.iterator();

      while (it.hasNext())
      {
        AUIDServiceMgr$AUIDServiceListener listener = (AUIDServiceMgr$AUIDServiceListener)it.next();
        if (listener != null) {
          listener.onServiceReady(AUIDServiceMgr.service);
        }
      }
      AUIDServiceMgr.pendingListeners.clear();
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName className)
  {
    AliLog.log("AUIDServiceMgr", "onServiceDisconnected");
    // The reference and flag are cleared first, so the pending listeners below are called with
    // null.
    AUIDServiceMgr.service = null;
    AUIDServiceMgr.connected = false;
    synchronized (AUIDServiceMgr.pendingListeners)
    {
      Iterator it = AUIDServiceMgr.pendingListeners.iterator();

      while (it.hasNext())
      {
        AUIDServiceMgr$AUIDServiceListener listener = (AUIDServiceMgr$AUIDServiceListener)it.next();
        if (listener != null) {
          listener.onServiceReady(AUIDServiceMgr.service);
        }
      }
      AUIDServiceMgr.pendingListeners.clear();
    }
  }
}
