/*
 * Adds a download state, starting at init, and a file size to the plain message body.
 */
package com.alibaba.mobileim.conversation;

/**
 * 带附件（需下载）的消息体
 */
public class YWFileMessageBody extends YWMessageBody {

    private static final long serialVersionUID = 1L;

    private YWMessageType.DownloadState mDownloadState = YWMessageType.DownloadState.init;
    /**
     * Because this is an int, sizes above Integer.MAX_VALUE cannot be held.
     */
    private int mFileSize;

    public YWMessageType.DownloadState getDownloadState() {
        return mDownloadState;
    }

    /**
     * Despite its name, this is the setter that getDownloadState reads from.
     */
    public void setHasDownload(YWMessageType.DownloadState state) {
        mDownloadState = state;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void setFileSize(int fileSize) {
        mFileSize = fileSize;
    }
}
