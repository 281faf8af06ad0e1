/*
 * Adapts the parent head loader so callers can name a contact by user id plus app key instead of
 * one combined long id.
 */
package com.alibaba.mobileim.kit.contact;

import android.app.Activity;
import android.widget.ImageView;

import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.AccountInfoTools;

/**
 * 列表中联系人头像的异步加载，联系人由userId和appKey指定
 */
public class ContactHeadLoadHelper extends com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper {

    public ContactHeadLoadHelper(Activity context, IWwAsyncBaseAdapter adapter) {
        super(context, adapter);
    }

    /**
     * Combines appKey and userId into the long id through AccountInfoTools, then hands it to the
     * parent's setHeadView.
     */
    public void setHeadView(ImageView head, String userId, String appKey, boolean isOnlineStatus) {
        setHeadView(head, AccountInfoTools.getLongUserId(appKey, userId), isOnlineStatus);
    }
}
