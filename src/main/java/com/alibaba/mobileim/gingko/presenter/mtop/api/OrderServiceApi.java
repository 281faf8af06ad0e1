/*
 * Declares a group of remote query calls whose only shared contract is that each returns an
 * ApiResponse. With no state, fields or default methods, implementations decide how arguments are
 * sent and results parsed, and no call order is imposed.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.api;

import com.taobao.cli.vo.ApiResponse;

public abstract interface OrderServiceApi
{
  public abstract ApiResponse barcodeSearch(String paramString1, String paramString2, String paramString3);

  public abstract ApiResponse getItemDetailStatic(String paramString);

  public abstract ApiResponse getShopItemsByIds(String paramString1, String paramString2, String paramString3);

  public abstract ApiResponse getWapShopInfo(String paramString1, String paramString2, String paramString3, String paramString4);

  public abstract ApiResponse notifyDelivery(long paramLong);

  public abstract ApiResponse queryColShopList(int paramInt1, int paramInt2);

  public abstract ApiResponse queryFav(String paramString, int paramInt1, int paramInt2, int paramInt3);

  public abstract ApiResponse queryNewArrivalShopBySellerId(String paramString, long paramLong);

  /**
   * The boolean comes first and the long second, so the overload is fixed by this order.
   */
  public abstract ApiResponse queryOrderDetail(boolean paramBoolean, long paramLong);

  public abstract ApiResponse queryOrderList(int paramInt1, boolean paramBoolean, int paramInt2, int paramInt3);

  /**
   * Takes the same first four arguments as the shorter overload, plus a String and an int.
   */
  public abstract ApiResponse queryOrderList(int paramInt1, boolean paramBoolean, int paramInt2, int paramInt3, String paramString, int paramInt4);

  /**
   * Both leading parameters are longs, so swapping them still compiles; argument order must be
   * kept by hand.
   */
  public abstract ApiResponse queryShopBrief(long paramLong1, long paramLong2, String paramString);

  public abstract ApiResponse queryShopCollectWithNewArrivalMtop(String paramString, int paramInt1, int paramInt2);
}
