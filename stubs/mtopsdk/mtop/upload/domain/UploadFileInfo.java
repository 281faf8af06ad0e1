// Stand-in for the mtop SDK's description of one file to upload: its path, the business code of
// the upload space, and its listener.
package mtopsdk.mtop.upload.domain;

import mtopsdk.mtop.upload.FileUploadListener;

public class UploadFileInfo {
    private String filePath;
    private String bizCode;
    private FileUploadListener listener;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public FileUploadListener getListener() {
        return listener;
    }

    public void setListener(FileUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        return "UploadFileInfo [filePath=" + filePath + ", bizCode=" + bizCode + "]";
    }
}
