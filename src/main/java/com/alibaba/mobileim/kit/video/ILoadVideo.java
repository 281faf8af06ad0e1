package com.alibaba.mobileim.kit.video;

public interface ILoadVideo {
}
