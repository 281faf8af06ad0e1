package com.alibaba.mobileim.contact;

/**
 * 本地数据库中保存的联系人
 */
public interface IYWDBContact extends IYWContact {
}
