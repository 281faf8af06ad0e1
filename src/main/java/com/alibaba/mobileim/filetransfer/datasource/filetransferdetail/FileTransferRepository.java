/*
 * Supplies the file transfer screens through one lazily created shared instance. Preview requests
 * go straight to FileTransferCasProcesser. A download first asks that processor for a URL and a
 * scan result, checks both, and then runs a NetBigFileDownloader on a new thread. The downloader
 * is registered in mDownloaders under the message's unqId, which is how pauseDownload and
 * cancelDownload find it, and its callbacks drop that entry on every terminal event. Every outcome
 * reaches the caller as a ResponseDownloadFile built by newResponse, and saved download positions
 * are kept per account ID and unqId through FileTransferUnionDao.
 */
package com.alibaba.mobileim.filetransfer.datasource.filetransferdetail;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.FileTransferMsg;
import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestCancelDownload;
import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestDownloadFile;
import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestGetPreviewUrl;
import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestPauseDownload;
import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestReadOrSaveDownloadPosition;
import com.alibaba.mobileim.filetransfer.base.domain.model.response.ResponseDownloadFile;
import com.alibaba.mobileim.filetransfer.datasource.dao.FileTransferUnionDao;
import com.alibaba.mobileim.filetransfer.datasource.filetransferdetail.remote.FileTransferCasProcesser;
import com.alibaba.mobileim.filetransfer.datasource.filetransferdetail.remote.NetBigFileDownloader;
import com.alibaba.mobileim.filetransfer.utils.FileTransferUtils;
import com.alibaba.mobileim.filetransfer.utils.Utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where the file transfer screens get their data: preview and download addresses from the file
 * store (over the IM channel), the files themselves over HTTP, and the download positions from the
 * account's database.
 */
public class FileTransferRepository {

    /**
     * Created on the first call to getInstance and never replaced afterwards.
     */
    private static FileTransferRepository INSTANCE;

    /**
     * Holds the downloaders still running, keyed by the message's unqId. It is a concurrent map so
     * that lookups from pauseDownload and cancelDownload can run while downloader callbacks add
     * and remove entries.
     */
    private final Map<String, NetBigFileDownloader> mDownloaders = new ConcurrentHashMap<>();

    /**
     * Each response carries the unqId and the destination path. The error code is 0 for progress,
     * pause and success, and it holds the failing code on error or cancel.
     */
    public interface DownloadCallback {
        void onSuccess(ResponseDownloadFile response);

        void onError(ResponseDownloadFile response);

        void onProgress(ResponseDownloadFile response);

        void onPaused(ResponseDownloadFile response);

        void onCancel(ResponseDownloadFile response);
    }

