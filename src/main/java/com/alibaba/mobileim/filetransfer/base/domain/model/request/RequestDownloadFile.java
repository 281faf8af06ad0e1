/*
 * Holds what DownloadFile passes to FileTransferRepository.downloadFile: the account, the file
 * message, and whether to skip the scan result. The values are final and are set only by the
 * constructor, so one request always describes the same download.
 */
package com.alibaba.mobileim.filetransfer.base.domain.model.request;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.itf.mimsc.FileTransferMsg;

/**
 * A file message to download. ignoreScanResult downloads even when the virus scan warned.
 */
public class RequestDownloadFile {

    private final EgoAccount wxContext;
    private final FileTransferMsg fileTransferMsg;
    private final boolean ignoreScanResult;

    public RequestDownloadFile(EgoAccount wxContext, FileTransferMsg fileTransferMsg, boolean ignoreScanResult) {
        this.wxContext = wxContext;
        this.fileTransferMsg = fileTransferMsg;
        this.ignoreScanResult = ignoreScanResult;
    }

    public EgoAccount getWxContext() {
        return wxContext;
    }

    public FileTransferMsg getFileTransferMsg() {
        return fileTransferMsg;
    }

    public boolean isIgnoreScanResult() {
        return ignoreScanResult;
    }
}
