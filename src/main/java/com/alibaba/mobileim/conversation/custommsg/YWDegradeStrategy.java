package com.alibaba.mobileim.conversation.custommsg;

public class YWDegradeStrategy {
}
