/*
 * Callback that stores the pair (0, null) in the shared ResultHolder and wakes one thread waiting
 * on it; the value it receives is not used.
 */
package com.uc.webview.export.internal.setup;

import android.util.Pair;
import android.webkit.ValueCallback;

final class ZeroNotifyCallback implements ValueCallback {
    final BlockingSetupTask owner;
    final ResultHolder waiter;

    ZeroNotifyCallback(BlockingSetupTask owner, ResultHolder waiter) {
        super();
        this.owner = owner;
        this.waiter = waiter;
    }

    public final void onReceiveValue(Object value) {
        ResultHolder holder = this.waiter;
        synchronized(holder) {
            Pair result = new Pair(0, null);
            holder.result = result;

            try {
                // Notify is called while holding the holder's monitor, as Java requires; any
                // exception it throws is swallowed.
                holder.notify();
            } catch (Exception e) {
            }
        }
    }
}
