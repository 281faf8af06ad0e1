/*
 * Performs the media service startup when run: checks that MediaContext.context is set,
 * initializes the security component, reads the app key through it, stores that key and starts the
 * network, time-sync, upload, DNS and tracking helpers. Each path ends in callback(), which logs
 * the result and, given a callback, delivers onSuccess or onFailure through MainThreadDelivery;
 * failures carry 10201 for no context, 10202 for a blank key, the SecException's own code, or
 * 10203 for any other throwable.
 */
package com.alibaba.sdk.android.media.core;

import android.content.Context;

import com.alibaba.sdk.android.media.httpdns.HttpDNS;
import com.alibaba.sdk.android.media.upload.Upload;
import com.alibaba.sdk.android.media.ut.UTAgent;
import com.alibaba.sdk.android.media.utils.HttpUtils;
import com.alibaba.sdk.android.media.utils.MainThreadDelivery;
import com.alibaba.sdk.android.media.utils.MediaLog;
import com.alibaba.sdk.android.media.utils.NetUtils;
import com.alibaba.sdk.android.media.utils.StringUtils;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;

class InitMediaTask implements Runnable {

    private InitMediaCallback callback;

    public InitMediaTask(InitMediaCallback callback) {
      this.callback = callback;
    }

    @Override
    public void run() {

      if (MediaContext.context == null) {
        callback(false, 10201, " context can not be initialized with null");
        return;
      }

      try {
        Context context = MediaContext.context;
        //安全组件初始化
        SecurityGuardManager.getInitializer().initialize(context);
        //获取appkey
        String appkey = SecurityGuardHelper.getAppkey(context);
        if (StringUtils.isBlank(appkey)) {
          callback(false, 10202, " get null appKey in security guard.");
          return;
        }
        // Stored before initMediaService runs, since SidSessionService later builds its sessions
        // from MediaContext.appKey.
        MediaContext.appKey = appkey;
        //初始化MediaService
        initMediaService(context, appkey);
        callback(true, 0, "Success");
      } catch (SecException e) {
        callback(false, e.getErrorCode(), e.toString());
        MediaLog.printStack(e);
      } catch (Throwable e) {
        callback(false, 10203, e.toString());
        // 任何未捕获的异常处理
        MediaLog.printStack(e);
      }
    }

    private void callback(final boolean success, final int code, final String message) {
      MediaLog.i("MediaService Init Result. Code: " + code + ", msg: " + message);
      if (callback != null) {
        MainThreadDelivery.run(new Runnable() {
          @Override
          public void run() {
            if (success) {
              callback.onSuccess();
            } else {
              callback.onFailure(code, message);
            }
          }
        });
      }
    }

    private void initMediaService(final Context context, String appKey) {
      //工具初始化
      MainThreadDelivery.run(new Runnable() {
        @Override
        public void run() {
          //工具类初始化
          NetUtils.init(context);
          // HttpUtils has to be ready before ServerTimeFactory.init, because the first time sync
          // is scheduled with no delay and calls HttpUtils.get.
          HttpUtils.init(context);
          //服务器时间校正
          ServerTimeFactory.init();
        }
      });
      //上传相关初始化
      Upload.UploadImpl.init(context);
      //HttpDNS及UT初始化
      HttpDNS.init(context);
      UTAgent.init(context);
      UTAgent.setMediaAppkey(appKey);
    }
}
