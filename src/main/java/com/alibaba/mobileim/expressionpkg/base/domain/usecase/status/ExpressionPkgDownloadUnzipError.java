package com.alibaba.mobileim.expressionpkg.base.domain.usecase.status;

import com.alibaba.sdk.android.expression.R;
import com.alibaba.wxlib.util.SysUtil;

/**
 * Why a package could not be installed: 1 the download failed, 2 the archive could not be
 * unzipped.
 */
public class ExpressionPkgDownloadUnzipError {
    private static final int TYPE_UNZIP = 2;

    private final int type;

    public ExpressionPkgDownloadUnzipError(int type) {
        this.type = type;
    }

    public String getMsg() {
        return SysUtil.getApplication().getString(type == TYPE_UNZIP ? R.string.expressionpkg_unzip_failed : R.string.expressionpkg_download_failed);
    }
}
