package com.alibaba.mobileim.conversation;

public interface IYWConversationModel {
}
