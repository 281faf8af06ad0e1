/*
 * Handles a tap on the goods plugin. It logs the click, opens the item-selection screen and then
 * clears a stored flag, all within one execute call.
 */
package com.alibaba.mobileim.ui.chat.replybarplugin;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.replybar.YWReplyBarPluginItemHandler;
import com.alibaba.mobileim.ui.contact.SelectTaobaoItemActivity;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class GoodsPluginActionHandler implements YWReplyBarPluginItemHandler {
    private final ReplyBarItem replyBarItem;
    private final Fragment fragment;

    public GoodsPluginActionHandler(ReplyBarItem replyBarItem, Fragment fragment) {
        this.replyBarItem = replyBarItem;
        this.fragment = fragment;
    }

    @Override
    public void execute() {
        UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Plugin_Baobei");
        Intent intent = new Intent(fragment.getActivity(), SelectTaobaoItemActivity.class);
        // The selection screen receives a limit of 4 under the key maxNum.
        intent.putExtra("maxNum", 4);
        fragment.startActivity(intent);
        // The flag is written false only after the screen has been started. Any reader of this
        // preference must use the exact key string as spelled here.
        IMPrefsTools.setBooleanPrefs(fragment.getContext(), "neew_show_goods_new", false);
    }
}
