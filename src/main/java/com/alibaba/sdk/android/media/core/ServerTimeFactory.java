/*
 * Keeps an estimate of the offset between server and device clocks and uses it to compute and
 * check session expiration times. init starts, at most once, a single-thread scheduler that
 * fetches the server time right away and then 1800 seconds after each run finishes; each
 * successful fetch replaces diffTimeMills. getExpiration and checkExpire both add that offset to
 * the local clock, so before the first sync they work on plain device time.
 */
package com.alibaba.sdk.android.media.core;

import com.alibaba.sdk.android.media.Config;
import com.alibaba.sdk.android.media.utils.HttpUtils;
import com.alibaba.sdk.android.media.utils.MediaLog;
import com.alibaba.sdk.android.media.utils.NetworkResponse;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

class ServerTimeFactory {

    //sid 时间因子，一个sid 有效时长为 0.5 小时
    private static final long ExpirationTIME = 1000*60*30;

    //过期时间的同步周期
    private static final long SyncTimePeriod = 1800L;
    //客户端与服务器的时间差
    private static long diffTimeMills = 0L;
    //服务器和客户端时间戳
    private static long serverTimeMills;
    private static long clientTimeMills;
    //初始化标识
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    static void init() {
      if (initialized.compareAndSet(false, true)) {
        //定期时间校正启动
        periodSyncServerTime();
      }
    }

    /**
     * 计算过期时间
     */
    static long getExpiration(int timeFactor) {
      if (timeFactor < 0) {
        timeFactor = 0;
      }
      // Adds timeFactor half-hour units to the corrected current time; for example, with an offset
      // of +5000 ms and timeFactor 2 the result is now + 5000 + 3,600,000 ms, and a negative
      // factor has already been clamped to 0.
      long timeMills = System.currentTimeMillis() + diffTimeMills + ((long) timeFactor * ExpirationTIME);
      return timeMills;
    }

    /**
     * 检查超时
     */
    static boolean checkExpire(long expiration) {
      long offset = expiration - (System.currentTimeMillis() + diffTimeMills);
      // Anything within one minute of expiry counts as expired, so a sid that expires 59 seconds
      // from now is already rejected and gets replaced early.
      if (offset < /*1分钟 */1000 * 60) {
        return true;//过期
      }
      return false;//未过期
    }

    private static void periodSyncServerTime() {
      ScheduledExecutorService scheduledService = Executors.newScheduledThreadPool(1);
      scheduledService.scheduleWithFixedDelay(new SyncTimeTask(), 0, SyncTimePeriod, TimeUnit.SECONDS);
    }

    private static class SyncTimeTask implements Runnable {

        private static final String SYNC_TIME = "/api/common/time";
        private static final String KEY_TIME = "time";

        @Override
        public void run() {
          try {
            NetworkResponse response = HttpUtils.get(Config.UPLOAD_HOST + SYNC_TIME, null);
            if (response != null) {
              long nowTimeFromJsonStr = parseTimeFromJsonStr(response.getStrBody());
              // A failed response, or a time that is missing, zero or unparsable (parse returns
              // 0), leaves the previous offset in place.
              if (response.isOk() && nowTimeFromJsonStr > 0) {

                //sync time
                clientTimeMills = System.currentTimeMillis();
                serverTimeMills = nowTimeFromJsonStr;
                diffTimeMills = serverTimeMills - clientTimeMills;
              }
            }
          } catch (Throwable e) {
            MediaLog.printStack(e);
          }
        }

        private long parseTimeFromJsonStr(String jsonStr) {
          JSONObject jsonObject = null;
          long time = 0;
          try {
            jsonObject = new JSONObject(jsonStr);
            time = jsonObject.optLong(KEY_TIME);
          } catch (JSONException e) {
            MediaLog.printStack(e);
          }
          return time;
        }
    }
}
