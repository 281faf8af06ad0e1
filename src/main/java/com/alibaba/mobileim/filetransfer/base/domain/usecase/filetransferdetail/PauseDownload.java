/*
 * Passes the pause request to FileTransferRepository.pauseDownload on a worker thread and reports
 * success with an empty ResponseValue once that call returns.
 */
package com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail;

import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestPauseDownload;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.UseCase;
import com.alibaba.mobileim.filetransfer.datasource.filetransferdetail.FileTransferRepository;

/**
 * Pauses the running download of a file; the download reports it through its own callback.
 */
public class PauseDownload extends UseCase<PauseDownload.RequestValues, PauseDownload.ResponseValue> {

    private final FileTransferRepository mRepository;

    public PauseDownload(FileTransferRepository repository) {
        mRepository = repository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // onSuccess only means that pauseDownload returned. If it throws, the exception ends the
        // worker job and no callback is called.
        mRepository.pauseDownload(requestValues.getRequest());
        getUseCaseCallback().onSuccess(new ResponseValue());
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final RequestPauseDownload mRequest;

        public RequestValues(RequestPauseDownload request) {
            mRequest = request;
        }

        public RequestPauseDownload getRequest() {
            return mRequest;
        }
    }

    /**
     * Empty; callers learn the outcome from which callback method is invoked.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {
    }
}
