// Stand-in for the dump tool's background service: it has nothing to collect and stops at once.
package com.alibaba.dumptool;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DumpToolService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
