package com.alibaba.wxlib.store;

public class PersistManager {
}
