/*
 * Declares login-related remote calls, each returning an ApiResponse from com.taobao.cli.vo. No
 * implementation or state lives here, so callers depend only on these signatures and read results
 * from the response object.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.api;

import com.taobao.cli.vo.ApiResponse;

public abstract interface LoginServiceApi
{
  public abstract ApiResponse autoLogin(String paramString1, String paramString2, String paramString3, String paramString4);

  public abstract ApiResponse createDeviceId(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, String paramString8);

  public abstract ApiResponse getAppToken(String paramString);

  public abstract ApiResponse getTimestamp();

  /**
   * The three loginV2 overloads share six leading String parameters. The others add either two
   * more Strings or two booleans, and the compiler picks one by argument types.
   */
  public abstract ApiResponse loginV2(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6);

  public abstract ApiResponse loginV2(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7, String paramString8);

  public abstract ApiResponse loginV2(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, boolean paramBoolean1, boolean paramBoolean2);

  public abstract ApiResponse wxAutoLogin();
}
