package com.alibaba.mobileim.channel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.wxlib.util.SysUtil;

/**
 * Keeps the process of the IM channel running while an account is logged in; the channel itself
 * (InetIO) lives in this process and needs no binding.
 */
public class InetIOService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        SysUtil.setApplication(getApplication());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
