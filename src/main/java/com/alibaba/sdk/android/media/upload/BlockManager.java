/*
 * Uploads one file in parts over a multipart protocol. The file is memory-mapped, and block 0 is
 * sent as an init request whose reply supplies the upload id and unique id. The other blocks then
 * run as BlockTasks on the task's engine, and a complete request lists every block's eTag and part
 * number. Blocks move through shared numeric states (0, 1, 2, 3), which performUpload, the block
 * tasks, onBlockStateChange and doBlockComplete read and write. Each network step reports its
 * timing and outcome through UTAgent under one session id.
 */
package com.alibaba.sdk.android.media.upload;

import android.text.TextUtils;

import com.alibaba.sdk.android.media.ut.UTAgent;
import com.alibaba.sdk.android.media.ut.UTData;
import com.alibaba.sdk.android.media.utils.EncodeUtil;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.IoUtils;
import com.alibaba.sdk.android.media.utils.Md5Utils;
import com.alibaba.sdk.android.media.utils.MediaLog;
import com.alibaba.sdk.android.media.utils.NetworkResponse;
import com.alibaba.sdk.android.media.utils.StringUtils;

import java.nio.MappedByteBuffer;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分片
 */

final class BlockManager implements Key {

    private static final String TAG = "BlockManager";
    /**
     * Owns the blocks array, state, engine, options, ids and callbacks that every method here
     * reads or updates.
     */
    final UploadTaskImpl task;
    /**
     * Mapped once per manager from the task's file; getBytes slices every block's bytes out of it
     * by offset and size.
     */
    final MappedByteBuffer mappedByteBuffer;

    /**
     * Captured once, so every request header and UT report from this manager carries the same
     * session id.
     */
    final String sessionId;

    public BlockManager(UploadTaskImpl task) {
        this.task = task;
        // The file is mapped here, so it is mapped before any upload, init or cancel call is made.
        this.mappedByteBuffer = IoUtils.getMappedByteBuffer(task.getFile());

        sessionId = UTAgent.sessionID();
    }

    /**
     * Drops cached bytes from every block so they can be collected; getBytes reloads them from the
     * mapped buffer if a block is sent again.
     */
    public void clearCache() {
        for (Block block : task.blocks) {
            if (block != null) {
                block.data = null;
            }
        }
    }

    // block states: 0 = not begun / failed, 1 = working, 2 = success, 3 = interrupted
    void performUpload() {
        MediaLog.i(TAG, "start performUpload  ");
        // Block 0 goes through the init request first; the other blocks are scheduled only when
        // init succeeds or block 0 is already in state 2.
        boolean isInitSuccess = doBlockInit();
        if (isInitSuccess) {

            boolean canComplete = true;
            // Starts at index 1 because doBlockInit handles block 0. A block already in state 1
            // counts as pending but is not submitted again, so a repeated call does not queue it
            // twice. Example: states [2,2,0,1] submit only index 2 and leave canComplete false.
            for (int i = 1; i < task.blocks.length; i++) {
                Block block = task.blocks[i];
                if (block != null) {
                    if (block.state != 2) {
                        canComplete = false;
                        if (block.state != 1) {
                            block.state = 1;
                            task.mEngine.submit(new BlockTask(block, i));
                        }

                    }
                }

            }
            // Reached only when every non-null block after the first is already 2, as when all
            // parts were accepted earlier; otherwise onBlockStateChange starts completion as each
            // block task succeeds.
            if (canComplete) {
                doBlockComplete();
            }
        }
    }

    /**
     * Runnable for one block on the task engine; blockIndex is the block's position in task.blocks
     * and is passed to the part request.
     */
    final class BlockTask implements Runnable {
        final Block block;
        final int blockIndex;

        public BlockTask(Block block, int blockIndex) {
            this.block = block;
            this.blockIndex = blockIndex;
        }

        @Override
        public void run() {
            doBlockUpload();
        }

