package com.alibaba.mobileim.kit.robot;

public class ChatRobotSDKUtil {
}
