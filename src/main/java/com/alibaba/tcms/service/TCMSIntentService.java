/*
 * onCreate starts a looper thread named after mName. onStartCommand then queues each start intent
 * as a message on it, and the handler passes them to onHandleIntent one by one in arrival order.
 * onDestroy quits that looper, so any intents still queued are dropped unhandled. Subclasses
 * implement only onHandleIntent.
 */
package com.alibaba.tcms.service;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A foreground-capable service that handles its intents one at a time on a worker thread, like
 * IntentService, but keeps running when the queue is empty.
 */
public abstract class TCMSIntentService extends WXForegroundBaseService {

    private final String mName;
    private Looper mLooper;
    private Handler mHandler;

    public TCMSIntentService(String name) {
        mName = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("TCMSIntentService[" + mName + "]");
        thread.start();
        mLooper = thread.getLooper();
        mHandler = new Handler(mLooper) {
            @Override
            public void handleMessage(Message msg) {
                onHandleIntent((Intent) msg.obj);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // arg1 carries the start id alongside the intent, and the handler reads only obj.
        Message msg = mHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mHandler.sendMessage(msg);
        // Sticky means the system restarts the service after killing it, possibly with a null
        // intent, so onHandleIntent must accept null.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // quit discards pending messages instead of draining them first.
        mLooper.quit();
        super.onDestroy();
    }

    protected abstract void onHandleIntent(Intent intent);
}