        private void doBlockUpload() {
            // A task that runs after the upload has left UPLOADING, or whose block no longer holds
            // state 1 (for example 3 after another block failed), resets the block to 0 without
            // sending, so a later performUpload can submit it again.
            if (task.getState() == Upload.UploadImpl.UploadState.UPLOADING) {
                if (block.state != 1) {
                    block.state = 0;
                } else {
                    MediaLog.i(TAG, "doBlockUpload");
                    UploadFailReason fail = null;
                    long requestTime = System.currentTimeMillis();
                    long endTime = 0;
                    String requestId = null;
                    boolean useHttpDns = false;
                    try {
                        HashMap<String, Object> form = getFormMap();
                        form.put("partNumber", block.partNumber);
                        // The md5 is computed once per block and cached by getMd5.
                        if (task.uploadOptions.checkMd5) {
                            form.put("md5", getMd5(block));
                        }
                        // getBytes caches the array on block.data, so the second call returns the
                        // same bytes without reading the buffer again.
                        form.put("size", getBytes(block).length);
                        form.put("content", getBytes(block));

                        HashMap<String, String> headers = task.getAuthorHeader();
                        headers.put(UTAgent.sessionHeader(), sessionId);

                        NetworkResponse response = UploadHttpUtils.blockUpload(headers, form, task, blockIndex);
                        endTime = System.currentTimeMillis();

                        if (response != null) {
                            String result = response.getStrBody();
                            useHttpDns = response.useHttpDNS;
                            requestId = NetworkResponse.parseValueFromJson(result, "requestId");

                            // An OK response alone is not enough; the body must also parse to an
                            // eTag, which is kept on the block for the complete request.
                            boolean isSuccess = (response.isOk() && parseResult(result));
                            if (!isSuccess) {
                                fail = new UploadFailReason(response.statusCode, result);
                            }

                        } else {
                            fail = new UploadFailReason("blockUpload no response");
                        }
                    } catch (Exception e) {
                        MediaLog.e(TAG, "doBlockUpload()  error: " + e.toString());
                        fail = new UploadFailReason(e.getMessage());
                        MediaLog.printStack(e);
                    } finally {
                        String event = "";
                        int errCode = 0;
                        if (fail == null) {
                            block.state = 2;
                            // The accepted part's bytes are released; getBytes would reload them
                            // if the block were sent again.
                            block.data = null;
                            event = "success";
                            // 20500 and 20501 only feed the UT report; the task is told of the
                            // outcome through onBlockStateChange.
                            errCode = 20500;
                            MediaLog.i(TAG, "success");
                        } else {
                            block.state = 0;
                            event = "failed";
                            errCode = 20501;
                            MediaLog.e(TAG, "failed:" + fail.toString());
                        }

                        UTData data = new UTData("blockUpload");
                        data.putCommonProperties(endTime - requestTime, errCode, event, requestTime, sessionId);
                        data.putUploadProperties(task.namespace, requestId, useHttpDns, task.mUploadPolicy.dir, task.mUploadPolicy.name, block.size);
                        UTAgent.report(data);

                        onBlockStateChange(this, fail);
                    }
                }
            } else {
                block.state = 0;
            }
        }

        /**
         * Succeeds only when the body is a JSON object with an eTag; a non-JSON body or a missing
         * key throws JSONException and yields false.
         */
        private boolean parseResult(String result) {
            boolean isSuccess = true;
            try {
                JSONObject object = new JSONObject(result);
                String eTag = object.getString("eTag");
                block.eTag = eTag;
            } catch (JSONException e) {
                MediaLog.e(TAG, "parseInitResult error:" + e.getMessage());
                isSuccess = false;
                MediaLog.printStack(e);
            }

            return isSuccess;
        }
    }

