/*
 * Declares five remote calls, each returning an ApiResponse, with no state and no required call
 * order.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.api;

import com.taobao.cli.vo.ApiResponse;

public abstract interface PubPlatformApi
{
  public abstract ApiResponse autoCreate(String paramString);

  public abstract ApiResponse getHelper();

  public abstract ApiResponse getInfoByNick(String paramString1, String paramString2);

  public abstract ApiResponse listWithFirstFeed(String paramString, long paramLong, int paramInt1, int paramInt2, int paramInt3);

  /**
   * Several long and int parameters share types, so misordered arguments still compile.
   */
  public abstract ApiResponse readAndListAfter(String paramString, long paramLong1, int paramInt1, long paramLong2, int paramInt2, int paramInt3, int paramInt4);
}
