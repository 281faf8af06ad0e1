/*
 * One download-and-unzip update holding the package, its progress and its expressions, built
 * afresh by DownloadUnzipExpressionPkg for every state.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.model.response;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;

import java.util.List;

/**
 * 表情包下载解压的进度或结果
 */
public class ResponseDownloadUnzipExpressionPkg {
    private ExpressionPkg expressionPkg;
    /**
     * DownloadUnzipExpressionPkg sets 0 while waiting, the reported value while running, 100 on
     * completion and -1 on error, cancel or pause.
     */
    private int progress;
    /**
     * Taken from the package's expression list, or null when the package is null.
     */
    private List<IXExpression> list;

    public ExpressionPkg getExpressionPkg() {
        return expressionPkg;
    }

    public void setExpressionPkg(ExpressionPkg expressionPkg) {
        this.expressionPkg = expressionPkg;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public List<IXExpression> getList() {
        return list;
    }

    public void setList(List<IXExpression> list) {
        this.list = list;
    }
}
