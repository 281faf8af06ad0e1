/*
 * Callback that sets both InternalState.flagActive and InternalState.flagWasSet to true; the value
 * it receives is not used.
 */
package com.uc.webview.export.internal.setup;

import android.webkit.ValueCallback;
import com.uc.webview.export.internal.InternalState;

final class SetFlagCallback implements ValueCallback {

    public final void onReceiveValue(Object value) {
        boolean flag = true;
        InternalState.flagActive = flag;
        InternalState.flagWasSet = flag;
    }
}
