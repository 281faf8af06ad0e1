/*
 * Wires the file transfer use cases together. Each provide method for a use case builds a new
 * instance on the repository from FileTransferRepository.getInstance, and the handler comes from
 * UseCaseHandler.getInstance. Every use case built here except SaveDownloadPosition extends
 * UseCase, so those can run through the handler's execute.
 */
package com.alibaba.mobileim.filetransfer;

import com.alibaba.mobileim.filetransfer.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail.CancelDownload;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail.DownloadFile;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail.GetPreviewUrl;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail.PauseDownload;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail.SaveDownloadPosition;
import com.alibaba.mobileim.filetransfer.datasource.filetransferdetail.FileTransferRepository;

/**
 * Builds the file transfer screens' use cases on the one repository.
 */
public class Injection {

    public static FileTransferRepository provideFileTransferRepository() {
        return FileTransferRepository.getInstance();
    }

    public static UseCaseHandler provideUseCaseHandler() {
        return UseCaseHandler.getInstance();
    }

    /**
     * Each call builds a new use case. UseCaseHandler.execute stores the request and the callback
     * in the instance, so if one instance were shared by runs that overlap, the later run would
     * overwrite them.
     */
    public static GetPreviewUrl provideGetPreviewUrl() {
        return new GetPreviewUrl(provideFileTransferRepository());
    }

    public static DownloadFile provideDownloadFile() {
        return new DownloadFile(provideFileTransferRepository());
    }

    public static PauseDownload providePauseDownload() {
        return new PauseDownload(provideFileTransferRepository());
    }

    public static CancelDownload provideCancelDownload() {
        return new CancelDownload(provideFileTransferRepository());
    }

    /**
     * SaveDownloadPosition does not extend UseCase, so it cannot go through UseCaseHandler; its
     * method is called directly.
     */
    public static SaveDownloadPosition provideSaveDownloadPosition() {
        return new SaveDownloadPosition(provideFileTransferRepository());
    }
}
