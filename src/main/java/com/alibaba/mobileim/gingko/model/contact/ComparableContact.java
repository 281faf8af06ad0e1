/*
 * Group member entry that keeps the short user id and the appKey prefix apart. It carries a shown
 * name and a checked flag of its own, and sorts through the shared display comparator.
 */
package com.alibaba.mobileim.gingko.model.contact;

import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.ui.comparator.ComparatorUtils;

/**
 * 群成员列表中的联系人：按显示名的拼音排序，带选中状态
 */
public class ComparableContact extends Contact {

    private String showName;
    private final String userId;
    private boolean isChecked;

    /**
     * @param prefix appKey对应的前缀，与userId拼成长userId
     */
    public ComparableContact(String showName, String userId, String avatarPath, String appKey, String prefix) {
        // The superclass receives prefix and userId joined, with no separator.
        super(prefix + userId);
        this.showName = showName;
        this.userId = userId;
        this.avatarPath = avatarPath;
        // avatarPath is written straight to the inherited field, but the appKey goes through the
        // superclass setter.
        setAppKey(appKey);
    }

    @Override
    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    @Override
    public String getUserId() {
        // Returns the short id exactly as passed in, without the prefix.
        return userId;
    }

    /**
     * Reads the inherited lid field instead of rebuilding prefix plus userId here.
     */
    public String getLongUserId() {
        return lid;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * The checked flag lives only on this object and is not passed to Contact.
     */
    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * 按显示名拼音首字母排序，需先调用generateSpell
     */
    @Override
    public int compareTo(IWxContact another) {
        // Any change to displayComparator changes this list's order too.
        return ComparatorUtils.displayComparator.compare(this, another);
    }
}
