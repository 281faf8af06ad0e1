/*
 * Callback pair for success or error, each carrying the password response.
 */
package com.taobao.taopassword.listener;

import com.taobao.taopassword.data.TPPasswordResponse;

public interface SendRequestListener {
    void onSuccess(TPPasswordResponse response);
    void onError(TPPasswordResponse response);
}
