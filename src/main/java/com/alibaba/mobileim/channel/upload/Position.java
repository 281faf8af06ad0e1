package com.alibaba.mobileim.channel.upload;

public class Position {
}
