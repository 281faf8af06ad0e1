/*
 * Singleton that keeps an account's most recent search keywords, newest first and at most five.
 * They are persisted as a JSON array of {time, data} objects in the account's string prefs under
 * "search_record" plus the user id. init must run before the other methods because it creates
 * recordItemList. Edits stay in memory until saveToFile writes them back.
 */
package com.alibaba.mobileim.gingko.presenter.search;

import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地搜索记录管理类
 */
public class FTSSearchRecordMgr {

    /**
     * History cap: once an add pushes the list past this size, the oldest entry at the tail is
     * dropped.
     */
    private static final int MAX_COUNT=5;
    private static final String SEARCH_RECORD_KEY="search_record";
    private static final String DATA_KEY = "data";
    private static final String TIME_KEY = "time";
    private IWangXinAccount account;
    private static FTSSearchRecordMgr sInstance = new FTSSearchRecordMgr();
    private List<RecordItem> recordItemList;

    private FTSSearchRecordMgr() {
    }

    public static FTSSearchRecordMgr getInstance() {
        return sInstance;
    }

    public void init(IWangXinAccount account) {
        // The list is reloaded from prefs only on first init, when null is passed, or when the
        // user id changes. Calling again with the same user keeps the in-memory list and its
        // unsaved edits. Passing null clears the account but keeps the old list.
        if (this.account == null || account == null || !TextUtils.equals(this.account.getUserId(), account.getUserId())) {
            this.account = account;
            if (account != null) {
                // An absent pref yields "", which getRecordItemList turns into an empty list.
                String recordData = account.getInternalConfig().getStringPrefs(YWChannel.getApplication(), getPrefsKey(account.getUserId()),"");
                recordItemList=getRecordItemList(recordData);
            }
        }
    }
    public List<RecordItem> getRecordItemList(){
        return recordItemList;
    }
    public void clearAllItem(){
        recordItemList.clear();
    }
    /**
     * A keyword already in the list is removed and re-inserted at index 0 with the current server
     * time, so re-searching it moves it to the front. Adding a sixth distinct keyword grows the
     * list to 6, and the tail entry is then removed.
     */
    public List<RecordItem> addRecordItem(String data){
        if (TextUtils.isEmpty(data)){
            return recordItemList;
        }
        removeItem(data);
        RecordItem item=new RecordItem();
        item.data=data;
        item.time=account.getServerTime();
        recordItemList.add(0,item);
        if (recordItemList.size()>MAX_COUNT){
            recordItemList.remove(recordItemList.size()-1);
        }
        return recordItemList;
    }
    public void removeItem(String data){
        if (TextUtils.isEmpty(data)){
            return ;
        }
        for (int i=0;i<recordItemList.size();i++){
            if (TextUtils.equals(data,recordItemList.get(i).data)){
                recordItemList.remove(i);
            }
        }
    }
    /**
     * Serializes entries in list order; an entry whose put throws is left out. The prefs are
     * written only when an account is set, but the JSON string is returned either way.
     */
    public String saveToFile(){
        JSONArray jsonArray=new JSONArray();
        for (RecordItem item:recordItemList){
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put(TIME_KEY,item.time);
                jsonObject.put(DATA_KEY,item.data);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String recordData=jsonArray.toString();
        if (account!=null){
            account.getInternalConfig().setStringPrefs(YWChannel.getApplication(),
                    getPrefsKey(account.getUserId()),recordData);
        }
        return recordData;
    }

    /**
     * Parses stored JSON into a new list. If an entry fails to parse, the entries read before it
     * are kept and the rest are dropped. The result is then sorted newest first by time.
     */
    private List<RecordItem> getRecordItemList(String recordData){
        List<RecordItem> recordItemList=new ArrayList<RecordItem>();
        if (!TextUtils.isEmpty(recordData)){
            try {
                JSONArray jsonArray=new JSONArray(recordData);
                for (int i=0;i<jsonArray.length();i++){
                    RecordItem item=new RecordItem();
                    JSONObject jsonObject=jsonArray.getJSONObject(i);
                    item.time=jsonObject.getLong(TIME_KEY);
                    item.data=jsonObject.getString(DATA_KEY);
                    recordItemList.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!recordItemList.isEmpty()){
                Collections.sort(recordItemList,new RecordItemComparator());
            }
        }
        return recordItemList;
    }
    private String getPrefsKey(String userId){
        return SEARCH_RECORD_KEY+userId;
    }

    /**
     * Appends three sample entries, saves them (which writes them to the current account's prefs),
     * and parses the saved string back.
     */
    public void test(){
        RecordItem recordItem1=new RecordItem();
        recordItem1.time=34;
        recordItem1.data="34";
        recordItemList.add(recordItem1);

        RecordItem recordItem2=new RecordItem();
        recordItem2.time=56;
        recordItem2.data="56L";
        recordItemList.add(recordItem2);

        RecordItem recordItem3=new RecordItem();
        recordItem3.time=28;
        recordItem3.data="28L";
        recordItemList.add(recordItem3);

        String recordData= saveToFile();
        List<RecordItem> list= getRecordItemList(recordData);
        if (list!=null){
            list.size();
        }
    }

    public static class RecordItem {
        public long time;
        public String data;
    }
    /**
     * Sorts by time in descending order, so times 34, 56 and 28 come out as 56, 34, 28.
     */
    public static class RecordItemComparator implements Comparator<RecordItem> {

        @Override
        public int compare(RecordItem lhs, RecordItem rhs) {
            if (lhs.time>rhs.time){
                return -1;
            }else if (lhs.time==rhs.time) {
                return 0;
            }else{
                return 1;
            }
        }
    }
}
