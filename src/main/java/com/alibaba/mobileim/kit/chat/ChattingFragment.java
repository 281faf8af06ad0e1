package com.alibaba.mobileim.kit.chat;

public class ChattingFragment extends com.alibaba.mobileim.aop.AspectChattingFragment {
}
