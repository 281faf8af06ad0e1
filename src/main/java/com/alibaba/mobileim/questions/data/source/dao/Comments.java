package com.alibaba.mobileim.questions.data.source.dao;

/**
 * Entity for table COMMENTS.
 */
public class Comments extends CacheEntry {
}
