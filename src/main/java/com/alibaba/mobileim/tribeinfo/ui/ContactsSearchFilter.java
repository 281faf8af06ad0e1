/*
 * Android Filter that searches several registered lists of ISearchable items for a text key and
 * writes the matches into the list given to the constructor. addSearchList registers lists and can
 * sort them first with ComparatorUtils.wxSearchComparator. performFiltering holds the lock on
 * mSearchableList while it runs every registered list through findMatched. publishResults then
 * clears the target list and copies the matches into it. clear and addSearchList take the same
 * lock, so the registered lists can change between filter passes but not during one.
 */
package com.alibaba.mobileim.tribeinfo.ui;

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
     * Caller-owned output list; publishResults replaces its whole content on each pass and leaves
     * it empty when nothing matched.
     */
    private List<ISearchable> mFilterList;
    /**
     * Registered source lists, searched in the order they were added; this list is also the lock
     * shared by addSearchList, clear and performFiltering.
     */
    private List<List<? extends ISearchable>> mSearchableList = new ArrayList<List<? extends ISearchable>>();

    public ContactsSearchFilter(List<ISearchable> filterlist) {
        mFilterList = filterlist;
    }

    /**
     * Sorts the given list in place only when bAutoSort is true, then registers it; a sort failure
     * is only logged, and the list is still added in whatever order the sort left it.
     */
    public void addSearchList(List<? extends ISearchable> filterlist, boolean bAutoSort) {
        if (bAutoSort) {
            try {
                Collections.sort(filterlist, ComparatorUtils.wxSearchComparator);
            } catch (Exception e) {
                WxLog.e(TAG, "addSearchList: " + e + " " + filterlist.toString());
            }
        }
        synchronized (mSearchableList) {
            mSearchableList.add(filterlist);   //默认会排序一下
        }
    }
    
    public void addSearchList(List<? extends ISearchable> filterlist) {
        addSearchList(filterlist, true);
    }

    public void clear() {
        synchronized (mSearchableList){
            mSearchableList.clear();
        }
    }
    
    /**
     * Returns the live list, not a copy, and takes no lock.
     */
    public List<List<? extends ISearchable>> getSearchableList() {
        return mSearchableList;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // A null or empty constraint leaves values null and count 0, so publishResults empties the
        // target list.
        if (!TextUtils.isEmpty(constraint)) {
            List<ISearchable> filteredItems = new ArrayList<ISearchable>();

            // The key is lower-cased and trimmed. Only showName and tribe nick are lower-cased before
            // comparing; spellings, user id and pinyins are compared as stored.
            String filterString = constraint.toString().toLowerCase(Locale.getDefault()).trim();
            synchronized (mSearchableList){
            	for(List<? extends ISearchable> searchableList : mSearchableList) {
                    findMatched(filteredItems, searchableList, filterString);
                }
            }
            // values stays null when nothing matched, and publishResults treats that the same as
            // an empty key.
            if (filteredItems.size() > 0) {
                results.values = filteredItems;
                results.count = filteredItems.size();
            }
        }
        return results;
    }

    /**按关键字去匹配*/
    public static void findMatched(List<ISearchable> filteredItems,
            List<? extends ISearchable> dataset, String key){
        // Appends each item whose fields contain key, testing showName, tribe nick, its spelling,
        // its short spelling, user id, then the paired pinyin arrays, and stopping at the first
        // hit so an item is added at most once per call. Example: showName "Alice Wu" becomes
        // "alice wu", so key "wu" matches at the first test. A null dataset or output list, or a
        // blank key, returns without adding anything.
        if (dataset == null || filteredItems == null) {
            return;
        }
        
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim())){
            return;
        }
            
        // Seen ids are tracked per call, so within one dataset only the first item with a given id
        // is tested, while the same id in two registered lists is added once from each.
        Set<Object> addSet = new HashSet<Object>();  //防止重复addded
        String showName, userId, tribeNick, tribeNickSpell, tribeNickShortSpell;
        for (ISearchable item : dataset) {
            if (addSet.contains(item.getId())) {
                continue;
            }
            
            addSet.add(item.getId());
            showName = item.getShowName()!=null ? item.getShowName().toLowerCase(Locale.getDefault()):"";
            userId = "";
            tribeNick = "";
            tribeNickSpell = "";
            tribeNickShortSpell = "";
            // Only Contact items supply tribe nick fields and a user id; for other items these
            // stay empty strings, which can never contain the non-empty key.
            if(item instanceof Contact){
            	tribeNick=((Contact) item).getTribeNick();
            	tribeNickSpell=((Contact) item).getTribeNickSpell();
            	tribeNickShortSpell =((Contact) item).getShortTribeNickSpell();
            	userId = ((Contact) item).getUserId();
            }
            
            String[] shortPinyins = null;
            String[] pinyins = null;
            if(item.getShortPinyins() != null){
            	shortPinyins = item.getShortPinyins();
            }
            if(item.getPinyins() != null){
            	pinyins = item.getPinyins();
            }

            if (showName.contains(key)) {
                filteredItems.add(item);
            } else if(!TextUtils.isEmpty(tribeNick) && tribeNick.toLowerCase(Locale.getDefault()).contains(key)){
                filteredItems.add(item);
            } else if(!TextUtils.isEmpty(tribeNickSpell) && tribeNickSpell.contains(key)){
            	filteredItems.add(item);
            } else if(!TextUtils.isEmpty(tribeNickShortSpell) && tribeNickShortSpell.contains(key)){
            	filteredItems.add(item);
            } else if(userId.contains(key)){  //按照ID来匹配
                filteredItems.add(item);
            } else if(shortPinyins != null && shortPinyins.length >0
            		&& pinyins != null && shortPinyins.length == pinyins.length){
                // Pinyin arrays are tested only when both exist, are non-empty and have equal
                // length, and entry i of each is checked together; e.g. shortPinyins {"zs"} with
                // pinyins {"zhangsan"} matches key "zs" or "zhang".
                for(int i = 0, len = shortPinyins.length; i < len; ++i){
                    if((shortPinyins[i] != null && shortPinyins[i].contains(key))
                    		|| (pinyins[i] != null && pinyins[i].contains(key))){
                        filteredItems.add(item);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Clearing first means an empty or match-less result leaves the target list empty; the
        // unchecked cast relies on performFiltering storing a List of ISearchable.
        mFilterList.clear();
        if (results.values != null){
            List<ISearchable> filteredItems = (List<ISearchable>) results.values;
            mFilterList.addAll(filteredItems);
        }
    }
}
