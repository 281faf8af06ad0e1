/*
 * Callback that receives the password response once a request finishes.
 */
package com.taobao.taopassword.listener;

import com.taobao.taopassword.data.TPPasswordResponse;

public interface RequestListener extends TPListener {
    void onFinish(TPPasswordResponse response);
}
