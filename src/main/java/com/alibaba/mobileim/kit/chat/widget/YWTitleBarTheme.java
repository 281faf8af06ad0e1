package com.alibaba.mobileim.kit.chat.widget;

/**
 * 开发者定制的标题栏主题；为null时用默认样式
 */
public class YWTitleBarTheme {
}
