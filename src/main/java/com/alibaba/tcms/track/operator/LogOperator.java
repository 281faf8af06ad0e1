package com.alibaba.tcms.track.operator;

import android.content.Context;

import java.io.File;

/**
 * Keeps the push service's log files: writes, compresses and sends them.
 */
public interface LogOperator {

    void init(Context context);

    void writeLog(String message, int level);

    /** sends the compressed log files; true when all were sent */
    boolean uploadFile();

    /**
     * compresses the newest uncompressed log file of fileDir into a .gz file named after type
     */
    boolean zipFile(File fileDir, int type, boolean needEnc);

    File getLogFileDir();
}
