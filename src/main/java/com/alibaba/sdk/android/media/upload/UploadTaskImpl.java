/*
 * Runs one upload job for either a file or an in-memory byte array. startUpload builds the policy
 * once, marks the task UPLOADING and submits it to the engine, whose run checks the process and
 * the token before choosing a path. Byte data, and any task not larger than the clamped block
 * size, go out as one multipart form; larger tasks are handed to BlockManager. Progress, success,
 * cancel and failure reach the listener through MainThreadDelivery, and state, current/total,
 * blocks, cached form parts and tokens are shared across retries and resumes.
 */
package com.alibaba.sdk.android.media.upload;

import android.text.TextUtils;

import com.alibaba.sdk.android.media.Config;
import com.alibaba.sdk.android.media.ut.UTAgent;
import com.alibaba.sdk.android.media.ut.UTData;
import com.alibaba.sdk.android.media.utils.EncodeUtil;
import com.alibaba.sdk.android.media.utils.MainThreadDelivery;
import com.alibaba.sdk.android.media.utils.Md5Utils;
import com.alibaba.sdk.android.media.utils.MediaLog;
import com.alibaba.sdk.android.media.utils.NetUtils;
import com.alibaba.sdk.android.media.utils.NetworkResponse;
import com.alibaba.sdk.android.media.utils.ProgressListener;
import com.alibaba.sdk.android.media.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次上传，可以分为多个Block上传或整体表单上传；每一个上传任务需要新建一个UploadTask
 */

