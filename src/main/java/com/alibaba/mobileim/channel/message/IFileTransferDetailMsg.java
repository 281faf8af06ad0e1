package com.alibaba.mobileim.channel.message;

/**
 * A file message (subtype 113) as shown in a chat: the file's node in the user's cloud space.
 */
public interface IFileTransferDetailMsg extends IMsg {

    long getNodeId();

    String getNodeName();

    /** size in bytes */
    long getNodeSize();
}
