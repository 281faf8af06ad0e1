/*
 * Filters a contact list by search text and puts the sorted matches into a single Group, working
 * as an Android Filter. performFiltering runs on the filter's worker thread and builds the result.
 * publishResults then runs on the UI thread and replaces that group's contacts in place.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.text.TextUtils;
import android.widget.Filter;

import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.lib.model.contact.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GroupFilter extends Filter{
	private List<AbstractContact> mContactList;
	private Group mGroup;
	public GroupFilter(List<AbstractContact> contactList,Group group){
		mContactList = contactList;
		mGroup = group;
	}
	@Override
    @SuppressWarnings("unchecked")
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();
        // An empty constraint, or a search with no matches, leaves values null, and publishResults
        // then turns that into an empty group.
        if (!TextUtils.isEmpty(constraint)) {
            String string = constraint.toString();
            // The text is lower-cased with the device locale and trimmed, so "  Bob" searches as
            // "bob".
            String text = string.toLowerCase(Locale.getDefault()).trim();
            List tmpList = new ArrayList();
            
            ContactUtil.findMatchedWwUser(tmpList, mContactList, text);
            if(tmpList.size()>0){
                // Matches are ordered by the shared display comparator before they are handed
                // over.
                Collections.sort(tmpList, ComparatorUtils.displayComparator);
	              results.values = tmpList;
	              results.count = tmpList.size();
            }
        }
		return results;
	}
	
	@Override
    @SuppressWarnings("unchecked")
	protected void publishResults(CharSequence constraint,
			FilterResults results) {
		// The group's contacts are cleared first, so earlier matches never mix with new ones.
		mGroup.getContacts().clear();
        if (results.values != null) {
            mGroup.getContacts().addAll((List) results.values);
        }
	}

}
