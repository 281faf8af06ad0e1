package com.alibaba.mobileim.channel.wantu;

public class WantuManager {
}
