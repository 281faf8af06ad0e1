/*
 * Callbacks for delivered push data and for changes in the status of the push and XPush
 * connections.
 */
package com.alibaba.tcms;

public interface PushDataListener {

    void onPushData(long id, String appKey, String content, String extraInfo, boolean online);

    void onStatus(int status, String errorMessage);

    void onXpushStatus(int status, String errorMessage);
}
