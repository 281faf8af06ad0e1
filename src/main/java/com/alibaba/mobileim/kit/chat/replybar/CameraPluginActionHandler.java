/*
 * Launches the system camera, once camera permission is granted, with its output pointed at a file
 * in the storage folder. Before the launch, the file path is stored in preferences under
 * GridViewFragment's key, the same class whose request code receives the result. mTempFile holds a
 * file given to the constructor for the first shot. Each launch clears it, so later shots get a
 * new timestamped file name.
 */
package com.alibaba.mobileim.kit.chat.replybar;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.widget.GridViewFragment;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.RequestPermissionUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;

/**
 * 输入栏扩展区的"拍照"：照片写进临时文件，路径记在偏好里，GridViewFragment收到结果后预览再发送
 */
public class CameraPluginActionHandler implements YWReplyBarPluginItemHandler {

    private final ChattingFragment mFragment;
    /**
     * A file passed in is used for the next shot only; null means a new name is built at launch.
     */
    private File mTempFile;

    public CameraPluginActionHandler(ReplyBarItem item, ChattingFragment fragment, NormalChattingDetailPresenter presenter,
                                     File tempFile) {
        mFragment = fragment;
        mTempFile = tempFile;
    }

    @Override
    public void execute() {
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Plugin_Camera");
        RequestPermissionUtil.requestCameraPermission(mFragment, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (mTempFile == null) {
                    mTempFile = new File(StorageConstant.getFilePath(), "camera_" + System.currentTimeMillis() + ".jpg");
                }
                // Creates the folder so the camera app has somewhere to write.
                mTempFile.getParentFile().mkdirs();
                // Saved before the launch, so the path is in preferences by the time the result
                // arrives.
                IMPrefsTools.setStringPrefs(mFragment.getActivity(), GridViewFragment.IMAGE_TEMP_FILE, mTempFile.getAbsolutePath());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
                mFragment.startActivityForResult(intent, GridViewFragment.CAMERA_WITH_DATA);
                // Cleared after the launch so the next shot cannot overwrite this photo.
                mTempFile = null;
            }

            @Override
            public void onError(int code, String info) {
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }
}
