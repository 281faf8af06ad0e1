package com.alibaba.util;

public class ShortVideoProtocalProcesser {
}
