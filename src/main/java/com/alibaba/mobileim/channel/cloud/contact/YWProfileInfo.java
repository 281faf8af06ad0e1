package com.alibaba.mobileim.channel.cloud.contact;

public class YWProfileInfo {
}
