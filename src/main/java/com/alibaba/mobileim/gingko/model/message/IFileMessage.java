/*
 * Message carrying a downloadable file, tracking its download state and an integer progress value.
 */
package com.alibaba.mobileim.gingko.model.message;

public interface IFileMessage extends IMessage {
    void setHasDownload(MessageType.DownloadState hasDownload);
    MessageType.DownloadState getDownloadState();
    void setDownloadProgress(int downloadProgress);
    int getDownloadProgress();
}
