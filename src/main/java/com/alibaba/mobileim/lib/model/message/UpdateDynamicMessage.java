package com.alibaba.mobileim.lib.model.message;

import com.alibaba.mobileim.gingko.model.message.Message;

/**
 * Tells that the dynamic card sent as message originMsgId has changed; it is not shown itself.
 */
public class UpdateDynamicMessage extends Message {

    public String bizType;
    public String bizUuid;
    public String originMsgId;

    public String getOriginMsgId() {
        return originMsgId;
    }
}
