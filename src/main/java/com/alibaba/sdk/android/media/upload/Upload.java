/*
 * Public entry point for starting, cancelling, pausing and resuming uploads. UploadImpl is a
 * process-wide singleton holding one UploadEngine, created by init from an Android Context. Each
 * upload call wraps its input in an UploadTaskImpl, starts it and returns the task id, and cancel,
 * pause and resume look tasks up by that id in the engine's task map. Options default to
 * UploadOptions.createSimple(), and a null listener aborts the call with a null id.
 */
package com.alibaba.sdk.android.media.upload;

import android.content.Context;

import com.alibaba.sdk.android.media.utils.MediaLog;

import java.io.File;

public interface Upload {


    /**
     * @param file     upload file
     * @param id       custom id, callback to set
     * @param listener callback listener
     * @return upload task's id
     */
    String upload(File file, String id, UploadListener listener);

    /**
     * @param file     upload file
     * @param id       custom id, callback to set
     * @param listener callback listener
     * @param options  {@link UploadOptions}
     * @return upload task's id
     */
    String upload(File file, String id, UploadOptions options, UploadListener listener);

    /**
     * @param bytes    upload data byte
     * @param name     data name
     * @param id       custom id, callback to set
     * @param listener callback listener
     * @param options  {@link UploadOptions}
     * @return upload task's id
     */
    String upload(byte[] bytes, String name, String id, UploadOptions options, UploadListener listener);

    /**
     * Returns false when no task with this id is in the engine's map; otherwise the task's own
     * cancel result.
     */
    boolean cancelUpload(String taskId);

    boolean pauseUpload(String taskId);

    /**
     * Works even for a task no longer in memory: a new UploadTaskImpl is built from the id before
     * onUploadResume is called.
     */
    void resumeUpload(String taskId, UploadListener listener);

    final class UploadImpl implements Upload {
        private static final String TAG = "UploadImpl";
        /**
         * volatile lets the double-checked null test in getInstance see a fully built instance
         * without taking the lock every time.
         */
        private static volatile UploadImpl mImpl;
        private UploadEngine mEngine;


        public static UploadImpl getInstance() {
            if (mImpl == null) {
                synchronized (UploadImpl.class) {
                    if (mImpl == null) {
                        mImpl = new UploadImpl();
                    }
                }
            }
            return mImpl;
        }

        public static void init(Context context) {
            init(context, null);
        }

        /**
         * A null context leaves the engine unset. The engine is built only once; a later call
         * cannot replace it but can supply a token generator if the existing engine has none.
         */
        public static void init(Context context, TokenGenerator generator) {
            if (context == null) {
                MediaLog.e(TAG, " context can not be initialized with null");
                return;
            }
            // getInstance runs before the lock so mImpl is non-null inside it.
            getInstance();
            synchronized (UploadImpl.class) {
                if (mImpl.mEngine == null) {
                    mImpl.mEngine = new UploadEngine.Builder(context, generator).build();
                }
                if (mImpl.mEngine.mTokenGenerator == null && generator != null) {
                    mImpl.mEngine.mTokenGenerator = generator;
                }
            }
        }

        /**
         * The caller's id goes in the first constructor slot and the last is null, the reverse of
         * upload_mini.
         */
        @Override
        public String upload(byte[] bytes, String name, String id, UploadOptions options, UploadListener listener) {
            if (null == options) {
                options = UploadOptions.createSimple();
            }

            if (null == listener) {
                MediaLog.e(TAG, "listener == null");
                return null;
            }
            UploadTaskImpl uploadTask = new UploadTaskImpl(id, mEngine, bytes, name, options, listener, null);
            uploadTask.startUpload();
            return uploadTask.getUploadTaskId();
        }

        @Override
        public String upload(File file, String id, UploadListener listener) {
            return upload(file, id, null, listener);
        }

