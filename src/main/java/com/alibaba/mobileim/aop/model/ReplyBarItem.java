package com.alibaba.mobileim.aop.model;

import android.view.View;

import com.alibaba.mobileim.kit.chat.replybar.YWReplyBarPluginItemHandler;

/**
 * 聊天输入栏扩展区中的一项
 */
public class ReplyBarItem {

    private int mItemId;
    private String mItemLabel;
    private int mItemImageRes;
    private int mItemImageNewRes;
    private String mItemImageUrl;
    private int mItemOrder;
    private boolean mNeedHide;
    private YWReplyBarPluginItemHandler mHandler;
    private View.OnClickListener mOnClicklistener;

    public int getItemId() {
        return mItemId;
    }

    public void setItemId(int itemId) {
        mItemId = itemId;
    }

    public String getItemLabel() {
        return mItemLabel;
    }

    public void setItemLabel(String itemLabel) {
        mItemLabel = itemLabel;
    }

    public int getItemImageRes() {
        return mItemImageRes;
    }

    public void setItemImageRes(int itemImageRes) {
        mItemImageRes = itemImageRes;
    }

    public void setItemImageNewRes(int itemImageNewRes) {
        mItemImageNewRes = itemImageNewRes;
    }

    public String getItemImageUrl() {
        return mItemImageUrl;
    }

    public void setItemImageUrl(String itemImageUrl) {
        mItemImageUrl = itemImageUrl;
    }

    public int getItemOrder() {
        return mItemOrder;
    }

    public void setItemOrder(int itemOrder) {
        mItemOrder = itemOrder;
    }

    public boolean isNeedHide() {
        return mNeedHide;
    }

    public void setNeedHide(boolean needHide) {
        mNeedHide = needHide;
    }

    public YWReplyBarPluginItemHandler getHandler() {
        return mHandler;
    }

    public void setHandler(YWReplyBarPluginItemHandler handler) {
        mHandler = handler;
    }

    public View.OnClickListener getOnClicklistener() {
        return mOnClicklistener;
    }

    public void setOnClicklistener(View.OnClickListener onClicklistener) {
        mOnClicklistener = onClicklistener;
    }
}
