// Stand-in for the mtop SDK's listener of one file upload.
package mtopsdk.mtop.upload;

import mtopsdk.mtop.upload.domain.UploadFileInfo;

public interface FileUploadListener {

    void onStart();

    void onProgress(int progress);

    void onFinish(UploadFileInfo fileInfo, String url);

    @Deprecated
    void onFinish(String url);

    @Deprecated
    void onError(String errCode, String errMsg);
}
