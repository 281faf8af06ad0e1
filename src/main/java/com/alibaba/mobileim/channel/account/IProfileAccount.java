package com.alibaba.mobileim.channel.account;

public interface IProfileAccount {
}
