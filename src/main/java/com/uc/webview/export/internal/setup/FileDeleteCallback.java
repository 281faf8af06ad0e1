/*
 * Callback that deletes both files of a UCMRegistry.TempFiles; each delete has its own try block,
 * so a failure on the first file still lets the second be deleted.
 */
package com.uc.webview.export.internal.setup;

import android.webkit.ValueCallback;

final class FileDeleteCallback implements ValueCallback {
    final UCMRegistry.TempFiles files;

    FileDeleteCallback(UCMRegistry.TempFiles files) {
        super();
        this.files = files;
    }

    public final void onReceiveValue(Object value) {
        UCMRegistry.TempFiles target = this.files;

        try {
            target.firstFile.delete();
        } catch (Throwable e) {
        }

        try {
            target.secondFile.delete();
        } catch (Throwable e) {
        }
    }
}
