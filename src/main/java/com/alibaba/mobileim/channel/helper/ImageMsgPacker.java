package com.alibaba.mobileim.channel.helper;

public class ImageMsgPacker {
}
