/*
 * Runs the pre-upload checks for a task: network connection, block size option, then either the
 * file or the raw data depending on task.type. Each failing check reports through
 * task.onUploadFailed and returns false.
 */
package com.alibaba.sdk.android.media.upload;

import com.alibaba.sdk.android.media.utils.IoUtils;
import com.alibaba.sdk.android.media.utils.NetUtils;

final class CheckProcess {

    /**
     * && short-circuits, so only the first failing check reports and the later ones do not run.
     */
    public static boolean check(UploadTaskImpl task) {
        // type 0 is a file upload, anything else uploads raw data
        return cheeckNetWork(task) && checkOptions(task) && ((task.type == 0 ? checkFile(task) : checkData(task)));
    }

    private static boolean checkFile(UploadTaskImpl task) {
        if (IoUtils.isBlankFile(task.getFile())) {
            task.onUploadFailed("file is not exists or is not file or is empty", true);
            return false;
        }
        return true;
    }

    private static boolean cheeckNetWork(UploadTaskImpl task) {
        if (!NetUtils.isConnection()) {
            task.onUploadFailed(" network is not connected", false);
            return false;
        }
        return true;
    }

    private static boolean checkOptions(UploadTaskImpl task) {

        // Block sizes below 100 are rejected, so 99 fails and 100 passes.
        if (task.uploadOptions.blockSize < 100) {
            task.onUploadFailed(" options blockSize cannot be <= 100 ", true);
            return false;
        }
        return true;
    }

    private static boolean checkData(UploadTaskImpl task) {
        if (task.data == null || task.data.length == 0) {
            task.onUploadFailed("data cannot be empty", true);
            return false;
        }
        return true;
    }
}
