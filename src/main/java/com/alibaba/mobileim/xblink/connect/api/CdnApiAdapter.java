/*
 * Turns an ApiRequest into a CDN URL of the form base/appKey-ttid-4.5.1[-data...]/api, with base
 * taken from GlobalConfig.cdnConfigUrl. A null request or an empty base yields an empty string.
 */
package com.alibaba.mobileim.xblink.connect.api;

import android.net.Uri;

import com.alibaba.mobileim.xblink.config.GlobalConfig;

public class CdnApiAdapter implements IApiAdapter {
  private ApiRequest request = null;

  @Override
  public String formatUrl(ApiRequest request) {
    if (null == request) {
      return "";
    }

    // Kept in a field for wrapUrl, so one instance must not format two requests concurrently.
    this.request = request;
    // 针对CDN，URL的方式是: BaseUrl + AppKey-TTID-版本[-数据参数] + api路径
    return wrapUrl(GlobalConfig.cdnConfigUrl);
  }

  @Override
  public String formatBody(ApiRequest request) {
    return "";
  }

  private String wrapUrl(String url) {
    if (url == null || url.length() <= 0) {
      return "";
    }

    // 构造baseUrl：BaseUrl [+Path]
    Uri uri = Uri.parse(url);
    Uri.Builder uriBuilder = uri.buildUpon();
    
    //构造 AppKey-TTID-版本
    StringBuilder keyPath = new StringBuilder();  
    keyPath.append(GlobalConfig.getInstance().getAppKey());
    keyPath.append("-").append(GlobalConfig.getInstance().getTtid());
    keyPath.append("-").append("4.5.1");
    
    //按序号追加数据参数
    int size = request.getDataParams().size();
    // Data params are read by keys "0", "1", ... up to the map size, so keys must run
    // consecutively from zero.
    for (int i = 0; i < size; i++) {
      keyPath.append("-").append(request.getDataParam(String.valueOf(i)));
    }

    uriBuilder.appendPath(keyPath.toString());
    uriBuilder.appendPath(request.getParam("api"));

    return uriBuilder.toString();
  }

}
