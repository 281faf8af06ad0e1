/*
 * Holds at most one partial wake lock for the process, tagged with the user who last asked for it.
 * Each acquire replaces the owner but creates the lock only once. For example, acquire(a) then
 * acquire(b) leaves b as owner, so release(a) does nothing and release(b) frees the lock; a null
 * owner lets any caller release it.
 */
package com.alibaba.mobileim.util;

import android.content.Context;
import android.os.PowerManager;

public class AliWakeLock
{
  public static final String tag = "AliWWWakeLock";
  private static PowerManager.WakeLock wakeLock = null;
  public static String owner = null;

  public static void acquire(Context context, String userID)
  {
    owner = userID;
    if (wakeLock == null) {
      PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
      wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "AliWWWakeLock");
      wakeLock.acquire();
    }
  }

  public static void release(String userID) {
    if ((owner == null) || (owner.equals(userID))) {
      if (wakeLock != null) {
        wakeLock.release();
        wakeLock = null;
        owner = null;
      }
    }
  }
}
