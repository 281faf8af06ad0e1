/*
 * Filters a contact list by a typed keyword and writes the matches into a list that the caller
 * owns. performFiltering lowercases and trims the keyword, then keeps each contact whose show name
 * or short user id contains it, or failing that, any of its pinyin or short-pinyin entries.
 * publishResults clears the shared output list and refills it, so an empty keyword or no match
 * leaves that list empty.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.text.TextUtils;
import android.widget.Filter;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhoneContactsFilter extends Filter {

	private List<IContact> mFilterList;
	private List<IContact> mContactList;
	
	public PhoneContactsFilter(List<IContact> contactList, List<IContact> filterList) {
		mContactList =  contactList;
		mFilterList = filterList;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults filterResults = new FilterResults();
		// An empty constraint returns results with null values, so publishResults only clears the
		// output list.
		if (TextUtils.isEmpty(constraint)) {
			return filterResults;
		}
		String keyword = constraint.toString().toLowerCase(Locale.getDefault()).trim();
		List<IContact> result = new ArrayList<IContact>();
		findMatchedPhoneUser(result, mContactList, keyword);
		// values stays null when nothing matches, which gives the same clear-only result.
		if (result.size() > 0) {
			filterResults.values = result;
			filterResults.count = result.size();
		}
		return filterResults;
	}
	
    
    private static void findMatchedPhoneUser(List<IContact> filterList, List<IContact> phoneUsers, String keyword) {
        if (phoneUsers == null || filterList == null) {
            return;
        }
            for (IContact phoneUser : phoneUsers) {
                if (phoneUser == null) {
                    continue;
                }
                String showName = phoneUser.getShowName();
                if (TextUtils.isEmpty(showName)) {
                    continue;
                }

                String[] shortPinyins = phoneUser.getShortPinyins();
                String[] pinyins = phoneUser.getPinyins();
                
                String userId = AccountUtils.getShortUserID(phoneUser.getLid());
                // A direct hit adds the contact and skips the pinyin checks, so each contact is
                // added at most once.
                if (showName.contains(keyword)
                        || (userId != null && userId.contains(keyword))) {
                    filterList.add(phoneUser);
                    continue;
                }

                // The two arrays are read in parallel by index, so they must be non-empty and of
                // equal length.
                if (shortPinyins == null || shortPinyins.length <= 0 
                		|| pinyins == null || shortPinyins.length != pinyins.length) {
                    continue;
                }
                // Example: with shortPinyins ["zs"] and pinyins ["zhangsan"], the keyword "zhang"
                // misses "zs" but matches "zhangsan", so the contact is added once and the loop
                // stops.
                for (int i = 0, len = shortPinyins.length; i < len; i++) {
                	if (shortPinyins[i] != null && shortPinyins[i].contains(keyword)) {
                		filterList.add(phoneUser);
                		break;
                	}
                	if (pinyins[i] != null && pinyins[i].contains(keyword)) {
                		filterList.add(phoneUser);
                		break;
                	}
                }
            }
    }

	@Override
	protected void publishResults(CharSequence constraint, FilterResults filterResults) {
		// Clearing first means that results from an earlier keyword never linger in the output
		// list.
		mFilterList.clear();
		if (filterResults.values != null) {
			mFilterList.addAll((List<IContact>) filterResults.values);
		}
	}

}
