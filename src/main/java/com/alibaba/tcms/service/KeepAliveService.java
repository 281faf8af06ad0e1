package com.alibaba.tcms.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import com.alibaba.wxlib.util.SysUtil;

/**
 * The periodic job that starts the push service again if the system stopped it.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KeepAliveService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        SysUtil.setApplication(getApplicationContext());
        SysUtil.startServiceSafely(new Intent(this, TCMSService.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
