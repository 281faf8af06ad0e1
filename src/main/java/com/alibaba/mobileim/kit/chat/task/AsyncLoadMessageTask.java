/*
 * Resolves the local copy of a chat message's media on a background thread and refreshes the chat
 * list adapter when it is ready. doInBackground derives an MD5 file name from the message content
 * and reuses a cached or on-disk copy when it can. Otherwise it starts a download through the IM
 * file manager, with this task as the callback. Download progress flows from onProgress through
 * publishProgress to onProgressUpdate, and onSuccess decodes image files into the smiley cache
 * before posting a refresh. isMessageInLoading marks a message as loading, and onPostExecute
 * clears that mark.
 */
package com.alibaba.mobileim.kit.chat.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.graphic.GifDecoder;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * 如果任务需要更新列表，会直接在这里调用adapter的notifyDataSetChanged
 */
public class AsyncLoadMessageTask extends AsyncTask<YWMessage,Integer,Boolean> implements IWxCallback {
    private static final String TAG = "AsyncLoadMessageTask";
    /**
     * Shared by every task instance: the messages currently marked as loading. isMessageInLoading
     * adds to it and onPostExecute removes from it, with no locking around this plain HashSet.
     */
    protected static Set<YWMessage> inLoadPaths = new HashSet<YWMessage>(8);
    protected static int progressStep = 10;//进度条移动的最小间隔
    /**
     * Remembers, for up to 20 audio file names, that a size mismatch was already seen once; past
     * 20 the least recently used names drop out.
     */
    private static LruCache<String,String> mRetriedMap = new LruCache<String, String>(20);
    private YWMessage message;
    private UserContext mUserContext;
    private Handler uiHandler;
    private WwAsyncBaseAdapter adapter;
    private IMSmilyCache mSmilyCache;
    /**
     * Baseline for the progress threshold; it is not assigned in this class, so it stays 0 unless
     * a subclass sets it.
     */
    protected int preProgress;

    public AsyncLoadMessageTask(UserContext userContext,WwAsyncBaseAdapter adapter){
        this.adapter = adapter;
        mSmilyCache = IMSmilyCache.getInstance();
        // Bound to the main looper so onSuccess can post adapter refreshes to the UI thread from
        // whatever thread the download callback runs on.
        uiHandler = new Handler(Looper.getMainLooper());
        mUserContext = userContext;

    }

