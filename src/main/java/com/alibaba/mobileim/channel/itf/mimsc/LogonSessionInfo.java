package com.alibaba.mobileim.channel.itf.mimsc;

public class LogonSessionInfo {
}
