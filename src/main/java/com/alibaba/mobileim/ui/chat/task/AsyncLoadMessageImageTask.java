/*
 * Loads an image message's bitmap through the base image task, reports progress to the chat list
 * and records success or failure on the message in the database. necessaryProcess crops large
 * downloads before they are delivered. Progress is set to 0 at construction and to 100 when the
 * task finishes, whatever the result.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.graphics.Bitmap;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataUpdateHelper;
import com.alibaba.mobileim.gingko.model.message.IImageMessage;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.ui.common.AsyncLoadImageTask;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.ImageUtils;

public class AsyncLoadMessageImageTask extends AsyncLoadImageTask {
    private final static String TAG = "AsyncLoadMessageImageTask";
    private IWwAsyncBaseAdapter mAdapter;
    private IImageMessage mMsg;

    public AsyncLoadMessageImageTask(BitmapCache bc, IWwAsyncBaseAdapter adapter, IImageMessage imageMsg, EgoAccount account) {
        super(bc, account);
        mAdapter = adapter;
        this.mMsg = imageMsg;
        // A null message is allowed and just skips the message updates. The adapter, however, is
        // used without a null check and must be supplied.
        if (mMsg != null) {
            imageMsg.setDownloadProgress(0);
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (mMsg != null)
            mMsg.setDownloadProgress(100);
        if (result != null) {
            mAdapter.notifyDataSetChanged();
            if (mMsg != null) {
                mMsg.setHasDownload(MessageType.DownloadState.success);
                DataUpdateHelper.doUpdateToDB(mMsg, wxContext.getID());
            }
            mAdapter.notifyDataSetChanged();
        } else {
            if (mMsg != null) {
                // Only a message still in init is marked failed, so an earlier success survives a
                // failed reload.
                if (mMsg.getDownloadState() == MessageType.DownloadState.init) {
                    mMsg.setHasDownload(MessageType.DownloadState.fail);
                    DataUpdateHelper.doUpdateToDB(mMsg, wxContext.getID());
                }
            }
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values.length == 1) {
            int progress = values[0];
            // Progress counts only when it moves more than progressStep past the last reported
            // value. This keeps list refreshes to a few per download.
            if ((progress - preProgress) > progressStep) {
                if (mMsg != null) {
                    mMsg.setDownloadProgress(progress);
                    preProgress = progress;
                    WxLog.d(TAG, "onProgressUpdate" + progress);
                    mAdapter.notifyDataSetChanged();
                }

            }
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Bitmap necessaryProcess(Bitmap bmp, byte[] buffer) {
        // Downloads over 102,400 bytes (100 KiB) are cropped via getCropBitmap with 400 by 400. A
        // 150,000-byte image is cropped, while an 80,000-byte image is returned unchanged. buffer
        // must be non-null.
        if (buffer.length > 102400) {
            bmp = ImageUtils.getCropBitmap(bmp, 400, 400);
        }
        return bmp;
    }

}