    /**
     * return 是否成功
     */
    boolean doBlockInit() {
        boolean isSuccess = false;
        UploadFailReason fail = null;
        String requestId = null;
        long requestTime = System.currentTimeMillis();
        long endTime = 0;
        boolean useHttpDns = false;

        // Block 0 carries the init request, with its bytes wrapped by task.getFormContent; once
        // accepted it stays at 2, so a later call returns true at once and skips the request.
        Block first = task.blocks[0];

        // the first block was already initialised, nothing to report
        if (first.state == 2) {
            return true;
        }

        try {
            HashMap<String, String> headers = task.getAuthorHeader();
            headers.put(UTAgent.sessionHeader(), sessionId);
            NetworkResponse response = UploadHttpUtils.blockInit(headers, task.getFormContent(getBytes(first)), task);
            endTime = System.currentTimeMillis();
            // With a null response, isSuccess stays false and fail stays null.
            if (response != null) {
                String result = response.getStrBody();
                useHttpDns = response.useHttpDNS;
                requestId = NetworkResponse.parseValueFromJson(result, "requestId");
                isSuccess = (response.isOk() && parseBlockInit(result, first));

                if (isSuccess) {
                    first.state = 2;
                } else {
                    fail = new UploadFailReason(response.statusCode, result);
                }
            }

        } catch (Exception e) {
            MediaLog.e(TAG, "doBlockInit()  error: " + e.toString());
            fail = new UploadFailReason(e.getMessage());
            MediaLog.printStack(e);
        } finally {
            String event = null;
            // Stays as set here for states handled by none of the branches below, such as PAUSE.
            int errCode = isSuccess ? 20400 : 20401;
            // The outcome is judged by the task's state after the request. A cancel or pause that
            // happened meanwhile overrides a good response and makes the method return false, so
            // performUpload schedules no block tasks.
            if (task.getState() == Upload.UploadImpl.UploadState.UPLOADING) {
                if (isSuccess) {
                    event = "success";
                    errCode = 20400;
                    // Progress is recorded once block 0 and the upload ids are accepted, the same
                    // call made after each accepted block.
                    task.mResumeHelp.recordTask();
                } else {
                    event = "failed";
                    errCode = 20401;
                    task.onUploadFailed(fail, true);
                }
                MediaLog.i(TAG, event);
            } else if (task.getState() == Upload.UploadImpl.UploadState.CANCEL) {
                event = "cancel";
                isSuccess = false;
                errCode = 20499;
                MediaLog.i(TAG, event);
                // The cancel code 20499 is passed as the failure reason as well as being reported.
                task.onUploadFailed(new UploadFailReason(errCode, "cancel"), true);
            } else if (task.getState() == Upload.UploadImpl.UploadState.PAUSE) {
                event = "pause";
                isSuccess = false;
                MediaLog.i(TAG, event);
            }

            UTData data = new UTData("blockInit");
            data.putCommonProperties(endTime - requestTime, errCode, event, requestTime, sessionId);
            data.putUploadProperties(task.namespace, requestId, useHttpDns, task.mUploadPolicy.dir, task.mUploadPolicy.name, first.size);
            UTAgent.report(data);

        }
        return isSuccess;

    }

    /**
     * Reads uploadId, id and eTag. The task's ids are set before the blank check, so a blank id is
     * still stored while the result is false. A missing key throws and yields false, even when
     * earlier ids were already set.
     */
    boolean parseBlockInit(String result, Block b) {
        boolean isSuccess = true;
        try {
            JSONObject object = new JSONObject(result);
            String uploadId = object.getString("uploadId");
            task.setUploadId(uploadId);
            String id = object.getString("id");
            task.setUploadUniqueId(id);
            String eTag = object.getString("eTag");
            b.eTag = eTag;
            if (StringUtils.isBlank(uploadId) || StringUtils.isBlank(id)) {
                isSuccess = false;
            }
        } catch (JSONException e) {
            MediaLog.e(TAG, "parseBlockInit error:" + e.getMessage());
            isSuccess = false;
            MediaLog.printStack(e);
        }

        return isSuccess;
    }

