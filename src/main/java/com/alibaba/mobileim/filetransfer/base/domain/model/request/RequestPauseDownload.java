/*
 * Same shape as RequestCancelDownload but a separate type, wrapped in PauseDownload.RequestValues
 * for FileTransferRepository.pauseDownload: the account, the download's unique id and a long user
 * id, all final.
 */
package com.alibaba.mobileim.filetransfer.base.domain.model.request;

import com.alibaba.mobileim.channel.EgoAccount;

/**
 * The running download of one file (by its unique id) to pause.
 */
public class RequestPauseDownload {

    private final EgoAccount wxContext;
    private final String unqId;
    private final String longUserId;

    public RequestPauseDownload(EgoAccount wxContext, String unqId, String longUserId) {
        this.wxContext = wxContext;
        this.unqId = unqId;
        this.longUserId = longUserId;
    }

    public EgoAccount getWxContext() {
        return wxContext;
    }

    public String getUnqId() {
        return unqId;
    }

    public String getLongUserId() {
        return longUserId;
    }
}
