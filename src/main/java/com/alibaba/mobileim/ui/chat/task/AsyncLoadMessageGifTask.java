/*
 * Decodes a downloaded image message as GIF frames, falling back to a single still frame, and
 * tracks the message's download progress and state for the chat list. The two decode overrides
 * take either a file path relative to Constants.imageRootPath or a downloaded buffer. The buffer
 * version also writes the bytes to disk under md5Name, but only when they decode. Both versions
 * use getGifFrame and save the result to the smiley cache. onPostExecute and onProgressUpdate then
 * update the message and the adapter.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.graphic.GifDecoder;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.gingko.model.datamodel.DataUpdateHelper;
import com.alibaba.mobileim.gingko.model.message.IImageMessage;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.ui.common.AsyncLoadFileTask;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

public class AsyncLoadMessageGifTask extends AsyncLoadFileTask<List<GifFrame>> {
    private final static String TAG = "AsyncLoadMessageGifTask";

    private IWwAsyncBaseAdapter mAdapter;
    private IImageMessage mMsg;
    private IMSmilyCache mSmilyCache;

    public AsyncLoadMessageGifTask(IWwAsyncBaseAdapter adapter, IMSmilyCache smilyCache, IImageMessage imageMsg, EgoAccount account) {
        super(account);
        mAdapter = adapter;
        this.mMsg = imageMsg;
        this.mSmilyCache = smilyCache;
        // This resets progress so the list item starts at 0 for this download.
        imageMsg.setDownloadProgress(0);
    }

    @Override
    protected List<GifFrame> decode(String cache_key, String filePath) {
        List<GifFrame> frames = null;
        // An empty key or path gives null, which onPostExecute treats as a failed download.
        if (TextUtils.isEmpty(cache_key) || TextUtils.isEmpty(filePath)) {
            return frames;
        }
        frames = getGifFrame(WXFileTools.readFile(Constants.imageRootPath + File.separator + filePath));
        if (frames != null && frames.size() > 0) {
            if (mSmilyCache != null) {
                mSmilyCache.saveGif(cache_key, frames);
            }
            return frames;
        } else {
            // If GIF decoding yields no frames, the file is tried as an ordinary bitmap and
            // wrapped as one frame shown for 50 ms.
            Bitmap bitmap = FileTools.decodeBitmap(filePath);
            if (bitmap != null) {
                frames = new Vector<GifFrame>();
                frames.add(new GifFrame(bitmap, 50));
                if (mSmilyCache != null) {
                    mSmilyCache.saveGif(cache_key, frames);
                }
            } else {
                frames = null;
            }
        }
        return frames;
    }

    @Override
    protected List<GifFrame> decode(String key, byte[] buffer) {
        List<GifFrame> frames = null;
        if (TextUtils.isEmpty(key))
            return frames;
        if (buffer == null)
            return frames;
        frames = getGifFrame(new ByteArrayInputStream(buffer));
        if (frames != null && frames.size() > 0) {
            if (mSmilyCache != null) {
                mSmilyCache.saveGif(key, frames);
            }
            // Bytes are saved to disk only after they decode, so undecodable data is not written.
            FileTools.writeFile(Constants.imageRootPath, md5Name, buffer);
        } else {
            Bitmap bitmap = FileTools.decodeBitmap(buffer);
            if (bitmap != null) {
                frames = new Vector<GifFrame>();
                frames.add(new GifFrame(bitmap, 50));
                if (mSmilyCache != null) {
                    mSmilyCache.saveGif(key, frames);
                }
                FileTools.writeFile(Constants.imageRootPath, md5Name, buffer);
            } else {
                frames = null;
            }
        }
        return frames;

    }

    /**
     * Returns null for a null stream. The stream is always closed after reading. When every frame
     * has delay 0, each frame is given 50 ms so the animation advances.
     */
    private List<GifFrame> getGifFrame(InputStream is) {
        List<GifFrame> frames = null;
        if (is != null) {
            GifDecoder gifDecoder = new GifDecoder();
            try {
                gifDecoder.read(is);

                frames = gifDecoder.getFrames();
            } catch (OutOfMemoryError e) {
                WxLog.e(TAG, e.getMessage(), e);
                WxLog.w(TAG, e);
                frames = gifDecoder.getFrames();
                if (frames != null) {
                    // This counts down to index 1 so frame 0 survives. For example, with 5 frames
                    // it removes indices 4, 3, 2 and 1.
                    for (int i = frames.size() - 1; i > 0; i--) {
                        GifFrame gf = frames.remove(i);
                        if (gf != null && gf.getImage() != null) {
                            gf.getImage().recycle();
                        }
                    }
                }
                BitmapCache.clearCache();
            }
            try {
                is.close();
            } catch (IOException e) {
                WxLog.w(TAG, e);
            }
        } else {
            return frames;
        }

        if (frames != null) {
            // For delays [0, 0, 0] all frames become 50. For delays [0, 100] the frames are left
            // unchanged. An empty list stays empty.
            boolean needsDefaultDelay = true;
            for (GifFrame f : frames) {
                if (f.getDelay() != 0) {
                    needsDefaultDelay = false;
                    break;
                }
            }
            if (needsDefaultDelay) {
                for (GifFrame f : frames) {
                    f.setDelay(50);
                }
            }
        } else {
            return frames;
        }

        return frames;
    }

    @Override
    protected void onPostExecute(List<GifFrame> result) {
        if (mMsg != null) {
            if (result != null) {
                mMsg.setHasDownload(MessageType.DownloadState.success);
                DataUpdateHelper.doUpdateToDB(mMsg, wxContext.getID());
            } else {
                // A null result marks failure only from the init state, so an earlier success is
                // not overwritten.
                if (mMsg.getDownloadState() == MessageType.DownloadState.init) {
                    mMsg.setHasDownload(MessageType.DownloadState.fail);
                    DataUpdateHelper.doUpdateToDB(mMsg, wxContext.getID());
                }
            }
        }
        if (mAdapter != null && mMsg != null) {
            // Progress is set to 100 even on failure, so the progress indicator finishes either
            // way.
            mMsg.setDownloadProgress(100);
            mAdapter.notifyDataSetChanged();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values.length == 1) {
            int progress = values[0];
            // Refreshes are throttled. With preProgress at 20 and a step of 10, an update of 30 is
            // skipped and 31 triggers a refresh.
            if (mAdapter != null && progress - preProgress > progressStep) {
                if (mMsg != null) {
                    mMsg.setDownloadProgress(progress);
                    preProgress = progress;
                    mAdapter.notifyDataSetChanged();
                }

            }
        }
        super.onProgressUpdate(values);
    }
}
