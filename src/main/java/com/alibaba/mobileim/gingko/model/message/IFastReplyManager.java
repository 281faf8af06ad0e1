/*
 * Manages a capacity-limited list of quick reply texts that can be added, removed, listed and
 * sorted.
 */
package com.alibaba.mobileim.gingko.model.message;

import java.util.List;

public interface IFastReplyManager {
    void addFastReply(String content);
    List<IFastReplyMessage> getFastReplyList();
    void removeFastReply(IFastReplyMessage fastReplyMessage);
    boolean isCapacityFull();
    void setSortType(MessageType.SortType[] types);
}
