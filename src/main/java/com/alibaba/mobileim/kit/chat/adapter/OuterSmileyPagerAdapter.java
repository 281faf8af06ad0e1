package com.alibaba.mobileim.kit.chat.adapter;

public class OuterSmileyPagerAdapter {
}
