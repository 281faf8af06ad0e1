/*
 * One request type serves both directions. ReadDownloadPosition passes it to readDownloadPosition,
 * and SaveDownloadPosition passes it to saveDownloadPosition.
 */
package com.alibaba.mobileim.filetransfer.base.domain.model.request;

import com.alibaba.mobileim.channel.EgoAccount;

/**
 * How far the download of one file (by its unique id) has come, in bytes.
 */
public class RequestReadOrSaveDownloadPosition {

    private final EgoAccount wxContext;
    private final String unqId;
    /**
     * Not final and not set by the constructor, so it stays 0 until setCurrentPosition is called.
     */
    private long currentPosition;

    public RequestReadOrSaveDownloadPosition(EgoAccount wxContext, String unqId) {
        this.wxContext = wxContext;
        this.unqId = unqId;
    }

    public EgoAccount getWxContext() {
        return wxContext;
    }

    public String getUnqId() {
        return unqId;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }
}
