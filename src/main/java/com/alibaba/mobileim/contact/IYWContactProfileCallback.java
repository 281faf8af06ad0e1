/*
 * App-supplied profile data and profile screen for a contact that is looked up by user id alone.
 */
package com.alibaba.mobileim.contact;

import android.content.Intent;

/**
 * 开发者提供的联系人资料
 */
public interface IYWContactProfileCallback {

    IYWContact onFetchContactInfo(String userId);

    /**
     * @return 打开该联系人详情页的intent
     */
    Intent onShowProfileActivity(String userId);
}
