// Stand-in for the Taobao update SDK's downloader of update packages.
package com.taobao.update;

public interface Downloader {

    interface OnDownloaderListener {
        void onDownloadProgress(int progress);

        void onDownloadError(int errorCode, String msg);

        void onDownloadFinsh(String path);
    }

    void setListener(OnDownloaderListener listener);

    void download(String url, String dir, int size);
}
