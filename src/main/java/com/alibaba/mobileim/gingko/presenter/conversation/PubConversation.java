package com.alibaba.mobileim.gingko.presenter.conversation;

public class PubConversation {
}
