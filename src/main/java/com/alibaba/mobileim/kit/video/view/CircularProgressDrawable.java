package com.alibaba.mobileim.kit.video.view;

public class CircularProgressDrawable {
}
