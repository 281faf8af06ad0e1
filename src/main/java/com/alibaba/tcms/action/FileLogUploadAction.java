/*
 * Ignores its text parameter, dumps the log into a new file and checks for files to upload, then
 * reports the outcome as a TCMResult under "data".
 */
package com.alibaba.tcms.action;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.alibaba.tcms.TCMResult;
import com.alibaba.wxlib.log.LogUpload;
import com.alibaba.wxlib.util.SysUtil;

public class FileLogUploadAction implements Action<String> {

    @Override
    public void setContext(Context context) {
    }

    @Override
    public String parser(String data) {
        return data;
    }

    @Override
    public void process(String param, ResultReceiver rc) {
        // Because of the &&, checkUploadFile runs only when the write succeeded; the file name is
        // log_tcms_ followed by the current milliseconds and .txt.
        boolean ok = LogUpload.writeFileOfDumpAndLog(SysUtil.getLogPath() + "log_tcms_" + System.currentTimeMillis() + ".txt")
                && LogUpload.checkUploadFile("log_tcms_");
        TCMResult<Boolean> result = new TCMResult<Boolean>(ok ? 0 : -1, null);
        result.setData(ok);
        Bundle bd = new Bundle();
        bd.putString("data", result.toString());
        // The send code is 0 even on failure, so the outcome is only in the TCMResult: ok false
        // gives code -1 and data false.
        rc.send(0, bd);
    }

    @Override
    public boolean checkLogin() {
        return false;
    }
}
