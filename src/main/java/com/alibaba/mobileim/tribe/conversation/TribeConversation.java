package com.alibaba.mobileim.tribe.conversation;

public class TribeConversation {
}
