package com.alibaba.mobileim.channel.message.profilecard;

public class ProfileCardMessagePacker {
}
