/*
 * Base adapter for contact lists. It holds the host activity, the user context and the contact
 * list, and it reports the item count. Subclasses draw each row's text through setShowContent.
 * bitmapCache is not set here, and maxVisibleItem stays 0 until setMaxVisibleItem is called.
 */
package com.alibaba.mobileim.tribeinfo.ui;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.UserContext;

import java.util.List;

/**
 * 联系人列表的基类：持有列表、头像缓存和可见条数，子类画出每一项并加载头像
 */
public abstract class FilterNormalContactsAdapter extends WwAsyncBaseAdapter {

    protected final Activity mContext;
    protected final UserContext mUserContext;
    protected final List<? extends IContact> mContactList;
    protected IMBitmapCache bitmapCache;
    protected int maxVisibleItem;

    public FilterNormalContactsAdapter(Activity context, List<? extends IContact> contactList, UserContext userContext) {
        mContext = context;
        mContactList = contactList;
        mUserContext = userContext;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than throwing.
        return mContactList != null ? mContactList.size() : 0;
    }

    public void setMaxVisibleItem(int maxVisibleItem) {
        this.maxVisibleItem = maxVisibleItem;
    }

    protected abstract void setShowContent(TextView contentText, IContact contact);
}
