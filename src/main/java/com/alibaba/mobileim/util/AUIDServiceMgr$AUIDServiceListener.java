package com.alibaba.mobileim.util;

import com.aliyun.mobile.auidservice.IAUIDService;

/**
 * Callback for the service handle. The argument is null when the service disconnects.
 */
public abstract interface AUIDServiceMgr$AUIDServiceListener
{
  public abstract void onServiceReady(IAUIDService service);
}
