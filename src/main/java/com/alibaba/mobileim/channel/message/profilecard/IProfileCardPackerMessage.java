package com.alibaba.mobileim.channel.message.profilecard;

public interface IProfileCardPackerMessage {
}
