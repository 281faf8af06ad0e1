/*
 * Starts a download through FileTransferRepository.downloadFile and relays each event of its
 * callback to the use case callback, wrapping every ResponseDownloadFile in a ResponseValue. The
 * UseCaseHandler wrapper moves each call to the main thread, so the screen can update its views
 * directly. Pause and cancel come from the separate PauseDownload and CancelDownload use cases,
 * which work on the same repository.
 */
package com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail;

import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestDownloadFile;
import com.alibaba.mobileim.filetransfer.base.domain.model.response.ResponseDownloadFile;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.UseCase;
import com.alibaba.mobileim.filetransfer.datasource.filetransferdetail.FileTransferRepository;

/**
 * Downloads the file of a file message, reporting progress, pause, cancel and the outcome.
 */
public class DownloadFile extends UseCase<DownloadFile.RequestValues, DownloadFile.ResponseValue> {

    private final FileTransferRepository mRepository;

    public DownloadFile(FileTransferRepository repository) {
        mRepository = repository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The listener can be called after executeUseCase has returned, and from another thread.
        // getUseCaseCallback is read at every event, so if a later execute replaces the callback
        // on this instance, the new callback receives the remaining events.
        mRepository.downloadFile(requestValues.getRequest(), new FileTransferRepository.DownloadCallback() {
            @Override
            public void onSuccess(ResponseDownloadFile response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onError(ResponseDownloadFile response) {
                getUseCaseCallback().onError(new ResponseValue(response));
            }

            @Override
            public void onProgress(ResponseDownloadFile response) {
                getUseCaseCallback().onProgress(new ResponseValue(response));
            }

            @Override
            public void onPaused(ResponseDownloadFile response) {
                getUseCaseCallback().onPaused(new ResponseValue(response));
            }

            // This listener never calls onWaiting, so a download gives the screen no waiting
            // event.
            @Override
            public void onCancel(ResponseDownloadFile response) {
                getUseCaseCallback().onCancel(new ResponseValue(response));
            }
        });
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final RequestDownloadFile mRequest;

        public RequestValues(RequestDownloadFile request) {
            mRequest = request;
        }

        public RequestDownloadFile getRequest() {
            return mRequest;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseDownloadFile mResponse;

        public ResponseValue(ResponseDownloadFile response) {
            mResponse = response;
        }

        public ResponseDownloadFile getResponse() {
            return mResponse;
        }
    }
}
