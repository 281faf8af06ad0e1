/*
 * Callbacks for how sharing a password ends: a failure, the copied text, or the finish.
 */
package com.taobao.taopassword.listener;

public interface TPShareActionListener {
    void onFailed(String message);

    void onDidCopyed(String passwordContent);

    void onShareFinish(boolean finished);
}