final class UploadTaskImpl extends UploadInfo
        implements Key, UploadTask, ProgressListener, Runnable {

    /**
     * Owns the worker that runs this task and the mTasks registry; the task adds itself on
     * construction and is removed only by release.
     */
    final UploadEngine mEngine;
    /**
     * The trailing space separates this scheme word from the URL-safe Base64 token in the
     * Authorization value built by getSidHeaders.
     */
    private static final String UPLOAD_TYPE = "UPLOAD_SID_SG ";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String ENCODEDPOLICY = "encodedPolicy";
    private static final String AUTHOR = "Authorization";
    private static final String TAG = "UploadTaskImpl";
    /**
     * Makes sure mResumeHelp.recordTask runs at most once per task, even when startUpload is
     * re-entered for retries; onUploadResume sets it after a successful recovery so the task is
     * not recorded again.
     */
    private final AtomicBoolean isRecorder = new AtomicBoolean(false);
    /**
     * When non-blank this token is sent as-is in Authorization and the SID headers are skipped; it
     * is filled from the constructor token or from the engine's token generator.
     */
    String mAkToken = null;
    /**
     * Lazily filled cache of mUploadPolicy's encoded form, so later header builds reuse the same
     * string.
     */
    String mSidPolicy = null;
    UploadPolicy mUploadPolicy;
    UploadListener mListener;
    BlockManager mBlockTaskManager;
    final ResumeTaskHelp mResumeHelp;
    /**
     * Form fields built on the first getFormContent call and reused on every retry, so option
     * changes after that call are not sent.
     */
    HashMap<String, Object> parts;

    /**
     * A task made only through this constructor has neither file nor data; onUploadResume treats
     * that file-type case as one that must be restored from the resume record.
     */
    public UploadTaskImpl(String uploadTaskId, UploadEngine engine, UploadListener listener,
            String token) {
        this.mEngine = engine;
        this.uploadTaskId = uploadTaskId;
        this.mListener = listener;
        this.token = token;
        this.state = Upload.UploadImpl.UploadState.UPLOADING;
        // 0: 文件上传, 1: 字节数据上传
        this.type = 0;
        this.mResumeHelp = new ResumeTaskHelp(this);
        // Registration happens before startUpload, so the engine can find the task as soon as it
        // exists.
        this.mEngine.mTasks.put(uploadTaskId, this);
    }

    public UploadTaskImpl(String namespace, UploadEngine engine, File file,
            UploadOptions uploadOptions, UploadListener listener, String token) {
        this(StringUtils.getUUID(), engine, listener, token);
        this.file = file;
        this.namespace = namespace;
        this.uploadOptions = uploadOptions;
    }

    public UploadTaskImpl(String namespace, UploadEngine engine, byte[] data, String dataName,
            UploadOptions uploadOptions, UploadListener listener, String token) {
        this(StringUtils.getUUID(), engine, listener, token);
        this.data = data;
        this.dataName = dataName;
        this.namespace = namespace;
        this.uploadOptions = uploadOptions;
        // Type 1 forces the single form post in performUpload; block upload is never used for byte
        // arrays.
        this.type = 1;
    }

    /**
     * start upload
     */
    public void startUpload() {
        // The policy is built only once, so a retry that calls startUpload again reuses the same
        // name, namespace and encoded policy.
        buildUploadPolicy();
        setState(Upload.UploadImpl.UploadState.UPLOADING);
        mEngine.submit(this);
    }

    /**
     * Byte uploads take dataName unchanged; file uploads keep a name already set on the shared
     * builder, else derive one from the file. The builder belongs to uploadOptions and is mutated
     * here.
     */
    private void buildUploadPolicy() {
        if (mUploadPolicy == null) {
            UploadPolicy.Builder policyBuilder = this.uploadOptions.builder.policyBuilder;
            String name;

            if (this.type == 1) {
                name = dataName;
            } else {
                name = getName(file, policyBuilder.getName());
            }

            policyBuilder.name(name);
            policyBuilder.namespace(namespace);
            mUploadPolicy = policyBuilder.build();
        }
    }

    /**
     * Strips only the last extension when no name was given: "photo.jpg" gives "photo", "a.tar.gz"
     * gives "a.tar", and ".bashrc" gives an empty string because the dot is at index 0.
     */
    private String getName(File file, String name) {
        if (TextUtils.isEmpty(name)) {
            name = file.getName();
            int end = name.lastIndexOf(".");
            if (end != -1) {
                name = name.substring(0, end);
            }
        }

        return name;
    }

    /**
     * Any Throwable from the checks or the upload becomes a failure with isRemove true, which may
     * still lead to a retry in onUploadFailed.
     */
    @Override
    public void run() {
        try {
            // checkToken is reached only when CheckProcess passes; when either returns false
            // nothing more happens here, and checkToken itself reports failure only for an empty
            // generated token.
            if (CheckProcess.check(this) && checkToken()) {
                performUpload();
            }
        } catch (Throwable e) {
            MediaLog.e(TAG, "performUpload  error:" + e.toString());
            MediaLog.printStack(e);
            onUploadFailed(e.toString(), true);
        }
    }

    private void performUpload() {
        MediaLog.i(TAG, "performUpload");
        // With no explicit namespace, one is derived from the token so SID headers and reporting
        // have a value.
        if (namespace == null && mAkToken != null) {
            namespace = EncodeUtil.getNamespace(mAkToken);
        }

        if (type == 1) {
            formUploader();
        } else {
            // Only file uploads with needRecorder are persisted for resume, and compareAndSet
            // limits that to the first run.
            if (uploadOptions.needRecorder && isRecorder.compareAndSet(false, true)) {
                mResumeHelp.recordTask();
            }

            if (needBlockUpload()) {
                // Blocks are split once and then kept, so a retry or resume continues from their
                // recorded sendBytes and states instead of starting over.
                if (blocks == null) {
                    blocks = Block.getBlocks(getFile(), getBlockSize());
                }

                if (mBlockTaskManager == null) {
                    mBlockTaskManager = new BlockManager(this);
                }
                mBlockTaskManager.performUpload();
            } else {
                formUploader();
            }
        }
    }

    /**
     * Clamps the configured size into the range from Config.UPLOAD_BLOCK_MIN_SIZE to
     * Config.UPLOAD_BLOCK_MAX_SIZE; a size below the minimum becomes the minimum, one above the
     * maximum becomes the maximum.
     */
    public int getBlockSize() {
        return Math.max(
                Math.min(this.uploadOptions.blockSize, Config.UPLOAD_BLOCK_MAX_SIZE),
                Config.UPLOAD_BLOCK_MIN_SIZE);
    }

    /**
     * Strict comparison: a task whose total equals one block is still sent as a single form.
     */
    private boolean needBlockUpload() {
        return getBlockSize() < getTotal();
    }

    /**
     * The finally block decides the outcome: a null reason means success. A non-OK status, an
     * unparseable body, no response or an exception each produce a reason and a failure callback.
     */
    private void formUploader() {
        MediaLog.i(TAG, "start formUploader  ");
        UploadFailReason reason = null;
        String sessionId = UTAgent.sessionID();
        long start = System.currentTimeMillis();
        HashMap<String, Object> form;
        NetworkResponse result = null;
        boolean useHttpDNS = false;
        long end = 0;
        String requestId = null;

        try {
            form = (1 == type) ? getFormContent(data) : getFormContent();
            HashMap<String, String> headers = getAuthorHeader();
            headers.put(UTAgent.sessionHeader(), sessionId);
            // Passing this as the progress listener routes transfer progress through transferred.
            result = UploadHttpUtils.uploadFile(headers, form, this);
            end = System.currentTimeMillis();
            boolean isSuccess = false;
            if (result != null) {
                final String body = result.getStrBody();
                useHttpDNS = result.useHttpDNS;
                requestId = NetworkResponse.parseValueFromJson(body, "requestId");
                isSuccess = result.isOk();
                // Success needs both an OK status and a body from which parseResult can build a
                // Result.
                if (!isSuccess || !parseResult(body)) {
                    reason = new UploadFailReason(result.statusCode, body);
                }
            } else {
                reason = new UploadFailReason("upload no response");
            }
        } catch (Exception e) {
            reason = new UploadFailReason(e.getMessage());
            MediaLog.printStack(e);
        } finally {
            // The status string passed to report also selects its event code, 20301 for "failed"
            // and 20300 for "success".
            if (reason != null) {
                onUploadFailed(reason, true);
                report(start, end, sessionId, "failed", useHttpDNS, requestId);
            } else {
                onUploadComplete();
                report(start, end, sessionId, "success", useHttpDNS, requestId);
            }
        }
    }

    private void report(long start, long end, String sessionId, String status, boolean useHttpDNS,
            String requestId) {
        long fileSize;

        // Byte uploads report the array length, file uploads the current file length.
        if (this.data == null) {
            fileSize = this.file.length();
        } else {
            fileSize = this.data.length;
        }

        UTData data = new UTData("upload");
        data.putCommonProperties(end - start,
                "failed".equals(status) ? 20301 : 20300,
                status,
                start,
                sessionId);

        data.putUploadProperties(namespace,
                requestId,
                useHttpDNS,
                mUploadPolicy.dir,
                mUploadPolicy.name,
                fileSize);

        UTAgent.report(data);
    }

    /**
     * 解析上传返回的结果
     */
    public boolean parseResult(String json) {
        // dir, name, url and uri are required: if any is missing getString throws, the result is
        // not stored and false is returned. The other fields fall back to null, false or 0.
        boolean isSuccess = false;
        try {
            JSONObject object = new JSONObject(json);
            String dir = object.getString("dir");
            String name = object.getString("name");
            String url = object.getString("url");
            String requestId = object.optString("requestId", null);
            String uri = object.getString("uri");
            String mimeType = object.optString("mimeType", null);
            boolean isImage = object.optBoolean("isImage", false);
            long fileModified = object.optLong("fileModified", 0);
            int fileSize = object.optInt("fileSize", 0);
            String fileId = object.optString("fileId", null);
            String returnBody = object.optString("returnBody", null);
            String customBody = object.optString("customBody", null);
            isSuccess = true;

            setResult(new UploadTask.Result(url, dir, name, requestId, uri, mimeType, isImage,
                    fileModified, fileSize, fileId, returnBody, customBody, json));
        } catch (JSONException e) {
            MediaLog.printStack(e);
            MediaLog.e(TAG, "parseUploadFileResult---e:" + e.getMessage());
        }
        return isSuccess;
    }

    /**
     * Block uploads ignore num and recompute the sum over all blocks, so parallel blocks report
     * one overall figure. The value is capped at the task total, and a full value is shown one
     * byte short: with total 1000 and 1000 sent, listeners see 999 until onUploadComplete reports
     * 1000/1000.
     */
    @Override
    public synchronized void transferred(long num, long total) {
        if (isBlockUpload()) {
            num = getBlockSendData();
        }
        long taskTotal = getTotal();
        this.current = Math.min(num, taskTotal);

        // Progress is reported only while UPLOADING, so late callbacks after pause, cancel,
        // failure or success are dropped.
        if (getState() == Upload.UploadImpl.UploadState.UPLOADING) {
            // 上传完成前不报告满进度
            onUploading(this.current == taskTotal ? (this.current - 1) : this.current, taskTotal);
        }
    }

    /**
     * Finished blocks (state 2) count their full size, the others count bytes sent so far. Blocks
     * of 400 (finished) and 400 with 150 sent give 550.
     */
    @SuppressWarnings("WeakerAccess")
    long getBlockSendData() {
        long sendBytes = 0;
        if (blocks != null && blocks.length > 0) {
            for (Block block : blocks) {
                if (block != null) {
                    // 已完成的块计入整块大小
                    sendBytes = (block.state == 2
                            ? block.size : block.sendBytes) + sendBytes;
                }
            }
        }
        return sendBytes;
    }

    /**
     * Listeners receive a snapshot of the two counts rather than this task; its getResult and
     * getFile return null.
     */
    public void onUploading(final long uploadSize, final long total) {
        MainThreadDelivery.run(new Runnable() {
            @Override
            public void run() {
                UploadTask uploadTask = new UploadTask() {
                    @Override
                    public long getTotal() {
                        return total;
                    }

                    @Override
                    public long getCurrent() {
                        return uploadSize;
                    }

                    @Override
                    public UploadTask.Result getResult() {
                        return null;
                    }

                    @Override
                    public String getTag() {
                        return uploadOptions.tag;
                    }

                    @Override
                    public File getFile() {
                        return null;
                    }
                };
                mListener.onUploading(uploadTask);

            }
        });
    }

    /**
     * current and state are set before anything is posted, so transferred stops reporting and
     * onUploadCancelled sees current == total and returns false. release runs before the listener
     * is called.
     */
    public void onUploadComplete() {
        MediaLog.i(TAG, " onUploadComplete  ");
        final long total = getTotal();
        setCurrent(total);
        setState(Upload.UploadImpl.UploadState.SUCCESS);
        onUploading(total, total);
        release();
        MainThreadDelivery.run(new Runnable() {
            @Override
            public void run() {
                mListener.onUploadComplete(UploadTaskImpl.this);
            }
        });
    }

    /**
     * Returns false once current has reached total. For a paused block upload the cancel callback
     * is posted here; otherwise it comes from onUploadFailed when a later failure finds the CANCEL
     * state.
     */
    public boolean onUploadCancelled() {
        MediaLog.i(TAG, "  onUploadCancelled ");
        boolean isCancel = false;

        if (current != total) {
            if (isBlockUpload() && getState() == Upload.UploadImpl.UploadState.PAUSE) {
                // 暂停状态下直接回调取消
                MainThreadDelivery.run(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onUploadCancelled(UploadTaskImpl.this);
                    }
                });
            }
            setState(Upload.UploadImpl.UploadState.CANCEL);
            release();
            // The block cancel runs on the engine rather than the caller's thread, and only when a
            // network connection exists and a block manager was created.
            if (NetUtils.isConnection() && mBlockTaskManager != null) {
                mEngine.submit(new Runnable() {
                    @Override
                    public void run() {
                        mBlockTaskManager.doBlockCancel();
                    }
                });
            }
            isCancel = true;
        }
        return isCancel;
    }

    public void onUploadFailed(String msg, boolean isRemove) {
        onUploadFailed(new UploadFailReason(msg), isRemove);
    }

    /**
     * A retryable reason on an UPLOADING task silently restarts through startUpload with no
     * listener callback. Otherwise a CANCEL state first posts onUploadCancelled, then the state
     * becomes FAIL and onUploadFailed is posted as well.
     */
    public void onUploadFailed(UploadFailReason failReason, boolean isRemove) {
        if (failReason == null) {
            failReason = UploadFailReason.UNKNOWN;
        }

        if (isRetry()
                && getState() == Upload.UploadImpl.UploadState.UPLOADING
                && failReason.checkFail(this)) {
            // 如果属于重试范围且状态为上传中，则重新进行上传
            startUpload();
        } else {
            if (getState() == Upload.UploadImpl.UploadState.CANCEL) {
                MainThreadDelivery.run(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onUploadCancelled(UploadTaskImpl.this);
                    }
                });
            }
            MediaLog.e(TAG, "onUploadFailed :" + failReason.toString());
            setState(Upload.UploadImpl.UploadState.FAIL);
            if (isRemove) {
                release();
            }
            // The parameter is reassigned above, so a final copy is needed for the anonymous
            // Runnable.
            final UploadFailReason reasonCopy = failReason;
            MainThreadDelivery.run(new Runnable() {
                @Override
                public void run() {
                    mListener.onUploadFailed(UploadTaskImpl.this, reasonCopy);
                }
            });
        }
    }

    /**
     * Drops the resume record, the registry entry and any block cache, so the task can no longer
     * be found or resumed after this.
     */
    private void release() {
        mResumeHelp.del();
        mEngine.mTasks.remove(uploadTaskId);
        if(mBlockTaskManager!=null){
            mBlockTaskManager.clearCache();
        }
    }

    @Override
    public String getTag() {
        return this.uploadOptions.tag;
    }

    /**
     * Only an incomplete block upload that is still UPLOADING can pause; form uploads always
     * return false.
     */
    public boolean onUploadPause() {
        MediaLog.i(TAG, "onUploadPause ");
        boolean isPause = false;

        if (isBlockUpload() && current != total
                && getState() == Upload.UploadImpl.UploadState.UPLOADING) {
            setState(Upload.UploadImpl.UploadState.PAUSE);
            isPause = true;
        }

        return isPause;
    }

    /**
     * A resume after SUCCESS or CANCEL fails with code 10110 and isRemove false, so the task stays
     * registered. Otherwise the work is submitted to the engine because recovery reads the resume
     * record.
     */
    public void onUploadResume() {
        String errorMsg = null;

        if (mListener == null) {
            errorMsg = " resumed upload fail : listener == null";
        } else if (state == Upload.UploadImpl.UploadState.SUCCESS
                || state == Upload.UploadImpl.UploadState.CANCEL) {
            errorMsg = " resumed upload fail : task has been canceled";
        }

        if (!StringUtils.isBlank(errorMsg)) {
            onUploadFailed(new UploadFailReason(10110, errorMsg), false);
        } else {
            mEngine.submit(new Runnable() {
                @Override
                public void run() {
                    // 用于离线上传的恢复
                    MediaLog.i(TAG, "onUploadResume");
                    // A file-type task with no file was not given its inputs; it must be rebuilt
                    // from its saved record or fail with 10110.
                    if (type == 0 && file == null) {
                        if (!mResumeHelp.exists(uploadTaskId)) {
                            // 任务无法找到
                            UploadFailReason reason = new UploadFailReason(
                                    10110,
                                    " upload task cannot be found");
                            onUploadFailed(reason, true);
                            return;
                        }
                        if (!mResumeHelp.recoveryTask()) {
                            // 恢复失败
                            UploadFailReason reason = new UploadFailReason(
                                    10110,
                                    "recovery upload failed");
                            onUploadFailed(reason, true);
                            return;
                        } else {
                            // Marks the task as recorded so performUpload does not write the
                            // recovered record again.
                            isRecorder.set(true);
                        }
                    }
                    startUpload();
                }
            });
        }

    }

    public HashMap<String, Object> getFormContent() {
        return getFormContent(null);
    }

    /**
     * An empty array counts as no data, so the file is used. Meta and var entries get prefixes
     * ("author" becomes "meta-author"); extendMap keys are used as-is and stringified, so one
     * named "name" or "size" replaces that field.
     */
    public HashMap<String, Object> getFormContent(byte[] data) {
        if (parts == null) {
            parts = new HashMap<>();
            if (!StringUtils.isBlank(mUploadPolicy.dir)) {
                parts.put("dir", mUploadPolicy.dir);
            }
            parts.put("name", mUploadPolicy.name);

            boolean isData = data != null && data.length > 0;

            if (uploadOptions.checkMd5) {
                parts.put("md5", isData ? Md5Utils.getMD5String(data) : getMd5());
            }
            parts.put("size", (long) (isData ? data.length : file.length()));
            parts.put("content", (isData ? data : file));

            if (uploadOptions.metaMap != null) {
                for (Map.Entry<String, ?> entry : uploadOptions.metaMap.entrySet()) {
                    parts.put("meta-" + entry.getKey(), entry.getValue());
                }
            }

            if (uploadOptions.varMap != null) {
                for (Map.Entry<String, ?> entry : uploadOptions.varMap.entrySet()) {
                    parts.put("var-" + entry.getKey(), entry.getValue());
                }
            }

            if (uploadOptions.extendMap != null) {
                for (Map.Entry<String, ?> entry : uploadOptions.extendMap.entrySet()) {
                    parts.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return parts;
    }

    /**
     * 验证token
     */
    private boolean checkToken() {
        // Precedence: a non-blank constructor token, then an existing mAkToken, then the engine's
        // generator, then SidTokenManager when no generator is set.
        boolean canUpload = true;
        if (!StringUtils.isBlank(token)) {
            mAkToken = token;
        } else if (StringUtils.isBlank(mAkToken)) {
            if (mEngine.mTokenGenerator != null) {
                mAkToken = mEngine.mTokenGenerator.generateToken(mUploadPolicy);
                canUpload = !TextUtils.isEmpty(mAkToken);
                if (!canUpload) {
                    onUploadFailed(" generateToken cannot be empty", true);
                }
            } else {
                canUpload = SidTokenManager.check(this);
            }
        }
        return canUpload;
    }

    /**
     * Picks the token header when a token exists, else the SID headers.
     */
    public HashMap<String, String> getAuthorHeader() {
        return !StringUtils.isBlank(mAkToken) ? getAkHeaders() : getSidHeaders();
    }

    private HashMap<String, String> getAkHeaders() {
        HashMap<String, String> head = new HashMap<>();
        head.put(AUTHOR, mAkToken);
        return head;
    }

    /**
     * Authorization is UPLOAD_TYPE plus the URL-safe Base64 of the namespace's SID token;
     * encodedPolicy is added only when the policy encodes to a non-blank string.
     */
    private HashMap<String, String> getSidHeaders() {
        HashMap<String, String> head = new HashMap<>();
        String token = UPLOAD_TYPE
                + EncodeUtil.encodeWithURLSafeBase64(SidTokenManager.get(namespace).token);
        head.put(AUTHOR, token);

        String sidPolicy = getSidPolicy();
        if (!StringUtils.isBlank(sidPolicy)) {
            head.put(ENCODEDPOLICY, sidPolicy);
        }

        return head;
    }

    /**
     * Re-encodes only while the cache is blank, so a blank result is recomputed on each call.
     */
    String getSidPolicy() {
        if (StringUtils.isBlank(mSidPolicy)) {
            mSidPolicy = mUploadPolicy.getEncodedPolicy();
        }
        return mSidPolicy;
    }
}
