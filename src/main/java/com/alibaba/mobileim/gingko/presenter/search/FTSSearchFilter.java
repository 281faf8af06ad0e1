/*
 * Android Filter that runs a keyword search on the filter's worker thread. performFiltering
 * lowercases and trims the prefix and matches it against each registered in-memory list through
 * findMatched. It then runs every registered BaseSearchTask whose content type is 2 and groups the
 * messages it returns by conversation into TYPE_MSG rows. publishResults copies the combined
 * values into mResultList, which callers read through getResultList. mSearchableList is guarded by
 * its own monitor, so lists can be added or cleared from another thread while filtering runs.
 */
package com.alibaba.mobileim.gingko.presenter.search;

import android.text.TextUtils;
import android.widget.Filter;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.search.BaseSearchTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FTSSearchFilter extends Filter {

    private static final String TAG = "FTSSearchFilter";
    /**
     * Holds the rows from the last publishResults and is refilled in place on each publish, so
     * callers holding this reference see every update.
     */
    private List<SearchResultData> mResultList = new ArrayList<SearchResultData>();
    /**
     * Each inner list is scanned separately, so duplicate ids are dropped only within one list,
     * never across lists.
     */
    private List<List<? extends SearchResultData>> mSearchableList = new ArrayList<List<? extends SearchResultData>>();
    private List<BaseSearchTask> searchTaskList=new ArrayList<BaseSearchTask>();

    public void addSearchTask(BaseSearchTask task){
        searchTaskList.add(task);
    }
    /**
     * Appends the list after those already registered, and that order becomes the order of the
     * in-memory matches.
     */
    public void addSearchList(List<? extends SearchResultData> list, boolean isFirst) {
        synchronized (mSearchableList) {
            mSearchableList.add(list);
        }
    }

    public void addSearchList(List<? extends SearchResultData> list) {
        addSearchList(list, true);
    }
    public void clear(){
        synchronized (mSearchableList) {
            mSearchableList.clear();
        }
    }
    /**
     * Returns the live list guarded by its own monitor, so a caller that iterates it while other
     * threads add or clear must hold the same lock.
     */
    public List<List<? extends SearchResultData>> getSearchableList() {
        return mSearchableList;
    }

    @Override
    protected FilterResults performFiltering(CharSequence prefix) {
        FilterResults results = new FilterResults();

        // prefix可能为null，所以调用prefix.toString会导致NullPointerException
        if (TextUtils.isEmpty(prefix)) {
            return results;
        }

        // Lowercasing happens before trimming, so "  Ab " becomes "ab". Every in-memory comparison
        // uses this form.
        String matchWord = prefix.toString().toLowerCase(Locale.getDefault()).trim();

        ArrayList<SearchResultData> values = new ArrayList<SearchResultData>();

        synchronized (mSearchableList) {
            for (List<? extends SearchResultData> searchableList : mSearchableList) {
                findMatched(values, searchableList, matchWord);
            }
        }
        for (BaseSearchTask task:searchTaskList){
            // Only tasks with content type 2 are run here. They receive the raw, untrimmed prefix
            // rather than matchWord, and syncSearch blocks this worker thread until it returns.
            if (task.getSearchParam().getContentType()==2){
                task.getSearchParam().setKeyword(prefix.toString());
                List<Object> msgList= task.syncSearch();
                // A fresh map per task collects all messages of one conversation into a single
                // row. That row is added to values when its first message arrives, so rows follow
                // the order of each conversation's first hit.
                Map<String,SearchResultData> searchResultDataMap=new HashMap<String, SearchResultData>();
                for (Object msg:msgList){
                    if (msg instanceof Message){
                        Message message=(Message)msg;
                        SearchResultData searchResultData = searchResultDataMap.get(message.getConversationId());
                        if (searchResultData==null){
                            searchResultData=new SearchResultData();
                            searchResultData.setType(FTSConstant.ResultDataType.TYPE_MSG);
                            List<Message> messageList=new ArrayList<Message>();
                            searchResultData.setMsgList(messageList);
                            searchResultData.setConversationId(message.getConversationId());
                            searchResultDataMap.put(message.getConversationId(),searchResultData);
                            values.add(searchResultData);
                        }
                        searchResultData.getMsgList().add(message);
                    }
                }
            }
        }
        // The raw prefix, not the lowercased word, is stored on each row as the keyword that
        // SearchResultData highlights.
        if (values.size() > 0) {
            for(SearchResultData data:values){
                data.setSearchKeyword(prefix.toString());
            }
            results.values = values;
            results.count = values.size();
        }

        return results;
    }

    /**
     * Appends to resultList every entry whose searchable matches matchWord, and does nothing on
     * null lists or a blank word. Fields are tried in order (show name, tribe nick, tribe nick
     * spellings, user id, then pinyin), and the first hit adds the entry once.
     */
    public static void findMatched(List<SearchResultData> resultList,
                             List<? extends SearchResultData> searchableList, String matchWord) {
        if (searchableList == null || resultList==null ||TextUtils.isEmpty(matchWord) ||
                TextUtils.isEmpty(matchWord.trim())){ //如果匹配word为空白字符，则不进行过滤
            return;
        }
        //去重
        Set<Object> datas=new HashSet<Object>();
        for (SearchResultData data : searchableList) {
            ISearchable contact=data.getSearchable();

            if (datas.contains(contact.getId())){//去重
                continue;
            }
            datas.add(contact.getId());
            // Only the show name and tribe nick are lowercased here; the other fields are compared as stored.
            String showName = contact.getShowName() != null ? contact.getShowName().toLowerCase(
                    Locale.getDefault()) : "";

            String tribeNick = "" ;
            String tribeSpell = "" ;
            String shortTribeSpell = "" ;
            String contactId = "" ;
            // Only Contact instances supply tribe nick, spellings and user id; other searchables
            // keep these as "" and can match only by show name or pinyin.
            if(contact instanceof com.alibaba.mobileim.lib.model.contact.Contact) {
                tribeNick = ((Contact) contact).getTribeNick();
                tribeSpell = ((Contact) contact).getTribeNickSpell() ;
                shortTribeSpell = ((Contact) contact).getShortTribeNickSpell() ;
                contactId = ((Contact) contact).getUserId() ;
            }

            String shortPinyins[] = null;
            String pinyins[] = null;
            if (contact.getShortPinyins() != null) {
                shortPinyins = contact.getShortPinyins();
            }
            if (contact.getPinyins() != null) {
                pinyins = contact.getPinyins();
            }
            if (showName.contains(matchWord)) { // 显示名匹配
                resultList.add(data);
            } else if (!TextUtils.isEmpty(tribeNick) && tribeNick.toLowerCase(Locale.getDefault()).contains(matchWord)){ //群昵称匹配
                resultList.add(data);
            } else if (!TextUtils.isEmpty(tribeSpell) && tribeSpell.contains(matchWord)){ //群昵称全拼
                resultList.add(data);
            } else if (!TextUtils.isEmpty(shortTribeSpell) && shortTribeSpell.contains(matchWord)){//群昵称简写
                resultList.add(data);
            } else if (contactId.contains(matchWord)){ //成员id包含关键字
                resultList.add(data);
            } else if (shortPinyins != null && shortPinyins.length > 0
                    && pinyins != null && shortPinyins.length == pinyins.length) { // 拼音匹配
                for (int i = 0, len = shortPinyins.length; i < len; i++) {
                    if ((shortPinyins[i] != null && shortPinyins[i].contains(matchWord))
                            || (pinyins[i] != null && pinyins[i].contains(matchWord))) {
                        // A highlight position is recorded only for a hit at index 0, taken from
                        // the first space-separated token of its short pinyin. For example,
                        // shortPinyins[0] = "zsf" and matchWord "sf" give setKeywordPos(1, 3). A
                        // hit found only in the full pinyin leaves the position unset.
                        if (i==0 && shortPinyins[i] != null) {//模糊匹配
                            String[] matchedNames=shortPinyins[i].split(" ");
                            if (matchedNames!=null&&matchedNames.length>0){
                                String matchedName=matchedNames[0];
                                int start=matchedName.indexOf(matchWord);
                                if (start!=-1) {
                                    data.setKeywordPos(start, start+ matchWord.length());
                                }
                            }
                        }
                        resultList.add(data);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void publishResults(CharSequence prefix, FilterResults results) {
        // Clearing first means a result with null values leaves the list empty instead of keeping
        // the previous rows.
        mResultList.clear();

        if (results.values != null) {
            // The cast holds because performFiltering only ever stores an ArrayList in values.
            ArrayList<SearchResultData> values = (ArrayList<SearchResultData>) results.values;
            mResultList.addAll(values);
        }
    }

    public List<SearchResultData> getResultList() {
        return mResultList;
    }
}
