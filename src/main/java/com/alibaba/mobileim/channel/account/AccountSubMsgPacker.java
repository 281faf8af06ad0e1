package com.alibaba.mobileim.channel.account;

public class AccountSubMsgPacker {
}
