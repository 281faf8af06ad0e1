package com.alibaba.mobileim.conversation;

public class YWCustomConversationUpdateModel {
}
