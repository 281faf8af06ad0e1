/*
 * Sends the cancel request to FileTransferRepository.cancelDownload on a worker thread, then
 * reports success with an empty ResponseValue.
 */
package com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail;

import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestCancelDownload;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.UseCase;
import com.alibaba.mobileim.filetransfer.datasource.filetransferdetail.FileTransferRepository;

/**
 * Cancels the running download of a file; the download reports it through its own callback.
 */
public class CancelDownload extends UseCase<CancelDownload.RequestValues, CancelDownload.ResponseValue> {

    private final FileTransferRepository mRepository;

    public CancelDownload(FileTransferRepository repository) {
        mRepository = repository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Success here means only that cancelDownload returned without throwing. If it throws, the
        // exception ends the worker job and no callback is called at all.
        mRepository.cancelDownload(requestValues.getRequest());
        getUseCaseCallback().onSuccess(new ResponseValue());
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final RequestCancelDownload mRequest;

        public RequestValues(RequestCancelDownload request) {
            mRequest = request;
        }

        public RequestCancelDownload getRequest() {
            return mRequest;
        }
    }

    /**
     * Carries no data; only the choice of callback method tells the outcome.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {
    }
}
