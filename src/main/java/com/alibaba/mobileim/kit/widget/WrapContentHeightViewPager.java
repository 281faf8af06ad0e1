package com.alibaba.mobileim.kit.widget;

public class WrapContentHeightViewPager {
}
