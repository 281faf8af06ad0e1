/*
 * Builds config URLs by putting an api file name into an ApiRequest and formatting it with
 * CdnApiAdapter through WVApiWrapper. The monitor, cache and filter URLs are built on first
 * request and cached in static fields under the class lock. The wap module URL is rebuilt on every
 * call because it depends on the module name.
 */
package com.alibaba.mobileim.xblink.connect.api;

import com.alibaba.mobileim.xblink.util.TaoLog;

public class ApiUrlManager {
  /**
   * Null until the first getter call; whatever that call builds, even an empty string, is returned
   * from then on.
   */
  private static String monitorConfigUrl = null;  
  private static String cacheConfigUrl = null;  
  private static String filterConfigUrl = null;
  
  public static synchronized String getMonitorConfigUrl() {
    if (monitorConfigUrl == null) {
      ApiRequest request = new ApiRequest();
      request.addParam("api", "monitor.json");
      monitorConfigUrl = WVApiWrapper.formatUrl(request, CdnApiAdapter.class);
    }
    
    if (TaoLog.getLogStatus()) {
      TaoLog.d("ApiUrlManager", "monitor rule: " + monitorConfigUrl);
    }
    
    return monitorConfigUrl;
  }

  public synchronized static String getCacheConfigUrl() {
    if (cacheConfigUrl == null) {
      ApiRequest request = new ApiRequest();
      request.addParam("api", "cacheRule.json");
      cacheConfigUrl = WVApiWrapper.formatUrl(request, CdnApiAdapter.class);
    }
    
    if (TaoLog.getLogStatus()) {
      TaoLog.d("ApiUrlManager", "cache rule: " + cacheConfigUrl);
    }
    
    return cacheConfigUrl;
  }

  public synchronized static String getFilterConfigUrl() {
    if (filterConfigUrl == null) {
      ApiRequest request = new ApiRequest();
      request.addParam("api", "urlRule.json");
      filterConfigUrl = WVApiWrapper.formatUrl(request, CdnApiAdapter.class);
    }
    
    if (TaoLog.getLogStatus()) {
      TaoLog.d("ApiUrlManager", "url rule: " + filterConfigUrl);
    }
    
    return filterConfigUrl;
  }

  public static String getWapModuleConfigUrl(String module) {
    ApiRequest request = new ApiRequest();
    request.addParam("api", "waplugin.json");
    // Data param "0" becomes the extra dash segment in the CDN path, e.g. module m gives
    // base/appKey-ttid-4.5.1-m/waplugin.json.
    request.addDataParam("0", module);
    
    String url = WVApiWrapper.formatUrl(request, CdnApiAdapter.class);
    
    if (TaoLog.getLogStatus()) {
      TaoLog.d("ApiUrlManager", "wap module: " + module + " " + url);
    }
    
    return url;
  }
  
  
}
