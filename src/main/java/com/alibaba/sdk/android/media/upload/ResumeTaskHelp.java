/*
 * Saves and restores an upload task's resumable state as JSON bytes in the engine's cache, keyed
 * by getUploadTaskId(). recordTask serializes file path, block size, namespace, options, tokens
 * and, once parts exist, the part list with uploadId and id; recoveryTask parses the same record
 * back onto the task, and del drops it. The helper writes straight into fields of the one
 * UploadTaskImpl it was built for.
 */
package com.alibaba.sdk.android.media.upload;

import com.alibaba.sdk.android.media.utils.Cache;
import com.alibaba.sdk.android.media.utils.IoUtils;
import com.alibaba.sdk.android.media.utils.MediaLog;
import com.alibaba.sdk.android.media.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

final class ResumeTaskHelp implements Key {

    private static final String TAG = "RecorderManager";

    private final Cache<byte[]> mCache;
    private final UploadTaskImpl mTask;
    /**
     * Task fields built once by getTaskJson and reused on every later recordTask.
     */
    private JSONObject mJson;

    ResumeTaskHelp(UploadTaskImpl uploadTask) {
        this.mTask = uploadTask;
        this.mCache = mTask.mEngine.mCache;
    }

    boolean exists(String taskId) {
        return mCache.exists(taskId);
    }

    public boolean recoveryTask() {
        MediaLog.i(TAG, "start recoveryTask ");
        boolean result;
        byte[] bytes = mCache.get(mTask.getUploadTaskId());
        // A missing, empty or blank record yields false without touching the task.
        if (null != bytes && 0 != bytes.length) {
            String str = new String(bytes);
            if (!StringUtils.isBlank(str)) {
                try {
                    JSONObject json = new JSONObject(str);
                    mTask.file = new File(json.getString(FILEPATH));
                    // The record is used only if the file still passes IoUtils.isBlankFile;
                    // otherwise the task keeps the new File but the rest of the record is ignored
                    // and false is returned.
                    result = !IoUtils.isBlankFile(mTask.file);
                    if (result) {
                        // blockSize uses getInt, so a record without it throws and recovery
                        // returns false; the other options fall back to opt defaults, and the meta
                        // and var JSON strings are parsed back by createMap.
                        mTask.uploadOptions = new UploadOptions.Builder().
                                checkMd5sum(json.optBoolean(CHECKMD5)).
                                tag(json.optString(TAG)).
                                customMetaMap(createMap(json.optString(META))).
                                blockSize(json.getInt(BLOCKSIZE)).
                                customVariableMap(createMap(json.optString(VAR))).
                                build();

                        mTask.mAkToken = json.optString(AK_TOKEN);
                        mTask.mSidPolicy = json.optString(SID_POLICY);
                        mTask.namespace = json.optString(NAMESPACE);
                        String parts = json.optString(Block.BLOCK_BLOCKS);
                        // Parts are restored only if the record has them; then uploadId and id are
                        // required, and a missing one throws and makes the result false even
                        // though earlier fields are already set on the task.
                        if (!StringUtils.isBlank(parts)) {
                            mTask.uploadId = json.getString(UPLOAD_ID);
                            mTask.uploadUniqueId = json.getString(UPLOAD_UNIQUE_ID);
                            mTask.blocks = Block.getBlocks(json);
                        }
                    }
                } catch (Exception e) {
                    result = false;
                    MediaLog.e(TAG, "recovery error:" + e.getMessage());
                    MediaLog.printStack(e);
                }
                MediaLog.i(TAG, "recovery success:" + result);
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    private HashMap<String, String> createMap(String str) throws Exception {
        HashMap<String, String> map;
        // A blank string gives null rather than an empty map; otherwise each key maps to its value
        // read with optString.
        if (!StringUtils.isBlank(str)) {
            map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(str);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String next = it.next();
                map.put(next, jsonObject.optString(next));
            }
        } else {
            map = null;
        }
        return map;
    }

    /**
     * Stores the task state in the cache so that the upload can be resumed later.
     */
    synchronized void recordTask() {
        // Nothing is written unless the options ask for recording.
        if (mTask.uploadOptions.needRecorder) {
            try {
                MediaLog.i(TAG, "start  recordTask");
                //file info
                JSONObject taskJson = getTaskJson();
                // Parts and upload ids are put into the reused object on each call, so the latest
                // part states replace the previous ones in both the object and the cache.
                if (mTask.blocks != null) {
                    Block.putBlocks(taskJson, mTask.blocks);
                    taskJson.put(UPLOAD_ID, mTask.uploadId);
                    taskJson.put(UPLOAD_UNIQUE_ID, mTask.uploadUniqueId);
                }
                mCache.put(mTask.getUploadTaskId(), taskJson.toString().getBytes());
            } catch (Exception e) {
                MediaLog.printStack(e);
            }
        }
    }

    private JSONObject getTaskJson() throws Exception {
        // Built only on the first call, so later changes to the file, options or tokens do not
        // appear in saved records.
        if (mJson == null) {
            mJson = new JSONObject();
            mJson.put(FILEPATH, mTask.file.getAbsolutePath());
            mJson.put(BLOCKSIZE, mTask.getBlockSize());
            mJson.put(NAMESPACE, mTask.namespace);
            // checkMd5 is stored only when true, which matches optBoolean's false default on
            // recovery.
            if (mTask.uploadOptions.checkMd5) {
                mJson.put(CHECKMD5, mTask.uploadOptions.checkMd5);
            }
            if (!StringUtils.isBlank(mTask.uploadOptions.tag)) {
                mJson.put(TAG, mTask.uploadOptions.tag);
            }
            if (mTask.uploadOptions.metaMap != null && !mTask.uploadOptions.metaMap.isEmpty()) {
                JSONObject metaJson = new JSONObject(mTask.uploadOptions.metaMap);
                mJson.put(META, metaJson.toString());
            }
            if (mTask.uploadOptions.varMap != null && !mTask.uploadOptions.varMap.isEmpty()) {
                JSONObject varJson = new JSONObject(mTask.uploadOptions.varMap);
                mJson.put(VAR, varJson.toString());
            }
            mJson.put(AK_TOKEN, mTask.mAkToken);
            mJson.put(SID_POLICY, mTask.getSidPolicy());
        }
        return mJson;
    }

    void del() {
        mCache.remove(mTask.getUploadTaskId());
    }

}
