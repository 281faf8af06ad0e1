package com.alibaba.mobileim.xblink.util;

public class DigestUtils {
}
