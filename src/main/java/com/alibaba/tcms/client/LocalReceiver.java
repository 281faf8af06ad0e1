/*
 * Callback that ServiceReceiver hands each result code and Bundle from the push service.
 */
package com.alibaba.tcms.client;

import android.os.Bundle;

public interface LocalReceiver {

    void onReceiveResult(int resultCode, Bundle resultData);
}
