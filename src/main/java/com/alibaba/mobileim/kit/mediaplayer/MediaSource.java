package com.alibaba.mobileim.kit.mediaplayer;

public class MediaSource {
}