    /**
     * Synchronized so that two threads making the first call at the same moment still get one
     * shared instance.
     */
    public static synchronized FileTransferRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FileTransferRepository();
        }
        return INSTANCE;
    }

    /**
     * callback.onSuccess gets the preview url; onError the store's code and message.
     */
    public void getPreviewUrl(RequestGetPreviewUrl request, IWxCallback callback) {
        FileTransferCasProcesser.getPreviewUrlViaCas(request.getWxContext(), request.getNodeId(), request.getParentId(),
                request.getNodeName(), request.getNodeSize(), request.getNodeType(), request.getMd5(), callback);
    }

    /**
     * Asks the store for the download address, then loads the file on its own thread. A virus
     * scan warning (codes -1003 to -1006) stops the download unless the request ignores it.
     */
    public void downloadFile(final RequestDownloadFile request, final DownloadCallback callback) {
        final EgoAccount account = request.getWxContext();
        final FileTransferMsg msg = request.getFileTransferMsg();
        // The destination path is worked out before the URL request so that error responses from
        // the CAS step can report it as well.
        final String destPath = FileTransferUtils.getFileTransferFilePath(msg.getUnqName(),
                String.valueOf(msg.getNodeId()), msg.getLongUserId());
        FileTransferCasProcesser.getDownloadUrlViaCas(account, msg.getNodeId(), msg.getParentId(), msg.getNodeName(),
                msg.getNodeSize(), msg.getNodeType(), msg.getMd5(), new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // On success, result[0] is the download URL and result[1] is the scan
                        // result string. A missing slot reads as null.
                        String url = result != null && result.length > 0 ? (String) result[0] : null;
                        String scanResult = result != null && result.length > 1 ? (String) result[1] : null;
                        // A missing or non-numeric scan result becomes 0, which lies outside the
                        // warning range, so the download goes ahead.
                        int scanCode = parseScanCode(scanResult);
                        if (TextUtils.isEmpty(url)) {
                            // An empty URL is reported with code -1 and no tip.
                            callback.onError(newResponse(msg, destPath, -1, null));
                        } else if (!request.isIgnoreScanResult() && scanCode <= -1003 && scanCode >= -1006) {
                            callback.onError(newResponse(msg, destPath, scanCode, scanResult));
                        } else {
                            startDownload(account, msg, url, destPath, callback);
                        }
                    }

                    @Override
                    public void onError(int code, String info) {
                        // The store's error code is passed through unchanged, and its message is
                        // turned into a tip tagged with "getDownloadUrl".
                        callback.onError(newResponse(msg, destPath, code, Utils.getErrorTip(code, info, "getDownloadUrl")));
                    }

                    // Progress of the URL request itself is not forwarded.
                    @Override
                    public void onProgress(int progress) {
                    }
                });
    }

    private void startDownload(EgoAccount account, final FileTransferMsg msg, String url, final String destPath,
                               final DownloadCallback callback) {
        NetBigFileDownloader downloader = new NetBigFileDownloader(account, msg.getUnqName(), msg.getUnqId(), url,
                destPath, null, new NetBigFileDownloader.NetRequestBigDownloaderCallback() {
            @Override
            public void onProgress(NetBigFileDownloader downloader, int progress) {
                // Each progress report builds a fresh response with code 0 and the downloader's
                // progress value.
                ResponseDownloadFile response = newResponse(msg, destPath, 0, null);
                response.setProgress(progress);
                callback.onProgress(response);
            }

            @Override
            public void onPaused(NetBigFileDownloader downloader, int progress) {
                // The map entry is removed before the caller is told. A download for the same
                // unqId that the caller starts inside onPaused is therefore registered after this
                // removal and stays in the map.
                mDownloaders.remove(msg.getUnqId());
                ResponseDownloadFile response = newResponse(msg, destPath, 0, null);
                response.setProgress(progress);
                callback.onPaused(response);
            }

            @Override
            public void onCancel(NetBigFileDownloader downloader, int code) {
                mDownloaders.remove(msg.getUnqId());
                callback.onCancel(newResponse(msg, destPath, code, null));
            }

            @Override
            public void onSuccess(Object... result) {
                mDownloaders.remove(msg.getUnqId());
                ResponseDownloadFile response = newResponse(msg, destPath, 0, null);
                // Success always reports progress 100, whatever the last progress event said.
                response.setProgress(100);
                callback.onSuccess(response);
            }

            @Override
            public void onError(int code, String info) {
                mDownloaders.remove(msg.getUnqId());
                callback.onError(newResponse(msg, destPath, code, info));
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        // The downloader is registered before its thread starts. Otherwise a fast terminal
        // callback could remove the entry before it was added and leave a stale one behind.
        mDownloaders.put(msg.getUnqId(), downloader);
        // Each download gets its own thread, named "ft-download".
        new Thread(downloader, "ft-download").start();
    }

    /**
     * Sets the stop flag of the running downloader for that unqId. It does nothing when none is
     * registered, and the map entry is removed only by the downloader's callbacks.
     */
    public void pauseDownload(RequestPauseDownload request) {
        NetBigFileDownloader downloader = mDownloaders.get(request.getUnqId());
        if (downloader != null) {
            downloader.setStop(true);
        }
    }

    /**
     * Same lookup as pauseDownload, but sets the cancel flag. An unknown unqId is ignored.
     */
    public void cancelDownload(RequestCancelDownload request) {
        NetBigFileDownloader downloader = mDownloaders.get(request.getUnqId());
        if (downloader != null) {
            downloader.setCancel(true);
        }
    }

    /**
     * Looks up the position stored under the account's ID and the file's unqId.
     */
    public long readDownloadPosition(RequestReadOrSaveDownloadPosition request) {
        return FileTransferUnionDao.queryDownloadPosition(request.getWxContext().getID(), request.getUnqId());
    }

    /**
     * Stores the request's current position under the same account ID and unqId pair, replacing
     * any earlier value.
     */
    public void saveDownloadPosition(RequestReadOrSaveDownloadPosition request) {
        FileTransferUnionDao.replaceDownloadPosition(request.getWxContext().getID(), request.getUnqId(),
                request.getCurrentPosition());
    }

    /**
     * The input is trimmed before parsing, so " -1005 " gives -1005. Null, empty or non-numeric
     * text gives 0.
     */
    private static int parseScanCode(String scanResult) {
        try {
            return TextUtils.isEmpty(scanResult) ? 0 : Integer.parseInt(scanResult.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Every callback response goes through here, so all of them carry the same unqId and
     * destination path.
     */
    private static ResponseDownloadFile newResponse(FileTransferMsg msg, String destPath, int errorCode, String errorTip) {
        ResponseDownloadFile response = new ResponseDownloadFile(msg.getUnqId(), destPath);
        response.setErrorCode(errorCode);
        response.setErrorTip(errorTip);
        return response;
    }
}
