/*
 * Callback that sets InternalState.flagActive to false, then calls InternalState.invoke(10025)
 * with an empty argument array.
 */
package com.uc.webview.export.internal.setup;

import android.webkit.ValueCallback;
import com.uc.webview.export.internal.InternalState;

final class ClearFlagCallback implements ValueCallback {

    public final void onReceiveValue(Object value) {
        InternalState.flagActive = false;
        InternalState.invoke(10025, new Object[0]);
    }
}