        @Override
        public String upload(File file, String id, UploadOptions options, UploadListener listener) {

            if (null == options) {
                options = UploadOptions.createSimple();
            }

            if (null == listener) {
                MediaLog.e(TAG, "listener == null");
                return null;
            }

            UploadTaskImpl uploadTask = new UploadTaskImpl(id, mEngine, file, options, listener, null);
            uploadTask.startUpload();
            return uploadTask.getUploadTaskId();
        }

        /**
         * Passes the caller's id as the constructor's last argument with null first, and reports a
         * missing engine to the listener through checkValid before building a task.
         */
        public String upload_mini(File file, UploadOptions options, UploadListener listener, String id) {
            if (!checkValid(listener)) return null;
            if (null == options) {
                options = UploadOptions.createSimple();
            }
            UploadTaskImpl uploadTask = new UploadTaskImpl(null, mEngine, file, options, listener, id);
            uploadTask.startUpload();
            return uploadTask.getUploadTaskId();
        }

        public String upload_mini(byte[] bytes, String name, UploadOptions options, UploadListener listener, String id) {
            if (!checkValid(listener)) return null;
            if (null == options) {
                options = UploadOptions.createSimple();
            }
            UploadTaskImpl uploadTask = new UploadTaskImpl(null, mEngine, bytes, name, options, listener, id);
            uploadTask.startUpload();
            return uploadTask.getUploadTaskId();
        }

        /**
         * A null listener is only logged, since there is no one to notify; a missing engine is
         * reported to the listener with a null task id.
         */
        private boolean checkValid(UploadListener listener) {
            if (null == listener) {
                MediaLog.e(TAG, "listener == null");
                return false;
            }
            if (null == mEngine) {
                String error = "upload must be init with UploadEngine before using";
                listener.onUploadFailed(null, new UploadFailReason(error));
                MediaLog.e(TAG, error);
                return false;
            }
            return true;
        }

        private UploadTaskImpl getTask(String id) {
            // Tasks are found only while they sit in the engine's mTasks map.
            return mEngine.mTasks.get(id);
        }

        @Override
        public boolean cancelUpload(String taskId) {
            boolean result;
            UploadTaskImpl task = getTask(taskId);
            if (task != null) {
                result = task.onUploadCancelled();
            } else {
                MediaLog.e(TAG, "cancelUpload   task == null");
                result = false;
            }
            return result;
        }

        /**
         * task == null return false
         *
         * @param taskId UploadImpl task id
         * @return task != null && can pause {@link UploadTaskImpl#onUploadPause()}
         */

        @Override
        public boolean pauseUpload(String taskId) {
            boolean result;
            UploadTaskImpl task = getTask(taskId);
            if (task != null) {
                result = task.onUploadPause();
            } else {
                MediaLog.e(TAG, "pauseUpload   task == null");
                result = false;
            }
            return result;
        }

        /**
         * @param taskId   id
         * @param listener listener
         */
        @Override
        public void resumeUpload(String taskId, UploadListener listener) {
            // A non-null listener replaces the stored one so later callbacks reach the new caller;
            // a null one keeps the old listener.
            UploadTaskImpl task = getTask(taskId);
            if (task != null && listener != null) {
                task.mListener = listener;
            }
            (task != null ? task : new UploadTaskImpl(taskId, mEngine, listener, null)).onUploadResume();
        }

        /**
         * Ordinal order fixes the int mapping: 0 FAIL, 1 SUCCESS, 2 CANCEL, 3 UPLOADING, 4 PAUSE.
         */
        public enum UploadState {
            FAIL,
            SUCCESS,
            CANCEL,
            UPLOADING,
            PAUSE;

            public static UploadState valueOf(int state) {
                // Values outside 0 to 4 give null rather than throwing.
                if (state >= 0 && state < UploadState.values().length) {
                    return UploadState.values()[state];
                }
                return null;
            }
        }

        public UploadEngine getEngine() {
            return mEngine;
        }
    }
}
