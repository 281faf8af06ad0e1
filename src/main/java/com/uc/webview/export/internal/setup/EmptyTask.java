/*
 * UCAsyncTask built from an Integer whose run does nothing.
 */
package com.uc.webview.export.internal.setup;

final class EmptyTask extends UCAsyncTask {
    EmptyTask(Integer value) {
        super(value);
    }

    public final void run() {
    }
}
