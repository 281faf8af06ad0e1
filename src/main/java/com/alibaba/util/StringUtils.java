package com.alibaba.util;

public class StringUtils {
}
