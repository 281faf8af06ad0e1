package com.alibaba.mobileim.search.task.tool;

public class PinYinMatchHelper {
}
