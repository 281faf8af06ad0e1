/*
 * Builds an app contact from a user id and an app key through its builder.
 */
package com.alibaba.mobileim.contact;

/**
 * 创建联系人对象
 */
public class YWContactFactory {

    public static IYWContact createAPPContact(String userId, String appKey) {
        return new YWAppContactImpl(new YWAppContactImpl.YWAppContactImplBuilder(userId, appKey));
    }
}
