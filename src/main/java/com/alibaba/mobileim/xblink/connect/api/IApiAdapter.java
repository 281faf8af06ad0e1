/*
 * Strategy for turning an ApiRequest into a request URL and body.
 */
package com.alibaba.mobileim.xblink.connect.api;

public interface IApiAdapter {
  public String formatUrl(ApiRequest request);
  public String formatBody(ApiRequest request);
}
