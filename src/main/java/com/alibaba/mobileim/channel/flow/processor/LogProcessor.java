/*
 * Copies the app's logs into the run's folder. The session text from LogHelper goes to
 * log_session.txt, each plain file directly inside the app log directory is copied into a logs
 * subfolder, and the number copied is reported to log_info.txt. It returns success on every path,
 * even when nothing could be copied.
 */
package com.alibaba.mobileim.channel.flow.processor;

import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.log.flow.ProcessResult;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the app's logs into the run's log folder: the kept log lines and the files of the log
 * directory.
 */
public class LogProcessor extends FileLogProcessor {

    public LogProcessor(String logFileRoot) {
        super(logFileRoot);
    }

    @Override
    public ProcessResult process() {
        String session = LogHelper.getAllLogSession();
        // A null session is written as an empty text, so the file is still created.
        writeFile(logFileRoot, "log_session.txt", session == null ? "" : session);
        int copied = 0;
        String logPath = SysUtil.getLogPath();
        // A null log path or an unlistable directory gives null, and the copy step is skipped,
        // leaving the count at 0.
        File[] files = logPath == null ? null : new File(logPath).listFiles();
        if (files != null) {
            File target = new File(logFileRoot, "logs");
            if (target.exists() || target.mkdirs()) {
                for (File file : files) {
                    // Subdirectories are not descended into, and a file that fails to copy is left
                    // out of the count.
                    if (file.isFile() && copy(file, new File(target, file.getName()))) {
                        copied++;
                    }
                }
            }
        }
        report("log files copied: " + copied);
        flushReport("log_info.txt");
        return ProcessResult.ok(null);
    }

    private static boolean copy(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            // The loop stops when read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public String getTaskDesc() {
        return "收集日志";
    }
}
