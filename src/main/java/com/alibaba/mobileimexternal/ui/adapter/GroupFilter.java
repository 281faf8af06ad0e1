/*
 * Narrows a group's contacts to the entries that match typed text, working as an Android Filter.
 * performFiltering searches the contact list given at construction and sorts the matches for
 * display. publishResults then replaces the group's contacts with those matches.
 */
package com.alibaba.mobileimexternal.ui.adapter;

import android.text.TextUtils;
import android.widget.Filter;

import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.ui.contact.adapter.ContactUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GroupFilter extends Filter{
	
	private List<IWxContact> mContactList;
	private IGroup mGroup;
	
	public GroupFilter(List<IWxContact> contactList, IGroup group){
		mContactList = contactList;
		mGroup = group;
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
		// Empty or null text leaves results without values, so publishResults empties the group
		// instead of restoring every contact.
		if(!TextUtils.isEmpty(constraint)){
			String value = constraint.toString().toLowerCase(Locale.getDefault()).trim();
			List<IWxContact> matchedList = new ArrayList<IWxContact>();
			ContactUtil.findMatchedWwUser((List) matchedList, (List) mContactList, value);
			if(matchedList.size()>0){
				Collections.sort(matchedList, ComparatorUtils.displayComparator);
				results.values = matchedList;
				results.count = matchedList.size();
			}
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint,
			FilterResults results) {
		// Clearing first means a query with no matches also leaves the group empty.
		mGroup.getContacts().clear();
		if(results.values != null){
			mGroup.getContacts().addAll((List<IWxContact>)results.values);
		}
	}

}
