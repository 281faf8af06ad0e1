package com.alibaba.mobileim.lib.model.provider;

public class DataEncryptUtils {
}
