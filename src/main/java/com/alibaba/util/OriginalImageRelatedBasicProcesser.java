package com.alibaba.util;

public class OriginalImageRelatedBasicProcesser {
}
