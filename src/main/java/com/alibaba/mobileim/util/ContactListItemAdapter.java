package com.alibaba.mobileim.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.ContactModel;

import java.util.List;

/**
 * Rows of a contact list (each a ContactMap): the contact's status icon and nick name, its recent
 * message or signature, and its unread count. mode is the list's kind: 2 talking, 3 recent.
 */
public class ContactListItemAdapter extends BaseAdapter {
	final Activity activity;
	final List contacts;
	final int mode;

	public ContactListItemAdapter(Activity activity, List contacts, int mode) {
		this.activity = activity;
		this.contacts = contacts;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.contact_list_item, parent, false);
		bindContact(view, (ContactModel) ((ContactMap) contacts.get(position)).get("USER"));
		return view;
	}

	static void bindContact(View view, ContactModel contact) {
		ImageView status = (ImageView) view.findViewById(R.id.contact_item_status);
		if (contact.statusType != null && contact.statusType.iconId != 0) {
			status.setImageResource(contact.statusType.iconId);
		}
		((TextView) view.findViewById(R.id.contact_item_name)).setText(contact.getNickName());
		ContactModel.ContactInfo info = contact.getContactInfo();
		TextView infoText = (TextView) view.findViewById(R.id.contact_item_info);
		infoText.setText(info.showText);
		infoText.setTextColor(info.color);
		TextView unread = (TextView) view.findViewById(R.id.contact_item_unread);
		unread.setText(contact.getUnreadMsgCountStr());
		unread.setVisibility(contact.unreadCnt > 0 ? View.VISIBLE : View.GONE);
	}
}
