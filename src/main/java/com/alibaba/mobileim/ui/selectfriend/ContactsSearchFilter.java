/*
 * Filters searchable items from several registered lists against a typed query and copies the
 * matches into a caller-owned list. addSearchList can sort each list, then registers it while
 * holding the mSearchableList monitor. performFiltering holds the same monitor while it normalises
 * the query and runs every registered list through findMatched. publishResults then replaces the
 * contents of mFilterList with the collected matches. clear also takes the monitor, so
 * registration, clearing and filtering never interleave on the shared list.
 */
package com.alibaba.mobileim.ui.selectfriend;

import android.text.TextUtils;
import android.widget.Filter;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.ui.comparator.ComparatorUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ContactsSearchFilter extends Filter {
	private static final String TAG = "ContactsSearchFilter";
	/**
	 * Registered source lists, searched in the order they were added.
	 */
	private List<List<? extends ISearchable>> mSearchableList = new ArrayList<List<? extends ISearchable>>();

	/**
	 * Output list supplied by the caller; its contents are replaced on every publishResults.
	 */
	private List<ISearchable> mFilterList;

	public ContactsSearchFilter(List<ISearchable> filterList) {
		this.mFilterList = filterList;
	}

	public void addSearchList(List<? extends ISearchable> searchableSelectList, boolean sort) {
		
		if(sort){
			//对搜索列表进行一次排序
			try{
				// If sorting throws, the failure is logged and the list is still registered in its
				// unsorted order.
				Collections.sort(searchableSelectList, ComparatorUtils.wxSearchComparator);
			}catch(Exception e){
				WxLog.e(ContactsSearchFilter.TAG, "addSearchList: "+e+" "+searchableSelectList.toString());
			}
		}
		synchronized (mSearchableList) {
			mSearchableList.add(searchableSelectList);
		}
	}

	public void addSearchList(List<? extends ISearchable> searchableSelectList) {
		addSearchList(searchableSelectList, true);
	}

	public void clear() {
		synchronized (mSearchableList) {
			mSearchableList.clear();
		}
	}

	public List<List<? extends ISearchable>> getSearchableList() {
		return mSearchableList;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults result = new FilterResults();
		if (!TextUtils.isEmpty(constraint)) {
			String newStr = constraint.toString();
			// The query is lowercased with the default locale and trimmed, so " Ab " is searched
			// as "ab"; findMatched lowercases only the show name and tribe nick.
			constraint = newStr.toLowerCase(Locale.getDefault()).trim();
			List<ISearchable> matchSet = new ArrayList<ISearchable>();
			synchronized (mSearchableList) {
				for (List<? extends ISearchable> mSearchableSelectList : mSearchableList) {
					findMatched(matchSet, mSearchableSelectList,
							constraint.toString());
				}
			}
			// With no matches, values stays null and count stays 0, which publishResults treats as
			// an empty result.
			if (matchSet.size() > 0) {
				result.values = matchSet;
				result.count = matchSet.size();
			}
		}
		return result;
	}
	/**
	 * 找出searchList中匹配的多个结果，放入matchSet中
	 * @param matchSet 找出searchList中匹配的多个结果，放入matchSet中
	 * @param searchList
	 * @param filterWord
	 */
	public static void findMatched(List<ISearchable> matchSet,
			List<? extends ISearchable> searchList, String filterWord) {
		if (searchList == null || matchSet == null || TextUtils.isEmpty(filterWord) 
				|| TextUtils.isEmpty(filterWord.trim())) {
			return;
		}
		// Deduplication by id applies only within one searchList, so an id present in two
		// registered lists is added once per list. Items whose id is null, such as WxExtraInfo,
		// share a single key, so only the first of them in a list is examined.
		Set<Object> idSet = new HashSet<Object>();
		for (ISearchable searchSelect : searchList) {
			if (idSet.contains(searchSelect.getId())) {
				continue;
			}
			idSet.add(searchSelect.getId());
			String showName = searchSelect.getShowName();
			if (showName != null) {
				showName = showName.toLowerCase(Locale.getDefault());
			} else {
				showName = "";
			}
			String tribeNick = "";
			String tribeNickSpell = "";
			String shortTribeNickSpell = "";
			String tribeLongID = "";
			// Only a Contact supplies its tribe nick, nick spellings and user id as extra match
			// fields; for any other item these stay empty, and an empty tribeLongID never contains
			// the non-empty filter word.
			if (searchSelect instanceof Contact) {
				tribeNick = ((Contact) searchSelect).getTribeNick();
				tribeNickSpell = ((Contact) searchSelect).getTribeNickSpell();
				shortTribeNickSpell = ((Contact) searchSelect)
						.getShortTribeNickSpell();
				tribeLongID = ((Contact) searchSelect).getUserId();
			}
			String[] shortPinyins = null;
			if (searchSelect.getShortPinyins() != null) {
				shortPinyins = searchSelect.getShortPinyins();
			}
			String[] pinyins = null;
			if (searchSelect.getPinyins() != null) {
				pinyins = searchSelect.getPinyins();
			}
			// Fields are tried in a fixed order and the first hit adds the item exactly once;
			// spellings, user id and pinyins are compared as stored, without lowercasing.
			if (showName.contains(filterWord)) {
				matchSet.add(searchSelect);
			} else if (!TextUtils.isEmpty(tribeNick)
					&& tribeNick.toLowerCase(Locale.getDefault()).contains(filterWord)) {
				matchSet.add(searchSelect);
			} else if (!TextUtils.isEmpty(tribeNickSpell)
					&& tribeNickSpell.contains(filterWord)) {
				matchSet.add(searchSelect);
			} else if (!TextUtils.isEmpty(shortTribeNickSpell)
					&& shortTribeNickSpell.contains(filterWord)) {
				matchSet.add(searchSelect);
			} else if (tribeLongID.contains(filterWord)) {
				matchSet.add(searchSelect);
			} else if (shortPinyins != null && shortPinyins.length > 0
					&& pinyins != null && shortPinyins.length == pinyins.length) {
				for (int i = 0, len = shortPinyins.length; i < len; i++) {
					if ((shortPinyins[i] != null && shortPinyins[i]
							.contains(filterWord))
							|| (pinyins[i] != null && pinyins[i]
									.contains(filterWord))) {
						matchSet.add(searchSelect);
						break;
					}
				}
			}
		}
	}

	@Override
	protected void publishResults(CharSequence arg0, FilterResults results) {
		// The list is cleared even when there are no matches, so an unmatched query empties the
		// displayed list.
		mFilterList.clear();
        if (results.values != null) {
            mFilterList.addAll((List<ISearchable>) results.values);
        }
	}

}
