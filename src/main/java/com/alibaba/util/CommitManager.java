package com.alibaba.util;

public class CommitManager {
}
