package com.uc.webview.export.internal.setup;

import android.util.Pair;
import android.webkit.ValueCallback;

final class SuccessNotifyCallback implements ValueCallback {
    final BlockingSetupTask owner;
    final ResultHolder waiter;

    SuccessNotifyCallback(BlockingSetupTask owner, ResultHolder waiter) {
        super();
        this.owner = owner;
        this.waiter = waiter;
    }

    public final void onReceiveValue(Object value) {
        ResultHolder holder = this.waiter;
        // notify needs the holder's monitor. The result is set inside the same block, so a woken
        // waiter sees code 4 with no error.
        synchronized(holder) {
            Pair result = new Pair(4, null);
            holder.result = result;

            try {
                holder.notify();
            } catch (Exception e) {
            }
        }
    }
}
