/*
 * Callback that receives the share helper and the password response after a request.
 */
package com.taobao.taopassword.listener;

import com.taobao.taopassword.data.TPPasswordResponse;

public interface TPShareListener {
    void didPasswordRequestFinished(TPShareHelper shareHelper, TPPasswordResponse response);
}
