package com.alibaba.mobileim.lib.model.message;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * A system message (friend request, tribe notice, ...) as the SDK conversations see it.
 * The conversation summary reads its time, content, author id and author name.
 * {@link com.alibaba.mobileim.gingko.model.message.SystemMessage} is meant to implement it.
 */
public interface YWSystemMessage extends YWMessage {
}
