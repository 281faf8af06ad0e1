package com.uc.webview.export.internal.setup;

import android.webkit.ValueCallback;
import com.uc.webview.export.internal.InternalState;

final class StopCallback implements ValueCallback {
    final BlockingSetupTask owner;

    StopCallback(BlockingSetupTask owner) {
        super();
        this.owner = owner;
    }

    public final void onReceiveValue(Object value) {
        ConfigurableTask task = (ConfigurableTask)value;
        value = UCMRegistry.getTotalLoadedUCM();
        // Stops the task unless no core is loaded, or core type 2 is loaded in multi-core mode.
        if (value != null && (((LoadedUCM)value).coreType != 2 || !InternalState.isMultiCore)) {
            task.stop();
        }
    }
}
