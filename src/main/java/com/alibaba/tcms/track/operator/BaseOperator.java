package com.alibaba.tcms.track.operator;

import com.alibaba.tcms.utils.PushLog;
import com.alibaba.wxlib.log.LogUpload;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * What the log operators share: sending files to the log server ({@link LogUpload#sUploadUrl};
 * without one nothing is sent and the files stay) and ordering them by age.
 */
public abstract class BaseOperator implements LogOperator {

    private static final String TAG = "BaseOperator";

    /** sends the files, deleting each one that was sent; true when all were */
    protected boolean uploadFile(File[] files) {
        if (files == null || files.length == 0) {
            return false;
        }
        boolean all = true;
        for (File file : files) {
            if (LogUpload.uploadFile(file)) {
                if (!file.delete()) {
                    PushLog.w(TAG, "cannot delete sent " + file);
                }
            } else {
                all = false;
            }
        }
        return all;
    }

    /** orders files oldest first (by last change, then name) */
    protected void sort(File[] files) {
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long d = a.lastModified() - b.lastModified();
                if (d != 0) {
                    return d < 0 ? -1 : 1;
                }
                return a.getName().compareTo(b.getName());
            }
        });
    }
}
