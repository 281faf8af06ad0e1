package com.alibaba.mobileim.gingko.model.message;

/**
 * <p>quick reply without other attributes</p>
 */
public interface IFastReplyMessage {
    /**
     * Returns the reply text only; no other attributes are held.
     */
    public String getMessage();
}
