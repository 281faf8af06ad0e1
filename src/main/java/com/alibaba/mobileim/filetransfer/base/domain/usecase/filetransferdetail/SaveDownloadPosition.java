/*
 * Stores the download position held in a RequestReadOrSaveDownloadPosition through
 * FileTransferRepository.saveDownloadPosition. It is not a UseCase, so it is called directly on
 * the caller's thread rather than through UseCaseHandler, and it reports nothing back.
 */
package com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail;

import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestReadOrSaveDownloadPosition;
import com.alibaba.mobileim.filetransfer.datasource.filetransferdetail.FileTransferRepository;

/**
 * Stores how many bytes of a file are downloaded; the write happens on the database thread.
 */
public class SaveDownloadPosition {

    private final FileTransferRepository mRepository;

    public SaveDownloadPosition(FileTransferRepository repository) {
        mRepository = repository;
    }

    public void saveDownloadPosition(RequestValues requestValues) {
        mRepository.saveDownloadPosition(requestValues.getRequest());
    }

    /**
     * A plain holder, not a UseCase.RequestValues, since this class never goes through
     * UseCaseHandler.
     */
    public static final class RequestValues {
        private final RequestReadOrSaveDownloadPosition mRequest;

        public RequestValues(RequestReadOrSaveDownloadPosition request) {
            mRequest = request;
        }

        public RequestReadOrSaveDownloadPosition getRequest() {
            return mRequest;
        }
    }
}
