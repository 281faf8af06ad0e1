/*
 * System message that records whether it was ignored or accepted.
 */
package com.alibaba.mobileim.gingko.model.message;

public interface ISysMessage extends IMessage {

    boolean isIgnored();
    boolean isAccepted();
}
