/*
 * Filters searchable items by first running the parent contact filter, then adding every Contact
 * whose tribe display name contains the query. The query is trimmed and lower-cased first. Display
 * names come from UserInfoDisplayManager with the member's tribe nickname. An empty query returns
 * the parent's result unchanged.
 */
package com.alibaba.mobileim.tribeinfo.ui;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.presenter.contact.UserInfoDisplayManager;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.UserContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 群成员搜索：联系人字段之外，也按成员在群里显示的名字匹配
 */
public class TribeContactSearchFilter extends ContactsSearchFilter {

    private final UserContext mUserContext;

    public TribeContactSearchFilter(UserContext userContext, List<ISearchable> filterlist) {
        super(filterlist);
        mUserContext = userContext;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = super.performFiltering(constraint);
        if (TextUtils.isEmpty(constraint)) {
            return results;
        }
        // Items the parent already matched are kept, and the contains check stops a member from
        // being added twice.
        List<ISearchable> filteredItems = results.values != null ? (List<ISearchable>) results.values : new ArrayList<ISearchable>();
        String key = constraint.toString().toLowerCase(Locale.getDefault()).trim();
        // The lists are walked while holding their own monitor.
        synchronized (getSearchableList()) {
            for (List<? extends ISearchable> searchableList : getSearchableList()) {
                for (ISearchable item : searchableList) {
                    if (item instanceof Contact && !filteredItems.contains(item) && matchTribeName((Contact) item, key)) {
                        filteredItems.add(item);
                    }
                }
            }
        }
        // Results are replaced only when something matched. With no match at all, the parent's
        // values and count stand as they were, null included.
        if (filteredItems.size() > 0) {
            results.values = filteredItems;
            results.count = filteredItems.size();
        }
        return results;
    }

    private boolean matchTribeName(Contact contact, String key) {
        String showName = UserInfoDisplayManager.getInstance().getTribeShowNameWhenTribeNickAvaliable(mUserContext,
                contact.getUserId(), AccountInfoTools.getAppkeyFromUserId(contact.getLid()), contact.getTribeNick(), true);
        // This is a case-insensitive substring test in the default locale, and a null show name
        // never matches.
        return showName != null && showName.toLowerCase(Locale.getDefault()).contains(key);
    }
}
