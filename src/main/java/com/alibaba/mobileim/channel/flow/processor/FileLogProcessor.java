/*
 * Base for diagnostic checks that gather time-stamped lines in memory with report and write them
 * out with flushReport. Each reported line also goes to the debug log, prefixed with the
 * subclass's task description. flushReport empties the buffer, so lines reported after a flush go
 * only into the next file written.
 */
package com.alibaba.mobileim.channel.flow.processor;

import com.alibaba.mobileim.channel.flow.TaskProcessor;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A check that writes what it finds into a text file of the run's log folder.
 */
public abstract class FileLogProcessor implements TaskProcessor {

    private static final String TAG = "FileLogProcessor";

    protected final String logFileRoot;
    private final StringBuilder mReport = new StringBuilder();

    protected FileLogProcessor(String logFileRoot) {
        this.logFileRoot = logFileRoot;
    }

    /** adds a time-stamped line to the report */
    protected void report(String line) {
        // A new formatter is made on each call and formats hours to milliseconds, e.g.
        // 09:05:03.042.
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        mReport.append(time).append(' ').append(line).append('\n');
        WxLog.d(TAG, getTaskDesc() + ": " + line);
    }

    /** writes the report to fileName in the log folder and starts a new one */
    protected boolean flushReport(String fileName) {
        String text = mReport.toString();
        // The buffer is cleared even when the write fails, so a failed flush loses those lines.
        mReport.setLength(0);
        return writeFile(logFileRoot, fileName, text);
    }

    public static boolean writeFile(String dir, String fileName, String text) {
        if (dir == null) {
            return false;
        }
        File folder = new File(dir);
        // The folder is created on demand; if it neither exists nor can be made, nothing is
        // written.
        if (!folder.exists() && !folder.mkdirs()) {
            WxLog.w(TAG, "cannot create " + dir);
            return false;
        }
        Writer writer = null;
        try {
            // Opened in append mode, so a second flush to the same name adds to the file instead
            // of replacing it.
            writer = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName), true), "UTF-8");
            writer.write(text);
            return true;
        } catch (IOException e) {
            WxLog.w(TAG, "write " + fileName, e);
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
