package com.alibaba.mobileim.utility;

public class YWTitleViewTool {
}
