package com.alibaba.mobileim.kit.chat.presenter;

public class NormalChattingDetailPresenter extends ChattingDetailPresenter {
}
