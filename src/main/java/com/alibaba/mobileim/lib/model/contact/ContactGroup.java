package com.alibaba.mobileim.lib.model.contact;

import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of contacts built in memory for a list screen (search results, recent contacts),
 * not stored. {@link #getContacts()} is the live list, so a filter may clear and refill it.
 */
public class ContactGroup implements IGroup {

    private long id;
    private String name;
    private long parentId;
    private List<IWxContact> contacts = new ArrayList<IWxContact>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public List<IWxContact> getContacts() {
        return contacts;
    }

    /** Uses contacts as the live list; null empties the group. */
    public void setContacts(List<IWxContact> contacts) {
        this.contacts = contacts == null ? new ArrayList<IWxContact>() : contacts;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
