package com.alibaba.mobileim.channel.contact;

public interface IProfileContact {
}
