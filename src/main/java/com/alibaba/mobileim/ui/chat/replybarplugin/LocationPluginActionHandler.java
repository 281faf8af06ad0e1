/*
 * Handles a tap on the location plugin. It logs the click and requests position permission, and
 * only the callback's onSuccess opens the map screen in select mode for a result. onError and
 * onProgress are empty, so those callbacks leave the chat unchanged.
 */
package com.alibaba.mobileim.ui.chat.replybarplugin;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.replybar.YWReplyBarPluginItemHandler;
import com.alibaba.mobileim.ui.map.GoogleMapActivity;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.RequestPermissionUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class LocationPluginActionHandler implements YWReplyBarPluginItemHandler {
    private final ReplyBarItem replyBarItem;
    private final Fragment fragment;

    public LocationPluginActionHandler(ReplyBarItem replyBarItem, Fragment fragment) {
        this.replyBarItem = replyBarItem;
        this.fragment = fragment;
    }

    @Override
    public void execute() {
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Plugin_Location");
        RequestPermissionUtil.requestPositionPermission(fragment, new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                try {
                    Intent intent = new Intent(fragment.getActivity(),
                            GoogleMapActivity.class);
                    // The map screen is started with the action selectAction and request code 7.
                    // The fragment's result handling must check for code 7 to pick up what the
                    // screen returns.
                    intent.setAction("selectAction");
                    intent.putExtra("conversationType", true);// 标识是group还是single
                    fragment.startActivityForResult(intent, 7);
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i) {

            }
        });
    }
}
