/*
 * Filters contacts for search: performFiltering collects matching users and public accounts into a
 * new sorted list, and publishResults copies it into the output list given at construction, which
 * the caller shares.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.text.TextUtils;
import android.widget.Filter;

import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ContactsFilter extends Filter {

	private List<AbstractContact> mContactList;
	private List<IContact> mFilterList;
	/**
	 * Optional; while null, public accounts are skipped.
	 */
	private List<IContact> mPubList;  //用于过滤公众号
	
	
	@Override
	protected void publishResults(CharSequence key, FilterResults results) {
		// The shared output list is cleared first, so no match or an empty keyword leaves it
		// empty.
		mFilterList.clear();
		if(results.values!=null){//没有匹配结果时values为空
			mFilterList.addAll((List<IContact>) results.values);
		}
		
	}
	
	public  void setPubList(List<IContact> pubList) {
		mPubList = pubList;
	}

	public ContactsFilter(List<AbstractContact > inputContactList, List<IContact> outputFilterList) {
		mContactList = inputContactList;
		mFilterList = outputFilterList;
	}

	@Override
	protected FilterResults performFiltering(CharSequence keyword) {
		FilterResults result = new FilterResults();
		
		if (!TextUtils.isEmpty(keyword)) {
			String compareString = keyword.toString()
					.toLowerCase(Locale.getDefault()).trim();
			
			List<IContact> filterList = new ArrayList<IContact>();
			
			// The keyword is lower-cased and trimmed before matching; users are added first, then
			// public accounts, then everything is sorted together.
			ContactUtil.findMatchedUser(filterList, mContactList, compareString);
			ContactUtil.findMatchedPub(filterList, mPubList, compareString);
			
			
			if( filterList.size() > 0 ) {
				Collections.sort(filterList, ComparatorUtils.displayComparator);
				result.values = filterList;
				result.count = filterList.size();
			}
		}
		return result;
	}
}
