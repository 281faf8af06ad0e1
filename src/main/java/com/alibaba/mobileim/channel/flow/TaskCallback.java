package com.alibaba.mobileim.channel.flow;

import com.alibaba.wxlib.log.flow.ProcessResult;

/**
 * Hears, on the main thread, how a {@link TaskFlow} goes.
 */
public interface TaskCallback {

    /** task taskIndex (from 0) is about to run; taskInfo is its description */
    void processTaskInfo(String taskInfo, int taskIndex);

    /**
     * task taskIndex ended with processResult; progress is the share of tasks done, 0..100
     */
    void callback(ProcessResult processResult, int progress, int taskIndex);
}
