// Stand-in for the Taobao short-video SDK's worker thread with its handler.
package com.taobao.av.common;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerThreadWrapper {
    private final HandlerThread thread;
    private final Handler handler;

    public HandlerThreadWrapper(String name, Handler.Callback callback) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper(), callback);
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean quit() {
        return thread.quit();
    }
}
