/*
 * Backs the file-transfer core interface with concrete helpers on top of
 * FileTransferCoreProcesser: a DAO factory plus upload and delete calls. Upload and delete add no
 * logic of their own; they pass every argument, callback included, straight to the matching static
 * ViaCas method of FileTransferCasProcesser.
 */
package com.alibaba.mobileim.xplugin.filetransfer;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.filetransfer.datasource.dao.FileTransferUnionDao;
import com.alibaba.mobileim.filetransfer.datasource.filetransferdetail.remote.FileTransferCasProcesser;
import com.alibaba.mobileim.lib.model.provider.ProviderConstract;
import com.alibaba.mobileim.utility.FileTransferCoreProcesser;
import com.alibaba.mobileim.xplugin.filetransfer.interfacex.IXFileTransferCore;

public class XFileTransferCoreImpl extends FileTransferCoreProcesser implements IXFileTransferCore{

    @Override
    public ProviderConstract.ConstractDao getFileTransferUnionConstractDao() {
        // A new DAO is built on each call and nothing is cached, so a caller that needs one shared
        // instance must keep the result itself.
        return new FileTransferUnionDao();
    }

    @Override
    public void tryUploadFile(EgoAccount egoAccount, String folderId, String fileName,
                                          String fileType, String fileMeta, long fileSize, IWxCallback callback) {
        FileTransferCasProcesser.tryUploadFileViaCas(egoAccount, folderId, fileName, fileType, fileMeta, fileSize, callback);
    }

    @Override
    public void deleteFile(EgoAccount egoAccount,long dirId,long fileUniqueId, String fileName, long userId, String fileId,
                                             String source, IWxCallback callback) {
        FileTransferCasProcesser.deleteFileViaCas(egoAccount, dirId, fileUniqueId, fileName, userId, fileId, source, callback);
    }
}
