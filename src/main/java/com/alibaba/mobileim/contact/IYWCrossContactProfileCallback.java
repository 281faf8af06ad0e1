/*
 * App-supplied hooks for contacts of other apps, each keyed by user id plus app key. They provide
 * local profile data, a profile screen, and a notice when server data has been applied.
 */
package com.alibaba.mobileim.contact;

import android.content.Intent;

import com.alibaba.mobileim.lib.model.contact.Contact;

/**
 * 开发者提供的跨应用联系人资料
 */
public interface IYWCrossContactProfileCallback {

    IYWContact onFetchContactInfo(String userId, String appKey);

    /**
     * @return 打开该联系人详情页的intent
     */
    Intent onShowProfileActivity(String userId, String appKey);

    /**
     * 联系人资料从服务端更新后回调
     */
    void updateContactInfo(Contact contact);
}
