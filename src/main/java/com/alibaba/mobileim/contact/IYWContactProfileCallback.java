package com.alibaba.mobileim.contact;

/**
 * 开发者提供的联系人资料
 */
public interface IYWContactProfileCallback {

    IYWContact onFetchContactInfo(String userId);
}
