package com.alibaba.mobileim.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWxCallBack extends IInterface
{
  public abstract void onResult(Bundle bundle)
    throws RemoteException;
}
