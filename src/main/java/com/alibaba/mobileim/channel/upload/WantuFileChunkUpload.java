/*
 * Carries out a resumable block upload on the caller's thread: upload reads the file block by
 * block with RandomAccessFile, builds each request URL through appendParam, sends it with post and
 * checks the JSON answer before advancing offset and blockOrder. A VideoUploadController shared
 * with another thread is consulted before each block. The ChunkPosition store is read once at the
 * start and written after every non-final block. Every failure goes through fail, which logs and
 * hands a single error code to the callback.
 */
package com.alibaba.mobileim.channel.upload;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Uploads a file in blocks, so a broken upload goes on where it stopped.
 * <p>
 * Each block is a POST of the raw bytes (application/octet-stream) to the upload url; the
 * request parameters, plus fileId (empty for the first block), offset, blockOrder, blockSize,
 * fileSize, fileName and last (1 on the final block), travel in the query string. The server
 * answers every block with JSON {"code":0,"fileId":...} and the final one also with the
 * file's "url". Positions are kept through a {@link ChunkPosition} so an upload that was
 * broken off goes on from the saved offset. The callback gets progress (0..100) and, on
 * success, the server's answer to the last block as a String.
 */
public class WantuFileChunkUpload {

    private static final String TAG = "WantuFileChunkUpload";

    /**
     * 131072 bytes; a 300000-byte file goes in three blocks of 131072, 131072 and 37856 bytes.
     */
    public static final int BLOCK_SIZE = 128 * 1024;
    /**
     * Applied to both connect and read of each block request, in milliseconds.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Reported for a missing file and also for read errors while uploading.
     */
    public static final int ERR_FILE = 1002;
    public static final int ERR_NET = 1003;
    /**
     * Also used for an answer that is not JSON or has a non-zero code.
     */
    public static final int ERR_SERVER = 1004;
    public static final int ERR_CANCELED = 1005;

    /**
     * Pauses, resumes or cancels an upload running on another thread; a paused upload waits
     * between blocks.
     */
    public static class VideoUploadController {
        private boolean paused;
        /**
         * Volatile so isCanceled can be read without the monitor that guards paused.
         */
        private volatile boolean canceled;

        public synchronized void pause() {
            paused = true;
        }

        public synchronized void resume() {
            paused = false;
            // Wakes an upload thread blocked in waitIfPaused.
            notifyAll();
        }

        public synchronized boolean isPaused() {
            return paused;
        }

        public synchronized void cancel() {
            canceled = true;
            // Clearing paused and waking waiters makes a blocked waitIfPaused return false instead
            // of staying asleep.
            paused = false;
            notifyAll();
        }

        public boolean isCanceled() {
            return canceled;
        }

        /** waits while paused; false when the upload was canceled */
        synchronized boolean waitIfPaused() {
            // Rechecked in a loop so a wakeup that did not resume or cancel waits again.
            while (paused && !canceled) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the interrupt counts as a cancel, so
                    // upload reports ERR_CANCELED.
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return !canceled;
        }
    }

    /**
     * Uploads file to url on the calling thread; controller and position may be null.
     *
     * @return the server's JSON answer to the last block, or null on failure (the callback
     * has heard of it)
     */
    public static String upload(String url, Map<String, String> params, File file, ChunkPosition position,
                                VideoUploadController controller, IWxCallback callback) {
        // A directory or missing file fails before any request or position lookup.
        if (file == null || !file.isFile()) {
            fail(callback, ERR_FILE, "file not found");
            return null;
        }
        long fileSize = file.length();
        String fileId = "";
        long offset = 0;
        int blockOrder = 0;
        Position saved = null;
        if (position != null) {
            try {
                // An exception from the store is logged and treated as having no saved position.
                saved = position.fetchPosition(file);
            } catch (Exception e) {
                WxLog.w(TAG, "fetchPosition", e);
            }
            // A saved record is used only with a file id and an offset before the end; a record at
            // or past the size, e.g. after the file shrank, is ignored, and the upload starts at 0
            // with an empty id and a new record.
            if (saved != null && !TextUtils.isEmpty(saved.fileId) && saved.position != null
                    && saved.position < fileSize) {
                fileId = saved.fileId;
                offset = saved.position;
                blockOrder = saved.blockOrder == null ? 0 : saved.blockOrder;
            } else {
                saved = null;
            }
        }
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(file, "r");
            // One buffer is reused for every block; only its first len bytes are sent.
            byte[] block = new byte[BLOCK_SIZE];
            while (true) {
                // Checked before every block, the first included, so a cancel takes effect between
                // requests, never during one.
                if (controller != null && !controller.waitIfPaused()) {
                    fail(callback, ERR_CANCELED, "canceled");
                    return null;
                }
                // Seeking each time lets the first block start at a resumed offset.
                in.seek(offset);
                // The read is capped at the bytes left, so the int cast never exceeds BLOCK_SIZE;
                // an empty file reads 0 bytes and is sent as one empty last block.
                int len = in.read(block, 0, (int) Math.min(BLOCK_SIZE, fileSize - offset));
                if (len < 0) {
                    len = 0;
                }
                // In the 300000-byte example the third block reaches 262144 + 37856 = 300000 and
                // is flagged last.
                boolean last = offset + len >= fileSize;
                StringBuilder query = new StringBuilder(url);
                // Appends to an existing query string when the URL already has one.
                query.append(url.indexOf('?') < 0 ? '?' : '&');
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        appendParam(query, e.getKey(), e.getValue());
                    }
                }
                appendParam(query, "fileId", fileId);
                appendParam(query, "offset", String.valueOf(offset));
                appendParam(query, "blockOrder", String.valueOf(blockOrder));
                appendParam(query, "blockSize", String.valueOf(len));
                appendParam(query, "fileSize", String.valueOf(fileSize));
                appendParam(query, "fileName", file.getName());
                appendParam(query, "last", last ? "1" : "0");
                // Removes the trailing '&' that appendParam leaves, since at least seven
                // parameters are always appended.
                query.setLength(query.length() - 1);