    @Override
    protected Boolean doInBackground(YWMessage... params) {
        // Exactly one message is expected; anything else ends the task with false and no refresh.
        if(params == null || params.length != 1){
            return false;
        }
        message = params[0];
        String content = message.getContent();
        // Subtype 4 bodies are cast to image bodies, and their file name is taken from the
        // original-resolution URL rather than the plain content.
        if(message.getSubType() == 4){
            content = ((YWImageMessageBody)message.getMessageBody()).getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE);
        }
        // The same URL always maps to the same file name under StorageConstant.getFilePath(); an
        // empty name skips all work and returns false.
        String localName = WXUtil.getMD5FileName(content);
        if(!TextUtils.isEmpty(localName)) {
           if(WXFileTools.isSdCardAvailable()) {
             if(message.getSubType() == 4) {
                 // A cache hit, or a successful decode of an already saved file, returns true at
                 // once so onPostExecute refreshes the list without downloading.
                 if (mSmilyCache != null && mSmilyCache.containsGif(content)) {
                     return true;
                 }
                 if (enCodeGif(content, localName)) {
                     return true;
                 }
             }else if(message.getSubType() == 2){
                 File f = new File(StorageConstant.getFilePath(),localName);
                 if(f.exists()){
                     int supposedLength = ((YWAudioMessageBody)message.getMessageBody()).getFileSize();
                     long actualLength = f.length();
                     // A complete file, or one that already failed the size check once, counts as
                     // downloaded. Example: 1000 bytes expected and 600 found; the first pass
                     // records the name and downloads again, and on the next pass a short file is
                     // accepted because the name is in mRetriedMap.
                     if (supposedLength==actualLength ||  mRetriedMap.get(localName)!=null){
                         ((YWAudioMessageBody)message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.success);
                         return true;
                     }
                     mRetriedMap.put(localName,localName);
                     WxLog.e("@audioplay","audio file not complete,supposed length = " + supposedLength + ",and actual length = " +f.length() + ",and audio url = " +content + ", and message from " + message.getAuthorId() + " to " + mUserContext.getLongUserId());
                 }
             }
           }
           // Reached when nothing local is usable; a content string that is not a valid URL cannot
           // be downloaded, so the task gives up.
           if(!URLUtil.isValidUrl(content)){
               if(message.getSubType() == 2)
                   WxLog.e("@audioplay","audiourl is not Valid and audio url = " +content + ", and message from " + message.getAuthorId() + " to " + mUserContext.getLongUserId());
              return false;
           }
           if (WXFileTools.isSdCardAvailable()) {
               // The download runs asynchronously with this task as callback, and doInBackground
               // then falls through to false. The refresh for a finished image therefore comes
               // from onSuccess, not from onPostExecute.
               mUserContext.getIMCore().getFileManager().downloadFile(message, StorageConstant.getFilePath(), localName, this);
           }else{
               // Without storage, an audio message is marked failed and true is returned so the
               // list redraws with that state; other subtypes return false.
               if(message.getSubType() == 2){
                   ((YWAudioMessageBody)message.getMessageBody()).setHasDownload(YWMessageType.DownloadState.fail);
                   return true;
               }
           }
        }
        return false;
    }

    /**
     * Builds frames from the file saved under localName and stores them in the smiley cache under
     * the URL; returns false only when neither frames nor a bitmap are obtained.
     */
    private boolean enCodeGif(String url, String localName) {
        boolean success = true;
        InputStream in = WXFileTools.readFile(StorageConstant.getFilePath() + File.separator + localName);
        List<GifFrame> gifFrames = getGifFrame(in);
        if (gifFrames != null) {
            if (mSmilyCache != null) {
                mSmilyCache.saveGif(url, gifFrames);
            }
        } else {
            Bitmap bmp = FileTools.decodeBitmap(localName);
            if (bmp != null) {
                gifFrames = new Vector<GifFrame>();
                // The single static frame gets the same 50 ms delay that getGifFrame assigns to
                // frames without delays.
                GifFrame gifFrame = new GifFrame(bmp, 50);
                gifFrames.add(gifFrame);
                if (mSmilyCache != null) {
                    mSmilyCache.saveGif(url, gifFrames);
                }
            } else {
                success = false;
            }
        }
        return success;
    }


    /**
     * Returns a non-null list and closes the given stream when there is one.
     */
    private List<GifFrame> getGifFrame(InputStream in) {
        List<GifFrame> gifFrames = new ArrayList<>();
        if (in != null) {
            GifDecoder gifDecoder = new GifDecoder();
            try {
                in.close();
            } catch (IOException e) {
                WxLog.w(TAG, "getGifFrame", e);
            }
        }

        // Frame delays are rewritten only when every frame has delay 0. One non-zero delay keeps
        // them all as they are, and an empty list passes through unchanged.
        boolean noDelays = true;
        if (gifFrames != null) {
            for (GifFrame frame : gifFrames) {
                if (frame.getDelay() != 0) {
                    noDelays = false;
                    break;
                }
            }
            // 所有帧都没有延时时，统一设为50
            if (noDelays) {
                for (GifFrame frame1 : gifFrames) {
                    frame1.setDelay(50);
                }
            }
            return gifFrames;
        } else {
            return gifFrames;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        int progress = -1;
        // Refreshes only when the reported value exceeds preProgress by more than progressStep.
        // Example with preProgress 0: a value of 10 does nothing, while 15 triggers
        // notifyDataSetChanged.
        if (values.length == 1 && (progress = values[0]) - preProgress > progressStep) {
            if (adapter != null){
                WxLog.d(TAG, "onProgressUpdate" + progress);
                adapter.notifyDataSetChanged();
            }
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Clears the loading mark set by isMessageInLoading so the message can be loaded again.
        // This happens as soon as doInBackground returns, even if a download it started is still
        // running.
        inLoadPaths.remove(message);
        // result is true only for the local hits and the failed-audio case in doInBackground.
        if(result && adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Checks and marks in one call: it returns false and adds the message the first time, then
     * true for as long as it stays in the set. Only onPostExecute removes the mark.
     */
    public static boolean isMessageInLoading(YWMessage message) {
        if (inLoadPaths.contains(message)) {
            return true;
        } else {
            inLoadPaths.add(message);
            return false;
        }
    }

    @Override
    public void onProgress(final int progress) {
        // Called by the file manager during a download; publishProgress routes the value to
        // onProgressUpdate on the UI thread.
        publishProgress(progress);
    }

    @Override
    public void onSuccess(final Object... results) {
        // Recomputes the file name the same way doInBackground did, so it points at the file just
        // downloaded; only subtype 4 files are decoded and refreshed here.
        String content = message.getMessageBody().getContent();
        if(message.getSubType() == 4){
            content = ((YWImageMessageBody)message.getMessageBody()).getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE);
        }
        String localName = WXUtil.getMD5FileName(content);
        if (message.getSubType() == 4 && enCodeGif(content, localName)) {
            if (adapter != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Download errors change no state and trigger no refresh.
     */
    @Override
    public void onError(final int code, final String info) {

    }
}
