package com.alibaba.mobileim.service;

import android.os.Bundle;
import android.os.IInterface;

public interface IWxCommandService extends IInterface
{
  public abstract void runCommand(Bundle bundle);

  public abstract void registerCallBack(IWxCallBack callBack, Bundle bundle);

  public abstract void cancelCommand(Bundle bundle);

  public abstract void unregisterCallBack(IWxCallBack callBack, Bundle bundle);

  public abstract void queryCommand(Bundle bundle);

  public abstract void stopCommand(Bundle bundle);
}
