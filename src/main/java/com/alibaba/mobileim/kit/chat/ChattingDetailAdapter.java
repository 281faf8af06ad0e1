package com.alibaba.mobileim.kit.chat;

public class ChattingDetailAdapter extends com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter implements com.alibaba.mobileim.lib.presenter.conversation.Conversation.MessageTimeVisibilityChangeListener {
}
