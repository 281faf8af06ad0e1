package com.alibaba.util;

public class MessageShowTypeProtocolProcesser {
}
