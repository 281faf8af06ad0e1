/*
 * Adapts two parallel lists to an expandable list. groups holds one map per group, and children at
 * the same index holds that group's list of maps; every map keeps its model under "USER". A group
 * row shows a GroupModel's name and count. A non-group entry at position 0 shows the current
 * account, and a tap opens its own page. Any other group row is hidden. Child rows are bound by
 * ContactListItemAdapter and open a talk with the contact, except that a blacklisted contact only
 * shows a toast.
 */
package com.alibaba.mobileim.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.activity.ListContactActivity;
import com.alibaba.mobileim.model.Account;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.model.GroupModel;

import java.util.List;
import java.util.Map;

/**
 * The grouped contact list: the first row is this account, then each group (its name and
 * online/total count) with its contacts. A tap on a contact opens the talk with it, a tap on the
 * first row this account's information.
 */
public class ContactExpandableListAdapter extends BaseExpandableListAdapter {
	final Context context;
	/**
	 * Each element is a Map whose "USER" is a GroupModel, or, at index 0, another value that
	 * stands for the account row.
	 */
	final List groups;
	/**
	 * Element i is the List of child maps of group i, so there must be one list for every group.
	 */
	final List children;
	final ListContactActivity activity;
	/**
	 * The child row last tapped; it is public and set on every child tap.
	 */
	public View focusedView;

	public ContactExpandableListAdapter(Context context, List groups, List children, ListContactActivity activity) {
		this.context = context;
		this.groups = groups;
		this.children = children;
		this.activity = activity;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((List) children.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((List) children.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and hasStableIds is false, so an id changes when its row moves.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.contact_group_item, parent, false);
		TextView name = (TextView) view.findViewById(R.id.contact_group_name);
		TextView count = (TextView) view.findViewById(R.id.contact_group_count);
		Object item = ((Map) groups.get(groupPosition)).get("USER");
		// A recycled view may still carry the account row's click listener or a GONE state from
		// its last bind, so both are reset before binding.
		view.setOnClickListener(null);
		view.setClickable(false);
		view.setVisibility(View.VISIBLE);
		if (item instanceof GroupModel) {
			name.setText(((GroupModel) item).mGroupName);
			count.setText(((GroupModel) item).getGroupInfo());
		} else if (groupPosition == 0 && AppManager.aliwwInstance != null) {
			Account account = AppManager.aliwwInstance.getmCurrentAccount();
			name.setText(account.getNickName());
			count.setText(account.getContactInfo().showText);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.startMyInfo(activity, false);
				}
			});
		} else {
			// Texts are cleared so that a later reuse of this view shows no stale names.
			name.setText(null);
			count.setText(null);
			view.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.contact_list_item, parent, false);
		// The child map's "USER" is cast to ContactModel, so every child must hold one.
		final ContactModel contact = (ContactModel) ((Map) getChild(groupPosition, childPosition)).get("USER");
		ContactListItemAdapter.bindContact(view, contact);
		// A new listener is set on each bind, replacing the one left from the contact this
		// recycled view showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				focusedView = v;
				// A blacklisted contact gets a toast instead of a talk. With no app instance, the
				// tap only records focusedView.
				if (contact.isBlack) {
					NotifyManager.showShortToast(context.getString(R.string.TErrorForTalkWithBlack));
				} else if (AppManager.aliwwInstance != null) {
					UIHelper.startTalking(activity, false, 0, AppManager.aliwwInstance.getmCurrentAccount().contact,
							contact.contact);
				}
			}
		});
		return view;
	}
}
