/*
 * Asks FileTransferRepository.getPreviewUrl for a stored file's preview address and turns the
 * IWxCallback result into a ResponseGetPreviewUrl. Success carries the url; failure carries the
 * code and a message built by Utils.getErrorTip. Each outcome reaches the screen on the main
 * thread through the UseCaseHandler wrapper.
 */
package com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestGetPreviewUrl;
import com.alibaba.mobileim.filetransfer.base.domain.model.response.ResponseGetPreviewUrl;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.UseCase;
import com.alibaba.mobileim.filetransfer.datasource.filetransferdetail.FileTransferRepository;
import com.alibaba.mobileim.filetransfer.utils.Utils;

/**
 * Gets the address at which a stored file can be previewed.
 */
public class GetPreviewUrl extends UseCase<GetPreviewUrl.RequestValues, GetPreviewUrl.ResponseValue> {

    private final FileTransferRepository mRepository;

    public GetPreviewUrl(FileTransferRepository repository) {
        mRepository = repository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        mRepository.getPreviewUrl(requestValues.getRequest(), new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                ResponseGetPreviewUrl response = new ResponseGetPreviewUrl();
                // The address is the first element of the result, cast to String. A null or empty
                // result gives a null url that is still reported as success, so the screen has to
                // check the url for null.
                response.setUrl(result != null && result.length > 0 ? (String) result[0] : null);
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onError(int code, String info) {
                ResponseGetPreviewUrl response = new ResponseGetPreviewUrl();
                response.setErrorCode(code);
                // The tip comes from Utils.getErrorTip, given the code, the info and the label
                // getPreviewUrl. The raw code is kept alongside it.
                response.setErrorTip(Utils.getErrorTip(code, info, "getPreviewUrl"));
                getUseCaseCallback().onError(new ResponseValue(response));
            }

            // Progress calls are dropped, so this use case never reaches the screen's onProgress.
            @Override
            public void onProgress(int progress) {
            }
        });
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final RequestGetPreviewUrl mRequest;

        public RequestValues(RequestGetPreviewUrl request) {
            mRequest = request;
        }

        public RequestGetPreviewUrl getRequest() {
            return mRequest;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseGetPreviewUrl mResponse;

        public ResponseValue(ResponseGetPreviewUrl response) {
            mResponse = response;
        }

        public ResponseGetPreviewUrl getResponse() {
            return mResponse;
        }
    }
}
