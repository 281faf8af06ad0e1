/*
 * Audio message with channel audio fields, file download state and MIME type.
 */
package com.alibaba.mobileim.gingko.model.message;

import com.alibaba.mobileim.channel.message.IAudioMsg;

public interface IAudioMessage extends IAudioMsg,IFileMessage{
    String getMimeType();
}
