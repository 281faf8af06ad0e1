/*
 * Holds one process-wide connection to an AUID binder service. The static ServiceConnection stores
 * the bound interface and a connected flag, and getInstance hands the service straight to a
 * caller's listener when both are set. Listeners queued in pendingListeners are called from the
 * connection callbacks, and the queue is then emptied, both when the service arrives and when it
 * goes away.
 */
package com.alibaba.mobileim.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.aliyun.mobile.auidservice.IAUIDService;

import java.util.ArrayList;
import java.util.Iterator;

public class AUIDServiceMgr
{
  private static AUIDServiceMgr instance = null;
  /**
   * Written only by the connection callbacks and read through getService and isConnected;
   * connected is true only between a connect and the next disconnect.
   */
  static IAUIDService service = null;
  static boolean connected = false;
  static ArrayList pendingListeners = new ArrayList();

  static ServiceConnection connection = new AUIDServiceConnection();

  private AUIDServiceMgr()
  {
  }

  public static AUIDServiceMgr getInstance(Context context, AUIDServiceListener listener)
  {
    // With no context nothing is created or reset, so this returns null if no instance exists yet.
    if (context == null) {
      return instance;
    }

    if (instance == null) {
      instance = new AUIDServiceMgr();
    }
    // A half-set state is reset to both unset. The listener is called only when a service is
    // already bound; otherwise this method does not keep it.
    if ((service == null) || (!connected))
    {
      service = null;
      connected = false;
    }
    else if (listener != null) {
      listener.onServiceReady(service);
    }
    return instance;
  }

  public static IAUIDService getService() {
    return service;
  }

  public static boolean isConnected() {
    return connected;
  }

  public abstract interface AUIDServiceListener
  {
    public abstract void onServiceReady(IAUIDService service);
  }

  static final class AUIDServiceConnection
    implements ServiceConnection
  {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
      AliLog.log("AUIDServiceMgr", "onServiceConnected");
      AUIDServiceMgr.service = IAUIDService.Stub.asInterface(service);
      AUIDServiceMgr.connected = true;
      // Locks the queue so that calling and clearing happen as one step; each non-null listener
      // gets the newly bound interface.
      synchronized (AUIDServiceMgr.pendingListeners)
      {
        Iterator it = AUIDServiceMgr.pendingListeners.iterator();

        while (it.hasNext())
        {
          AUIDServiceListener listener = (AUIDServiceListener)it.next();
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
      AUIDServiceMgr.service = null;
      AUIDServiceMgr.connected = false;
      // Queued listeners are still notified here, but with a null service, so onServiceReady must
      // accept null.
      synchronized (AUIDServiceMgr.pendingListeners)
      {
        Iterator it = AUIDServiceMgr.pendingListeners.iterator();

        while (it.hasNext())
        {
          AUIDServiceListener listener = (AUIDServiceListener)it.next();
          if (listener != null) {
            listener.onServiceReady(AUIDServiceMgr.service);
          }
        }
        AUIDServiceMgr.pendingListeners.clear();
      }
    }
  }
}
