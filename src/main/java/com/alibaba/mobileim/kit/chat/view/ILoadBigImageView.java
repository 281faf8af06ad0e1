package com.alibaba.mobileim.kit.chat.view;

public interface ILoadBigImageView {
}
