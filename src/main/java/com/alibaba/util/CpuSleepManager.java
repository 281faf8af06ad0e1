package com.alibaba.util;

public class CpuSleepManager {
}
