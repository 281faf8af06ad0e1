package com.alibaba.mobileim.questions.data.source.dao;

/**
 * Entity for table USERS.
 */
public class Users extends CacheEntry {
}
