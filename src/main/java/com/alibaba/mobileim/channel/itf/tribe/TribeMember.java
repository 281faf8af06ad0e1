package com.alibaba.mobileim.channel.itf.tribe;

public class TribeMember {
}
