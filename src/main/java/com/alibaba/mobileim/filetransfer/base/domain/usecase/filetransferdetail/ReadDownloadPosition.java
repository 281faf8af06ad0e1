package com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail;

import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestReadOrSaveDownloadPosition;
import com.alibaba.mobileim.filetransfer.datasource.filetransferdetail.FileTransferRepository;

/**
 * Reads, on the calling thread, how many bytes of a file are already downloaded.
 */
public class ReadDownloadPosition {

    private final FileTransferRepository mRepository;

    public ReadDownloadPosition(FileTransferRepository repository) {
        mRepository = repository;
    }

    public Long getReadDownLoadPosition(RequestReadOrSaveDownloadPosition request) {
        return mRepository.readDownloadPosition(request);
    }
}
