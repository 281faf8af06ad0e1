/*
 * A contact group kept in the Groups table. setGroupInfo reads id, name and parent id from a
 * cursor row, and getContentValues writes the same three columns, so a row that is saved and
 * loaded again comes back intact. Its contacts list starts empty and is filled by callers through
 * getContacts.
 */
package com.alibaba.mobileim.lib.model.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.lib.model.provider.ContactsConstract.Groups;
import com.alibaba.mobileim.lib.presenter.contact.IGroup;
import com.alibaba.mobileim.lib.presenter.contact.IIMContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the group interfaces of both the lib and gingko presenter packages, so one object
 * serves both.
 */
public class Group implements IGroup, com.alibaba.mobileim.gingko.presenter.contact.IGroup {

    private long id;
    private String name;
    private long parentId;
    /**
     * Final and never replaced; it is not stored in the table, so setGroupInfo leaves it as it is.
     */
    private final List<IIMContact> contacts = new ArrayList<IIMContact>();

    public void setGroupInfo(Cursor cursor) {
        // The cursor must already be on a row that holds all three columns.
        id = cursor.getLong(cursor.getColumnIndex(Groups.GROUP_ID));
        name = cursor.getString(cursor.getColumnIndex(Groups.GROUP_NAME));
        parentId = cursor.getLong(cursor.getColumnIndex(Groups.GROUP_PARENT_ID));
    }

    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(Groups.GROUP_ID, id);
        values.put(Groups.GROUP_NAME, name);
        values.put(Groups.GROUP_PARENT_ID, parentId);
        return values;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public List<IIMContact> getContacts() {
        return contacts;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
