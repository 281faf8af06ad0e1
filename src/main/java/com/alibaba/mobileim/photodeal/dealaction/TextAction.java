package com.alibaba.mobileim.photodeal.dealaction;

/**
 * 图片编辑中的一次加文字操作，由文字控制、撤销和暂存查询的监听器传递
 */
public class TextAction {
}
