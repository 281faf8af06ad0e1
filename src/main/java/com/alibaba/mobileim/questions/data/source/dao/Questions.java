package com.alibaba.mobileim.questions.data.source.dao;

/**
 * Entity for table QUESTIONS.
 */
public class Questions extends CacheEntry {
}
