/*
 * Formats ApiRequests by creating a fresh adapter from the given class through reflection and
 * delegating to it.
 */
package com.alibaba.mobileim.xblink.connect.api;

import com.alibaba.mobileim.xblink.util.TaoLog;

public class WVApiWrapper {
  private static final String TAG = "WVApiWrapper";
  
  /**
   * 将request拼装成url
   * @param request 请求
   * @param adapterClass 拼装的方式，可以去查看CdnApiAdapter了解下作用
   */
  public static String formatUrl(ApiRequest request,
      Class<? extends IApiAdapter> adapterClass) {

    if (null == request || null == adapterClass) {
      return "";
    }

    try {
      // Needs an accessible no-arg constructor; if instantiation fails the error is logged and an
      // empty string returned, as for null arguments.
      IApiAdapter adapter = adapterClass.newInstance();
      return adapter.formatUrl(request);
    } catch (InstantiationException e) {
      TaoLog.e(TAG, "" + e);
    } catch (IllegalAccessException e) {
      TaoLog.e(TAG, "" + e);
    }

    return "";
  }

  public static String formatBody(ApiRequest request,
      Class<? extends IApiAdapter> adapter) {

    if (null == request || null == adapter) {
      return "";
    }

    try {
      // Same reflective path as formatUrl; CdnApiAdapter returns an empty body.
      IApiAdapter apiAdapter = adapter.newInstance();
      return apiAdapter.formatBody(request);
    } catch (InstantiationException e) {
      TaoLog.e(TAG, "" + e);
    } catch (IllegalAccessException e) {
      TaoLog.e(TAG, "" + e);
    }

    return "";
  }
}
