package com.alibaba.mobileim.channel.itf.subscribemsg;

public class SubscribeMsg {
}
