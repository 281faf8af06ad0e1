package com.alibaba.mobileim.lib.presenter.conversation;

public class CustomConversation {
}
