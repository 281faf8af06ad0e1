/*
 * Bound service that receives commands over binder and routes results back to the callbacks
 * registered by the same caller. onBind publishes the instance through a static field and returns
 * a WxCommandServiceStub built around it. getCommandHandler picks a handler from the Bundle's
 * "caller" string, and fireCallBack broadcasts results to the matching listeners.
 */
package com.alibaba.mobileim.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.logging.Level;

import unnamed.CommandHandler;
import unnamed.CommandHandlerFactory;
import unnamed.LogManager;
import unnamed.WxCommandServiceStub;

public class WxCommandService extends Service
{
  static WxCommandService sInstance;
  /**
   * Bound to the main looper, so work posted here runs on the UI thread.
   */
  public Handler mHandler = new Handler(Looper.getMainLooper());
  public RemoteCallbackList<IWxCallBack> mRemoteListeners = new RemoteCallbackList<IWxCallBack>();
  private IWxCommandService.Stub mStub = new WxCommandServiceStub(this);

  public static WxCommandService getInstance()
  {
    // This stays null until the service has been bound at least once.
    return sInstance;
  }

  public void fireCallBack(Bundle bundle)
  {
    if (this.mRemoteListeners != null)
    {
      int count = this.mRemoteListeners.beginBroadcast();
      for (int i = 0; i < count; i++)
      {
        // Each listener is guarded on its own, so a failing callback, or a cookie with no caller,
        // does not stop delivery to the rest.
        try
        {
          // The cookie is cast to a Bundle, so listeners must be registered with a Bundle cookie
          // that carries a "caller" entry.
          IWxCallBack callBack = (IWxCallBack)this.mRemoteListeners.getBroadcastItem(i);
          // only deliver to listeners registered by the same caller
          if (((Bundle)this.mRemoteListeners.getBroadcastCookie(i)).getString("caller").equals(bundle.getString("caller")))
            callBack.onResult(bundle);
        }
        catch (RemoteException e)
        {
          e.printStackTrace();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      try
      {
        // finishBroadcast must follow every beginBroadcast, or the next beginBroadcast throws
        // IllegalStateException.
        this.mRemoteListeners.finishBroadcast();
      }
      catch (Exception e)
      {
      }
    }
  }

  public final CommandHandler getCommandHandler(Bundle bundle)
  {
    if (bundle == null)
    {
      LogManager.getInstance().getLogger().log(Level.WARNING, "data is null");
      return null;
    }
    // The handler comes from CommandHandlerFactory, keyed by the caller string; a Bundle with no
    // caller passes null.
    return CommandHandlerFactory.create(bundle.getString("caller"), getApplicationContext());
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    sInstance = this;
    return this.mStub;
  }
}
