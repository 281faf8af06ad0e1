package com.alibaba.mobileim.channel.message;

public class MsgFeatureUtil {
}
