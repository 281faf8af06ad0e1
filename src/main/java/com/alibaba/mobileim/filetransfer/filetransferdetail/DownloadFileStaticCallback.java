/*
 * Turns download use-case callbacks into local broadcasts on the action
 * "action_update_ft_download_status". Each broadcast carries the transfer's unique id under
 * "ft_unqid", a progress value under "ft_progress" and a numeric status under
 * "ft_download_status". Any receiver registered with the application's LocalBroadcastManager can
 * follow a transfer by matching that id. Every value comes from the ResponseDownloadFile inside
 * the ResponseValue passed in. Success and some error cases also show a short toast through
 * Utils.showShort.
 */
package com.alibaba.mobileim.filetransfer.filetransferdetail;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.filetransfer.base.domain.model.response.ResponseDownloadFile;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.UseCase;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail.DownloadFile;
import com.alibaba.mobileim.filetransfer.utils.Utils;
import com.alibaba.sdk.android.filetransfer.R;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;

public class DownloadFileStaticCallback implements UseCase.UseCaseCallback<DownloadFile.ResponseValue> {
    private String TAG = "StaticCallback";

    @Override
    public void onSuccess(DownloadFile.ResponseValue response) {
        ResponseDownloadFile responseDownloadFile = response.getResponse();
        String filePath = responseDownloadFile.getFilePath();
        // The success toast appears only if the reported file path exists on disk. The broadcast
        // below is sent in either case, with progress fixed at 100 and status 3.
        if (new File(filePath).exists()) {
            Utils.showShort(SysUtil.getApplication(), SysUtil.getApplication().getString(R.string.ft_file_download_suc));
        }

        Intent intent = new Intent("action_update_ft_download_status");
        intent.putExtra("ft_unqid", responseDownloadFile.getUnqId());
        intent.putExtra("ft_progress", 100);
        intent.putExtra("ft_download_status", 3);
        LocalBroadcastManager.getInstance(SysUtil.getApplication()).sendBroadcast(intent);
    }

    @Override
    public void onError(DownloadFile.ResponseValue response) {
        ResponseDownloadFile responseDownloadFile = response.getResponse();
        // The error codes fall into three branches. Codes -3 and -4 toast the response's own error
        // tip. Codes -1003 through -1006 skip the toast, log, send status 7 and return early. Any
        // other code toasts a generic error string. The first and last branches then both reach
        // the shared log and status-6 broadcast at the end.
        if (responseDownloadFile.getErrorCode() == -3 || responseDownloadFile.getErrorCode() == -4) {
            Utils.showShort(SysUtil.getApplication(), responseDownloadFile.getErrorTip());
        } else if (responseDownloadFile.getErrorCode() == -1003
                || responseDownloadFile.getErrorCode() == -1005
                || responseDownloadFile.getErrorCode() == -1006
                || responseDownloadFile.getErrorCode() == -1004) {
            // Files rejected by the server-side check are reported with their scan status
            WxLog.e(TAG, responseDownloadFile.getErrorTip());
            Intent intent = new Intent("action_update_ft_download_status");
            intent.putExtra("ft_unqid", responseDownloadFile.getUnqId());
            intent.putExtra("ft_progress", -1);
            intent.putExtra("ft_download_status", 7);
            // Only this branch adds "ft_scan_virus_status", filled with the raw error code so the
            // receiver can tell which of the four codes occurred.
            intent.putExtra("ft_scan_virus_status", responseDownloadFile.getErrorCode());
            LocalBroadcastManager.getInstance(SysUtil.getApplication()).sendBroadcast(intent);
            // Returning here keeps these codes from also sending the status-6 broadcast below, so
            // each error produces exactly one status update.
            return;
        } else {
            Utils.showShort(SysUtil.getApplication(), SysUtil.getApplication().getString(R.string.ft_file_download_err));
        }
        // For example, error code -3 shows its tip as a toast, is logged here, and is then
        // broadcast with progress -1 and status 6.
        WxLog.e(TAG, responseDownloadFile.getErrorTip());
        Intent intent = new Intent("action_update_ft_download_status");
        intent.putExtra("ft_unqid", responseDownloadFile.getUnqId());
        intent.putExtra("ft_progress", -1);
        intent.putExtra("ft_download_status", 6);
        LocalBroadcastManager.getInstance(SysUtil.getApplication()).sendBroadcast(intent);

    }

    @Override
    public void onWaiting(DownloadFile.ResponseValue response) {

    }


    @Override
    public void onProgress(DownloadFile.ResponseValue response) {
        ResponseDownloadFile responseDownloadFile = response.getResponse();
        Intent intent = new Intent("action_update_ft_download_status");
        intent.putExtra("ft_unqid", responseDownloadFile.getUnqId());
        // Unlike success (fixed 100) and error (fixed -1), progress, cancel and pause all forward
        // the response's own progress value. Their statuses are 4, 2 and 5.
        intent.putExtra("ft_progress", responseDownloadFile.getProgress());
        intent.putExtra("ft_download_status", 4);
        LocalBroadcastManager.getInstance(SysUtil.getApplication()).sendBroadcast(intent);
    }

    @Override
    public void onCancel(DownloadFile.ResponseValue response) {
        ResponseDownloadFile responseDownloadFile = response.getResponse();
        Intent intent = new Intent("action_update_ft_download_status");
        intent.putExtra("ft_unqid", responseDownloadFile.getUnqId());
        intent.putExtra("ft_progress", responseDownloadFile.getProgress());
        intent.putExtra("ft_download_status", 2);
        LocalBroadcastManager.getInstance(SysUtil.getApplication()).sendBroadcast(intent);
    }

    @Override
    public void onPaused(DownloadFile.ResponseValue response) {
        ResponseDownloadFile responseDownloadFile = response.getResponse();
        Intent intent = new Intent("action_update_ft_download_status");
        intent.putExtra("ft_unqid", responseDownloadFile.getUnqId());
        intent.putExtra("ft_progress", responseDownloadFile.getProgress());
        intent.putExtra("ft_download_status", 5);
        LocalBroadcastManager.getInstance(SysUtil.getApplication()).sendBroadcast(intent);
    }


}