                String answer = post(query.toString(), block, len);
                if (answer == null) {
                    fail(callback, ERR_NET, "network error");
                    return null;
                }
                JSONObject json;
                try {
                    json = new JSONObject(answer);
                } catch (JSONException e) {
                    fail(callback, ERR_SERVER, "bad answer: " + answer);
                    return null;
                }
                // An answer without "code" counts as success.
                int code = json.optInt("code", 0);
                if (code != 0) {
                    if (saved != null && position != null) {
                        // the server no longer knows the file: start again from the beginning
                        position.deletePosition(saved.fileId);
                    }
                    fail(callback, ERR_SERVER, json.optString("msg", "server error " + code));
                    return null;
                }
                // The first block's answer supplies the file id; later answers without one keep
                // the current id.
                if (!TextUtils.isEmpty(json.optString("fileId"))) {
                    fileId = json.optString("fileId");
                }
                offset += len;
                blockOrder++;
                // After the first block of the 300000-byte file this reports 131072*100/300000 =
                // 43; a zero size skips progress and so avoids dividing by zero.
                if (callback != null && fileSize > 0) {
                    callback.onProgress((int) (offset * 100 / fileSize));
                }
                if (last) {
                    // The finished upload's record is removed, so a later upload of the same file
                    // starts fresh.
                    if (position != null && !TextUtils.isEmpty(fileId)) {
                        position.deletePosition(fileId);
                    }
                    if (callback != null) {
                        callback.onSuccess(answer);
                    }
                    return answer;
                }
                // The first save creates a record and later blocks update that same object, so the
                // store sees one record per upload.
                if (position != null) {
                    Position p = saved != null ? saved : new Position();
                    p.filePath = file.getAbsolutePath();
                    p.fileId = fileId;
                    p.position = offset;
                    p.blockOrder = blockOrder;
                    if (saved == null) {
                        position.savePosition(p);
                        saved = p;
                    } else {
                        position.updatePosition(p);
                    }
                }
            }
        } catch (IOException e) {
            WxLog.w(TAG, "upload " + file, e);
            fail(callback, ERR_FILE, "read error: " + e.getMessage());
            return null;
        } finally {
            // Closing in finally covers every return, including cancel and server failures.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void fail(IWxCallback callback, int code, String info) {
        WxLog.w(TAG, "upload failed " + code + " " + info);
        if (callback != null) {
            callback.onError(code, info);
        }
    }

    /**
     * A null key is skipped and a null value is sent as empty; both parts are URL-encoded as
     * UTF-8, so a space becomes '+'.
     */
    private static void appendParam(StringBuilder sb, String key, String value) {
        if (key == null) {
            return;
        }
        try {
            sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8")).append('&');
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    private static String post(String url, byte[] data, int len) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Sets the body length to exactly len bytes, so the connection streams the block
            // without buffering it again.
            conn.setFixedLengthStreamingMode(len);
            OutputStream out = conn.getOutputStream();
            out.write(data, 0, len);
            out.close();
            int status = conn.getResponseCode();
            // Any non-2xx status returns null, which upload reports as ERR_NET.
            if (status / 100 != 2) {
                WxLog.w(TAG, "http status " + status + " for " + url);
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Stops at end of stream, when read returns -1.
            while ((n = is.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            is.close();
            // The answer is decoded as UTF-8 before upload parses it as JSON.
            return bos.toString("UTF-8");
        } catch (IOException e) {
            WxLog.w(TAG, "post block", e);
            return null;
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection on success and on every error.
                conn.disconnect();
            }
        }
    }
}
