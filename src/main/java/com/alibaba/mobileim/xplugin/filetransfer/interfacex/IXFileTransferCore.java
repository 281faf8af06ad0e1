/*
 * Core-side file transfer contract: one DAO for its table, plus upload and delete calls that
 * return nothing and report their outcome through the IWxCallback passed in.
 */
package com.alibaba.mobileim.xplugin.filetransfer.interfacex;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.model.provider.ProviderConstract;

public interface IXFileTransferCore {
    ProviderConstract.ConstractDao getFileTransferUnionConstractDao();

    void tryUploadFile(EgoAccount egoAccount, String folderId, String fileName, String fileType, String fileMeta, long fileSize, IWxCallback callback);

    void deleteFile(EgoAccount egoAccount,long dirId,long fileUniqueId, String fileName, long userId, String fileId, String source, IWxCallback callback);
}
