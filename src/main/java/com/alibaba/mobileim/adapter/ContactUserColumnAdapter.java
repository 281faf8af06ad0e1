/*
 * Lists contacts and other users, drawing Contact rows whose relationship value is 0 with an
 * invite layout made of a name and a checkbox. Every other row type is left to the parent adapter.
 * getItemViewType chooses the row type from the item itself, and getView branches on it.
 */
package com.alibaba.mobileim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.mobileim.R;

import unnamed.ContactList;
import unnamed.Contact;
import unnamed.ContactViewHolder;

public class ContactUserColumnAdapter extends UserColumnAdapter {
    /**
     * Row type values must stay in 0..2, because Android treats getViewTypeCount as the bound for
     * getItemViewType.
     */
    public static final int MAX_SHOW_VIEW_TYPE = 3;

    public ContactUserColumnAdapter(Context context, ContactList cl) {
        super(context, cl, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            ContactViewHolder viewHolder;
            // A recycled view carrying some other holder came from a different layout, so a fresh
            // one is inflated instead of reusing it.
            if (convertView == null || !(convertView.getTag() instanceof ContactViewHolder)) {
                convertView = inflater.inflate(R.layout.contacts_invite_item, null);
                viewHolder = new ContactViewHolder(this, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ContactViewHolder) convertView.getTag();
            }
            // The checkbox is set from the item's checked flag on every bind, since a reused row
            // would otherwise keep the previous contact's state; items without an id leave the row
            // as it was.
            if (filtedList != null && position < filtedList.size()) {
                Contact item = (Contact) filtedList.get(position);
                if (item != null && !TextUtils.isEmpty(item.getId())) {
                    viewHolder.name.setText(item.getShowName());
                    viewHolder.checkBox.setChecked(item.isChecked());
                }
            }
        } else {
            convertView = super.getView(position, convertView, parent);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // For a Contact the relationship value is the row type, so 0 picks the invite layout
        // above; non-contact items keep the parent's type.
        Object obj = super.getItem(position);
        if (obj instanceof Contact)
            return ((Contact) obj).getRelationShip();
        else
            return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return MAX_SHOW_VIEW_TYPE;
    }

}
