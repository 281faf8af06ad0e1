package com.alibaba.mobileim.kit.chat.view;

public class CirclePageIndicator {
}