    /**
     * Synchronized on the manager together with doBlockComplete, so block tasks finishing at the
     * same time on engine threads handle their results one at a time.
     */
    synchronized void onBlockStateChange(BlockTask blockTask, UploadFailReason fail) {

        if (task.getState() == Upload.UploadImpl.UploadState.UPLOADING) {

            MediaLog.i(TAG, "onBlockStateChange block isSuccess:" + (blockTask.block.state == 2));

            switch (blockTask.block.state) {
                // The first failure marks every unfinished block 3. Queued tasks that start later
                // find 3 instead of 1 and reset to 0 without sending, while accepted parts keep 2
                // and are skipped by a later performUpload.
                case 0:
                    for (Block block : task.blocks) {
                        if (block != null) {
                            if (block.state != 2) {
                                block.state = 3;
                            }
                        }
                    }
                    task.onUploadFailed(fail, false);
                    break;
                // Each success tries completion; doBlockComplete returns early until the last
                // block reaches 2.
                case 2:
                    task.mResumeHelp.recordTask();
                    doBlockComplete();
                    break;
            }
        } else {

            MediaLog.w(TAG, "onBlockStateChange   UploaState:" + task.getState());

            // Outside UPLOADING, only a cancel reaches the task; on pause the blocks keep 0 or 2
            // for a later performUpload.
            if (task.getState() == Upload.UploadImpl.UploadState.CANCEL) {
                task.onUploadFailed(new UploadFailReason(20499, "cancel"), true);
            }
        }

    }

