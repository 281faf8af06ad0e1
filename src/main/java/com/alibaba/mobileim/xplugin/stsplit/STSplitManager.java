package com.alibaba.mobileim.xplugin.stsplit;

public class STSplitManager {
}
