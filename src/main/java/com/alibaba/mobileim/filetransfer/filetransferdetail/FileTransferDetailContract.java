/*
 * Declares the three roles of the file detail screen. View is implemented by
 * FileTransferDetailFragment. Presenter is driven by that fragment's lifecycle and supplies the
 * file message. The button presenter tracks the download state and reports it through the numeric
 * status codes.
 */
package com.alibaba.mobileim.filetransfer.filetransferdetail;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.itf.mimsc.FileTransferMsg;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.UserContext;

import java.util.HashSet;

/**
 * What the file detail screen, its presenter and the presenter of its buttons offer each other.
 * Button states: 2 not downloaded, 3 downloaded, 4 downloading, 5 paused, 6 failed.
 */
public interface FileTransferDetailContract {

    /**
     * Implemented by FileTransferDetailFragment. Every call that touches widgets does nothing
     * until the fragment's view has been created.
     */
    interface View {
        void setPresenter(Presenter presenter);

        void showNoNetWork();

        void showNotOnLine();

        void loadPreview(String url);

        void setBtnOnClickListener(android.view.View.OnClickListener listener);

        /**
         * current and total are byte counts. They are used only for the downloading (4) and paused
         * (5) states to draw progress.
         */
        void updateBtnVisibilityStatus(int status, long current, long total);

        Fragment getFragment();

        UserContext getUserContext();
    }

    /**
     * start and stop are called from the fragment's onResume and onPause. getFileTransferMsg must
     * return the file before the view is created for the name and size to show.
     */
    interface Presenter {
        void start();

        void stop();

        Account getAccount();

        void result(int requestCode, int resultCode);

        void getFileTransferDetail();

        FileTransferMsg getFileTransferMsg();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onDestroy();
    }

    /**
     * Keeps the per-file download status for the buttons. Here current is an int, unlike the long
     * byte counts the View takes.
     */
    interface IFileTransferBtnPresenter {
        void initBtnView(FileTransferMsg msg);

        FileTransferMsg getFileTransferMsg();

        HashSet<String> getDownloadingSet();

        void updateBtnVisibilityStatus(int status, int current);

        int getFileTransferStatus(FileTransferMsg msg);

        void cancel(FileTransferMsg msg);

        void onActivityResultForwardMsg(Intent data, boolean multiSelect);
    }
}
