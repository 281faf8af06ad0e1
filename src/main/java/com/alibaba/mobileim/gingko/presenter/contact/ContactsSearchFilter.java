/*
 * Android Filter that searches several contact or group lists and writes the matches into the list
 * given to the constructor. Lists are added with addSearchList, which can sort them first.
 * performFiltering lowercases and trims the query and runs findMatched over every added list while
 * holding the mSearchableList lock. addSearchList and clear take the same lock. publishResults
 * then replaces the contents of mFilterList with the matches.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import android.text.TextUtils;
import android.widget.Filter;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.lib.model.contact.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 搜索联系人的过滤器
 * 
 *
 */
public class ContactsSearchFilter extends Filter {

	private static final String TAG = "ContactsSearchFilter"; //$NON-NLS-1$
	private List<List<? extends ISearchable>> mSearchableList = new ArrayList<List<? extends ISearchable>>();

	private List<ISearchable> mFilterList;

	public ContactsSearchFilter(List<ISearchable> searchableList) {
		mFilterList = searchableList;
	}

	/**
	 * 添加可检索的列表，如好友列表、群组列表等（已根据首字母、时间等进行了排序），如果列表没有进行排序，可设置是否排序
	 *
	 * @param list 好友或者群组列表
	 * @param isSortList 是否进行排序
	 */
	public void addSearchList(List<? extends ISearchable> list, boolean isSortList) {
		if (isSortList) {
			try{
				// Sorts the caller's list in place; if the comparator throws, the error is logged
				// and the list is still added unsorted.
				Collections.sort(list, ComparatorUtils.wxSearchComparator);
			}catch(Exception e){
				WxLog.e(TAG, "addSearchList: "+e+" "+list.toString());
			}
			
		}
		synchronized (mSearchableList) {
			mSearchableList.add(list);
		}
	}

	public void addSearchList(List<? extends ISearchable> list) {
		addSearchList(list, true);
	}

	/**
	 * 清除掉已添加的可检索列表
	 * 
	 */
	public void clear() {
		synchronized (mSearchableList) {
            mSearchableList.clear();
        }
	}

	/**
	 * 返回可以过滤的列表
	 * @return 可检索的列表
	 */
	public List<List<? extends ISearchable>> getSearchableList() {
		// Returns the live list itself, which is also the object locked by add, clear and
		// filtering.
		return mSearchableList;
	}

	/**
	 * 实现搜索的方法，过滤器规则：</br></br>
	 * showName、昵称、昵称拼音全拼、昵称拼音简拼、userId</br>
	 * shortPinyins/pinyins：表示各个不同的语言拼音数组，遍历任一只要有一个满足条件就算
	 * 
	 * @param constraint 过滤关键字
	 * @return 过滤结果
	 */
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();

		// An empty query returns results with null values and count 0, so publishResults just
		// empties mFilterList.
		if (TextUtils.isEmpty(constraint)) {
			return results;
		} else {
			// We perform filtering operation
			CharSequence filterSeq = constraint.toString().toLowerCase(Locale.getDefault()).trim();
			List<ISearchable> chosenList = new ArrayList<ISearchable>();
			
			synchronized (mSearchableList) {
				for (List<? extends ISearchable> list : mSearchableList) {
					// Duplicate ids are removed only within one list, so an item present in two
					// added lists can appear twice in the results.
					findMatched(chosenList, list, filterSeq.toString());
				}
			}

			// count and values are set only when something matched; otherwise values stays null.
			if (chosenList.size() > 0) {
				results.values = chosenList;
				results.count = chosenList.size();
			}
		}
		return results;
	}

	public static void findMatched(List<ISearchable> chosenList, List<? extends ISearchable> searchables, String searchKey) {
		// A key that is all spaces is rejected here, so a query such as "  " matches nothing.
		if (searchables == null || chosenList == null || TextUtils.isEmpty(searchKey) || TextUtils.isEmpty(searchKey.trim())) {
			return;
		}

		// The first item with a given id wins, even if it does not match; later items with that id
		// are skipped.
		Set<Object> set = new HashSet<Object>();

		for (ISearchable searchable : searchables) {
			if (set.contains(searchable.getId())) {
				continue;
			}
			set.add(searchable.getId());

			// Only showName and tribeNick are lowercased before comparison. The spellings, userId
			// and pinyin arrays are compared as stored, so any uppercase letter in them cannot
			// match the lowercased key.
			String showName = searchable.getShowName() != null ? searchable.getShowName().toLowerCase(Locale.getDefault()) : ""; //$NON-NLS-1$
			String tribeNick = "";
			String tribeNickSpell = "";
			String userId = "";
			String shortTribeNickSpell = "";
			String[] shortPinyins = null;
			String[] pinyins = null;
			if (searchable instanceof Contact) {
				tribeNick = ((Contact) searchable).getTribeNick(); // 获取昵称
				tribeNickSpell = ((Contact) searchable).getTribeNickSpell(); // 获取昵称全拼
				shortTribeNickSpell = ((Contact) searchable).getShortTribeNickSpell(); // 获取昵称简拼
				userId = ((Contact) searchable).getUserId(); // 获取id
			}
			if (searchable.getShortPinyins() != null) {
				shortPinyins = searchable.getShortPinyins(); // 获取各个不同的语言拼音
			}
			if (searchable.getPinyins() != null) {
				pinyins = searchable.getPinyins(); // 获取各个不同的语言拼音
			}
			// The else-if chain adds each item at most once, at the first field that contains the
			// key. userId stays "" for non-Contact items and so never matches.
			if (showName.contains(searchKey)) {
				chosenList.add(searchable);
			} else if (!TextUtils.isEmpty(tribeNick) && tribeNick.toLowerCase(Locale.getDefault()).contains(searchKey)) {
				chosenList.add(searchable);
			} else if (!TextUtils.isEmpty(tribeNickSpell) && tribeNickSpell.contains(searchKey)) {
				chosenList.add(searchable);
			} else if (!TextUtils.isEmpty(shortTribeNickSpell) && shortTribeNickSpell.contains(searchKey)) {
				chosenList.add(searchable);
			} else if (userId.contains(searchKey)) {
				chosenList.add(searchable);
			} else if (shortPinyins != null && shortPinyins.length > 0 && pinyins != null && shortPinyins.length == pinyins.length) {
				for (int i = 0, size = shortPinyins.length; i < size; i++) {
					if ((shortPinyins[i] != null && shortPinyins[i].contains(searchKey)) || (pinyins[i] != null && pinyins[i].contains(searchKey))) {
						chosenList.add(searchable);
						break;
					}
				}
			}
		}
	}

	/**
	 * 过滤完成后的数据处理
	 * @param constraint 过滤关键字
	 * 
	 */
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// Clears and refills the caller's list in place, so whoever holds that list sees the new
		// matches.
		mFilterList.clear();
		if (results.values != null) {
			mFilterList.addAll((List<ISearchable>) results.values);
		}
	}

}
