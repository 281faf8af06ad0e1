package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.channel.message.IFileTransferDetailMsg;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.util.FileTransferWxSdkProcesser;

/**
 * Base of the file-transfer plugin parts (kit and core): the message rework and packing of
 * {@link FileTransferWxSdkProcesser}, shared by both.
 */
public class FileTransferCoreProcesser extends FileTransferWxSdkProcesser {

    public static boolean isFileTransferMsg(YWMessage msg) {
        return msg instanceof IFileTransferDetailMsg;
    }
}
