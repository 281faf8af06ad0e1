/*
 * Callback that deletes the finished DeletableTask, reads its exception, stores the pair (3,
 * exception) in the shared ResultHolder and wakes one thread waiting on it.
 */
package com.uc.webview.export.internal.setup;

import android.util.Pair;
import android.webkit.ValueCallback;
import com.uc.webview.export.utility.tasks.DeletableTask;

final class ExceptionNotifyCallback implements ValueCallback {
    final BlockingSetupTask owner;
    final ResultHolder waiter;

    ExceptionNotifyCallback(BlockingSetupTask owner, ResultHolder waiter) {
        super();
        this.owner = owner;
        this.waiter = waiter;
    }

    public final void onReceiveValue(Object value) {
        DeletableTask task = (DeletableTask)value;
        task.delete();
        ResultHolder holder = this.waiter;
        Throwable exception = task.getException();
        // The result is written and notify is called while holding the holder's monitor, as Java
        // requires for notify; any exception notify throws is swallowed.
        synchronized(holder) {
            Pair result = new Pair(3, exception);
            holder.result = result;

            try {
                holder.notify();
            } catch (Exception e) {
            }
        }
    }
}
