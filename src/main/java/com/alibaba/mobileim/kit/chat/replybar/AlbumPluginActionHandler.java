/*
 * Opens a multi-pick gallery once read-storage permission is granted, with the selection capped at
 * nine images. The gallery is started for a result with the fragment and GridViewFragment's
 * request code, so the picked images come back through the fragment's result handling. The intent
 * also carries the my-computer flag and the user context.
 */
package com.alibaba.mobileim.kit.chat.replybar;

import android.content.Intent;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.widget.GridViewFragment;
import com.alibaba.mobileim.ui.multi.lightservice.MultiPickGalleryActivity;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.util.RequestPermissionUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

/**
 * 输入栏扩展区的"相册"：多选图片后由GridViewFragment发送
 */
public class AlbumPluginActionHandler implements YWReplyBarPluginItemHandler {

    /**
     * Used both as the pick limit and inside the limit toast text.
     */
    private static final int MAX_COUNT = 9;

    private final ChattingFragment mFragment;
    private final NormalChattingDetailPresenter mPresenter;
    private final UserContext mUserContext;

    public AlbumPluginActionHandler(ReplyBarItem item, ChattingFragment fragment, NormalChattingDetailPresenter presenter,
                                    UserContext userContext) {
        mFragment = fragment;
        mPresenter = presenter;
        mUserContext = userContext;
    }

    @Override
    public void execute() {
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Plugin_Album");
        // The gallery opens only in onSuccess; a denied permission ends in the empty onError and
        // nothing happens.
        RequestPermissionUtil.requestReadSdCardPermission(mFragment, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                Intent intent = new Intent(mFragment.getActivity(), MultiPickGalleryActivity.class);
                intent.putExtra(MultiPickGalleryActivity.MAX_COUNT, MAX_COUNT);
                intent.putExtra(MultiPickGalleryActivity.MAX_TOAST, "最多选择" + MAX_COUNT + "张图片");
                // Tells the gallery whether the current chat is the my-computer conversation.
                intent.putExtra("extraMyComputer", mPresenter.isMyComputerConv());
                intent.putExtra("user_context", mUserContext);
                // Started from the fragment, so the Android framework delivers the result to the
                // fragment's onActivityResult.
                mFragment.startActivityForResult(intent, GridViewFragment.MULIT_PIC_CHOOSE_WITH_DATA);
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
