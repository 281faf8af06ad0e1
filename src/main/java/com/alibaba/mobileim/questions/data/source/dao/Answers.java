package com.alibaba.mobileim.questions.data.source.dao;

/**
 * Entity for table ANSWERS.
 */
public class Answers extends CacheEntry {
}
