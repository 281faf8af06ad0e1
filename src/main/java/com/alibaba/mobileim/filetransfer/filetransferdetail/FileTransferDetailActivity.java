/*
 * Hosts the file transfer detail screen. It inflates a container layout, reuses or adds a
 * FileTransferDetailFragment in R.id.contentFrame, then builds a FileTransferDetailPresenter that
 * ties the fragment to a FileTransferMsg parsed from a serialized meta string. The meta string and
 * conversation id come from saved state when present, otherwise from the launching intent. A null
 * or unparseable meta string stops creation with IllegalArgumentException. Page tracking through
 * UTWrapper brackets onResume and onDestroy, and the presenter is released in onDestroy.
 */
package com.alibaba.mobileim.filetransfer.filetransferdetail;

import android.os.Bundle;

import com.alibaba.mobileim.channel.itf.mimsc.FileTransferMsg;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.filetransfer.Injection;
import com.alibaba.mobileim.filetransfer.utils.ActivityUtils;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.sdk.android.filetransfer.R;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class FileTransferDetailActivity extends IMBaseActivity {

    private FileTransferDetailPresenter mFileTransferDetailPresenter;
    private String fileMetaString;
    private String TAG ="FileTransferDetailActivity";
    private String mConversationId;
    private YWConversation mConversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aliwx_filetransferdetail_container);
        // The page name is stored on ActivityUtils before onResume passes it to
        // UTWrapper.enterPage.
        ActivityUtils.currentPage = "FileTransferDetail";
        FileTransferDetailFragment fileTransferDetailFragment =
                (FileTransferDetailFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // Looking the fragment up first avoids adding a second copy when the activity is recreated
        // and the existing fragment is restored.
        if (fileTransferDetailFragment == null) {
            // Create the fragment
            fileTransferDetailFragment = FileTransferDetailFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    fileTransferDetailFragment, R.id.contentFrame);
        }
        if (savedInstanceState != null) {
            fileMetaString = savedInstanceState.getString("ACKEY_CONTENT_FILEMETA");
            mConversationId = savedInstanceState.getString("ACKEY_CONVERSATIONID");
        }
        // The intent is read only when saved state gave no meta string. In that case the
        // conversation id is taken from the intent as well, so both values come from the same
        // source.
        if(fileMetaString == null){
            fileMetaString = getIntent().getStringExtra("ACKEY_CONTENT_FILEMETA");
            mConversationId = getIntent().getStringExtra("ACKEY_CONVERSATIONID");
        }
        mConversation = this.getIMKit().getIMCore().getConversationService().getConversationByConversationId(mConversationId);
        WxLog.d(TAG,"ACKEY_CONTENT_FILEMETA = "+fileMetaString);
        if(fileMetaString == null){
            throw  new IllegalArgumentException("fileMetaString = null");
        }

        FileTransferMsg fileTransferMsg = new FileTransferMsg();
        // A return of -1 is treated as a parse failure. Any other return value is accepted.
        int flag = fileTransferMsg.unpackData(fileMetaString);
        if(flag == -1){
            throw  new IllegalArgumentException("illegal fileMetaString : " + fileMetaString);
        }
        // The message gets the current user's id from mUserContext before the presenter receives
        // it.
        fileTransferMsg.setLongUserId(mUserContext.getLongUserId());

        mFileTransferDetailPresenter = new FileTransferDetailPresenter(Injection.provideUseCaseHandler(), FileTransferDetailActivity.this,
                fileTransferDetailFragment, Injection.provideGetPreviewUrl(), mUserContext, fileTransferMsg,mConversation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UTWrapper.enterPage(this, ActivityUtils.currentPage);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        UTWrapper.leavePage(this);
        // The presenter is assigned only at the very end of onCreate, so it is checked for null
        // before being released.
        if (mFileTransferDetailPresenter != null) {
            mFileTransferDetailPresenter.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
}
