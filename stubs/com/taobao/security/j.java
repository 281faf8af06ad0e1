// Stand-in for the security SDK's start-up task, run by NetWorkReceiver once a network is up: the
// SDK has nothing to fetch in this build, so it only marks itself ready.
package com.taobao.security;

import android.content.Context;

class j implements Runnable {

    j(NetWorkReceiver receiver, Context context) {
    }

    @Override
    public void run() {
        synchronized (NetWorkReceiver.sLock) {
            NetWorkReceiver.markReady();
        }
    }
}
