package com.alibaba.mobileim.filetransfer.utils;

import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.YWFileTransferCustomizer;

/**
 * State of the file transfer screens: the file whose detail screen is in front, and the app's
 * customizer of the file transfer dialogs.
 */
public class FileTransferManager {

    private static final FileTransferManager INSTANCE = new FileTransferManager();

    private volatile String mTopFileTransferDownloadDetail = "";

    private YWFileTransferCustomizer mFileTransferCustomer;

    public static FileTransferManager getInstance() {
        return INSTANCE;
    }

    /**
     * key: user id and file unique id of the file on the detail screen in front, "" when none is.
     */
    public void setTopFileTransferDownloadDetail(String key) {
        mTopFileTransferDownloadDetail = key;
    }

    public String getTopFileTransferDownloadDetail() {
        return mTopFileTransferDownloadDetail;
    }

    /**
     * The advice bound to the file transfer pointcut, else the default dialogs.
     */
    public synchronized YWFileTransferCustomizer getFileTransferCustomer() {
        if (mFileTransferCustomer == null) {
            BaseAdvice advice = AdviceObjectInitUtil.initAdvice(PointCutEnum.FILETRANSFER_POINTCUT, null);
            mFileTransferCustomer = advice instanceof YWFileTransferCustomizer
                    ? (YWFileTransferCustomizer) advice : new YWFileTransferCustomizer(null);
        }
        return mFileTransferCustomer;
    }
}
