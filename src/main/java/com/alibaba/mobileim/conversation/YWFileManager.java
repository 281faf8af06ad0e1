/*
 * Abstract file helper. It downloads a message's attachment or a bare URL into a given folder and
 * file name, with the result passed to the callback, and it also offers synchronous copy and
 * delete.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.io.File;

/**
 * 文件下载、复制和删除
 */
public abstract class YWFileManager {

    public abstract void downloadFile(YWMessage message, String targetFilePath, String taregetFileName, IWxCallback callback);

    public abstract void downloadFile(String url, String targetFilePath, String taregetFileName, IWxCallback callback);

    public abstract boolean copyFile(File src, File target);

    public abstract void deleteFile(File file);
}
