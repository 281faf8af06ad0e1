package com.alibaba.mobileim.kit.chat;

public class ImageDetailFragmentView {
}
