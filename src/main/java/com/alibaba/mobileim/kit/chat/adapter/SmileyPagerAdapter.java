package com.alibaba.mobileim.kit.chat.adapter;

public class SmileyPagerAdapter {
}
