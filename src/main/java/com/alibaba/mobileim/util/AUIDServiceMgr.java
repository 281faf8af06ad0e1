package com.alibaba.mobileim.util;

import android.content.Context;
import android.content.ServiceConnection;

import com.aliyun.mobile.auidservice.IAUIDService;

import java.util.ArrayList;

public class AUIDServiceMgr
{
  private static AUIDServiceMgr instance = null;
  static IAUIDService service = null;
  static boolean connected = false;
  static ArrayList pendingListeners = new ArrayList();

  static ServiceConnection connection = new AUIDServiceMgr$1();

  private AUIDServiceMgr()
  {
  }

  /**
   * Returns the shared instance, or whatever is stored (possibly null) when the context is null,
   * since no instance is created then. The listener is called at once only while a service is held
   * and marked connected.
   */
  public static AUIDServiceMgr getInstance(Context context, AUIDServiceMgr$AUIDServiceListener listener)
  {
    if (context == null) {
      return instance;
    }

    if (instance == null) {
      instance = new AUIDServiceMgr();
    }
    // A service reference without the connected flag counts as unusable, so both are cleared
    // together.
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
}