    /**
     * Called from performUpload and from each successful block. The loop below returns unless
     * every non-null block is 2, so only a call that sees all parts accepted goes on, and the lock
     * keeps two tasks from doing so at once.
     */
    synchronized void doBlockComplete() {
        if (task.getState() != Upload.UploadImpl.UploadState.PAUSE) {
            boolean isSuccess = false;
            UploadFailReason failed = null;
            for (Block block : task.blocks) {
                if (block != null) {
                    if (block.state != 2) {
                        return;
                    }
                }
            }
            // If the task is already SUCCESS, the complete request is not sent again and only the
            // completion callback runs.
            if (task.getState() == Upload.UploadImpl.UploadState.SUCCESS) {
                task.onUploadComplete();
            } else {
                String event = "";
                String requestId = null;
                long requestTime = System.currentTimeMillis();
                long endTime = 0;
                boolean useHttpDns = false;
                int errCode = 0;
                try {
                    // Each part becomes an object holding its eTag and its partNumber as a string,
                    // in array order; the JSON text is then URL-safe Base64 encoded into the parts
                    // field.
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < task.blocks.length; i++) {
                        Block block = task.blocks[i];
                        JSONObject object = new JSONObject();
                        object.put("eTag", block.eTag);
                        object.put("partNumber", String.valueOf(block.partNumber));
                        array.put(object);
                    }

                    HashMap<String, Object> form = getFormMap();
                    form.put("parts", EncodeUtil.encodeWithURLSafeBase64(array.toString()));
                    if (task.uploadOptions.checkMd5) {
                        // With checkMd5 set, the md5 of the whole upload from the task is sent,
                        // not a per-block one.
                        form.put("md5", task.getMd5());
                    }

                    HashMap<String, String> headers = task.getAuthorHeader();
                    headers.put(UTAgent.sessionHeader(), sessionId);

                    NetworkResponse response = UploadHttpUtils.blockComplete(headers, form);
                    endTime = System.currentTimeMillis();

                    if (response != null) {
                        String result = response.getStrBody();
                        useHttpDns = response.useHttpDNS;
                        requestId = NetworkResponse.parseValueFromJson(result, "requestId");
                        // The task parses the body itself to decide whether completion succeeded.
                        isSuccess = (response.isOk() && task.parseResult(result));
                        if (!isSuccess) {
                            failed = new UploadFailReason(response.statusCode, result);
                        }
                    }

                } catch (Exception e) {
                    MediaLog.e(TAG, " doBlockComplete  errror: " + e.toString());
                    failed = new UploadFailReason(e.getMessage());
                    isSuccess = false;
                } finally {
                    // A cancel during the request suppresses both the completion and the failure
                    // callback; it is only reported, with code 20799.
                    if (task.getState() == Upload.UploadImpl.UploadState.CANCEL) {
                        event = "BlockComplete cancel";
                        MediaLog.i(TAG, event);
                        errCode = 20799;
                    } else {
                        errCode = isSuccess ? 20700 : 20701;
                        event = isSuccess ? "success" : "failed";

                        if (isSuccess) {
                            task.onUploadComplete();
                        } else {
                            task.onUploadFailed(failed, false);
                        }
                        MediaLog.i(TAG, event);
                    }

                    // The reported size is the in-memory data length when the task holds bytes,
                    // else the file length.
                    long size = (task.data == null) ? task.file.length() : task.data.length;

                    UTData data = new UTData("blockComplete");
                    data.putCommonProperties(endTime - requestTime, errCode, event, requestTime, sessionId);
                    data.putUploadProperties(task.namespace, requestId, useHttpDns, task.mUploadPolicy.dir, task.mUploadPolicy.name, size);
                    UTAgent.report(data);
                }

            }
        }
    }

    /**
     * Asks the server to abort the upload named by the ids from init; with no uploadId, nothing is
     * sent or reported. The outcome only reaches the log and the UT report, and no task callback
     * runs.
     */
    void doBlockCancel() {
        if (TextUtils.isEmpty(task.getUploadId())) {
            MediaLog.w(TAG, "doBlockCancel   uploadId == null");
            return;
        }
        MediaLog.i(TAG, "doBlockCancel");
        FailReason fail = null;
        long requestTime = System.currentTimeMillis();
        long endTime = 0;
        String requestId = null;
        boolean useHttpDns = false;
        try {
            HashMap<String, String> headers = task.getAuthorHeader();
            headers.put(UTAgent.sessionHeader(), sessionId);
            NetworkResponse response = UploadHttpUtils.blockCancel(headers, getFormMap());
            endTime = System.currentTimeMillis();
            if (response != null) {
                String result = response.getStrBody();
                useHttpDns = response.useHttpDNS;
                requestId = NetworkResponse.parseValueFromJson(result, "requestId");
                // An OK response with any non-null body counts as success.
                boolean isSuccess = response.isOk() && (result != null);
                if (!isSuccess) {
                    fail = new UploadFailReason(response.statusCode, result);
                }
            }

        } catch (Exception e) {
            fail = new FailReason(e.getMessage());
            e.printStackTrace();
        } finally {
            String event = "";
            int errCode = 0;
            if (fail == null) {
                event = "success";
                errCode = 20600;
                MediaLog.i(TAG, event);
            } else {
                event = "failed";
                errCode = 20601;
                MediaLog.e(TAG, event + ":" + fail.toString());
            }
            UTData data = new UTData("blockCancel");
            data.putCommonProperties(endTime - requestTime, errCode, event, requestTime, sessionId);
            // The cancel report carries a size of 0 because no bytes are sent.
            data.putUploadProperties(task.namespace, requestId, useHttpDns, task.mUploadPolicy.dir, task.mUploadPolicy.name, 0);
            UTAgent.report(data);
        }

    }

    synchronized byte[] getBytes(Block block) {
        // Bytes are read lazily from the mapped file and cached on the block, one block task at a
        // time, since the tasks share the buffer's position. An empty array is also reloaded. If
        // the read throws, block.data is left as it was and returned, which may be null.
        if (block.data == null || block.data.length == 0) {
            try {
                block.data = IoUtils.getBytes(mappedByteBuffer, (int) block.offset, (int) block.size);
            } catch (Exception e) {
                MediaLog.e(TAG, " getBytes:" + e.toString());
                MediaLog.printStack(e);
            }
        }
        return block.data;
    }

    /**
     * Computed once per block from its bytes and cached on block.md5; if the bytes cannot be read,
     * block.md5 keeps its previous value and that is returned.
     */
    String getMd5(Block block) {
        if (TextUtils.isEmpty(block.md5)) {
            if (getBytes(block) != null) {
                block.md5 = Md5Utils.getMD5String(block.data);
            }
        }
        return block.md5;
    }

    /**
     * Base form shared by the part, complete and cancel requests, holding both ids that
     * parseBlockInit stored; a fresh map is built each call, so callers can add fields without
     * affecting each other.
     */
    HashMap<String, Object> getFormMap() {
        HashMap<String, Object> form = new HashMap<>();
        form.put("uploadId", task.getUploadId());
        form.put("id", task.getUploadUniqueId());
        return form;
    }


}
