/*
 * Callback that reports a statistics event for a plugin id with any number of string parameters.
 */
package com.alibaba.mobileim.ui.subscribemsg.sample;

public interface SampleCallback {
    void sample(long pluginId, String... params);
}
