package com.alibaba.sdk.android.media.core;

public class SidSessionService {

    //Current SidSession
    private static volatile SidObject currentSid;
    //Next SidSession
    private static volatile SidObject nextSid;

    /**
     * Get sid, If current sid not to expiration return current sid,
     * If current sid to expiration return next sid asynchronous refresh Next sid
     *
     * @return sid
     */
    public static String getSid() {
      if (currentSid == null) {
        return createNewSid();
      } else if (currentSid.isValid()) {
        return currentSid.getSid();
      } else if (nextSid != null && nextSid.isValid()) {
        String sid = nextSid.getSid();
        asyncRefreshSid();
        return sid;
      } else {
        return createNewSid();
      }
    }

    /**
     * 创建新的currentSid 并异步刷新nextSid
     */
    private static String createNewSid() {
      final String appKey = MediaContext.appKey;
      currentSid = new SidObject(appKey, ServerTimeFactory.getExpiration(1));
      Runnable task = new Runnable() {
        @Override
        public void run() {
          nextSid = new SidObject(appKey, ServerTimeFactory.getExpiration(2));
          nextSid.getSid();
        }
      };
      MediaContext.executorService.execute(task);
      return currentSid.getSid();
    }

    /**
     * 异步刷新currentSid 和 nextSid
     */
    private static void asyncRefreshSid() {
      Runnable task = new Runnable() {
        @Override
        public void run() {
          String appKey = MediaContext.appKey;
          currentSid = new SidObject(appKey, ServerTimeFactory.getExpiration(1));
          nextSid = new SidObject(appKey, ServerTimeFactory.getExpiration(2));
          currentSid.getSid();
          nextSid.getSid();
        }
      };
      MediaContext.executorService.execute(task);
    }
}
