/*
 * Keeps a per-account list of recent search strings in memory, newest first and capped at five,
 * and persists it as a JSON array in string preferences. init loads the list for an account,
 * addRecordItem and removeItem edit it in place, and saveToFile writes it back, so edits reach
 * storage only through saveToFile. The account and the list are state of one process-wide
 * instance. init with a non-null account must run before the list methods, because they use the
 * list without a null check.
 */
package com.alibaba.mobileim.search;

import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FTSSearchRecordMgr {
    private static final String DATA_KEY = "data";
    private static final String TIME_KEY = "time";
    /**
     * The cap is enforced only by addRecordItem; a stored array longer than this is loaded whole.
     */
    private static final int MAX_COUNT = 5;

    private static final String SEARCH_RECORD_KEY = "search_record";


    private static FTSSearchRecordMgr sInstance = new FTSSearchRecordMgr();
    private List<RecordItem> recordItemList;
    private Account account;

    private FTSSearchRecordMgr() {

    }

    public static FTSSearchRecordMgr getInstance() {
        return sInstance;
    }


    public void init(Account account) {
        // Re-initializing with the same user ID keeps the in-memory list, including edits not yet
        // saved; a different user reloads from that user's preferences. A null account clears the
        // account but leaves the previous list in place.
        if (this.account != null && account != null && TextUtils.equals(this.account.getUserId(), account.getUserId())) {
            return;
        }
        this.account = account;
        if (account != null) {
            recordItemList = getRecordItemList(account.getInternalConfig().getStringPrefs(YWChannel.getApplication(), getPrefsKey(account.getUserId()), ""));
        }
    }

    /**
     * Returns the live list, so callers see and can alter the manager's state directly.
     */
    public List<RecordItem> getRecordItemList() {
        return recordItemList;
    }

    public void clearAllItem() {
        recordItemList.clear();
    }

    /**
     * Moves an existing equal entry to the front rather than duplicating it, and stamps it with
     * the account's server time. Once the list exceeds five it drops the last entry; e.g. with
     * five entries, adding a new string makes six and the one at the end is removed. Empty input
     * returns the list unchanged.
     */
    public List<RecordItem> addRecordItem(String data) {
        if (TextUtils.isEmpty(data)) {
            return recordItemList;
        }
        removeItem(data);
        RecordItem recordItem = new RecordItem();
        recordItem.data = data;
        recordItem.time = account.getServerTime();
        recordItemList.add(0, recordItem);
        if (recordItemList.size() > MAX_COUNT) {
            recordItemList.remove(recordItemList.size() - 1);
        }
        return recordItemList;
    }

    public void removeItem(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        for (int i = 0; i < recordItemList.size(); i++) {
            if (TextUtils.equals(data, recordItemList.get(i).data)) {
                recordItemList.remove(i);
            }
        }
    }


    /**
     * Serializes each entry as an object with time and data keys. The JSON string is returned even
     * when no account is set, in which case nothing is stored.
     */
    public String saveToFile() {
        JSONArray jsonArray = new JSONArray();
        for (RecordItem item : recordItemList) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(TIME_KEY, item.time);
                jsonObject.put(DATA_KEY, item.data);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String data = jsonArray.toString();
        if (account != null) {
            account.getInternalConfig().setStringPrefs(YWChannel.getApplication(), getPrefsKey(account.getUserId()), data);
        }
        return data;
    }

    /**
     * Parses the stored JSON; if parsing fails midway, entries read before the error are kept. The
     * result is sorted newest first, so stored order does not matter, and empty input gives an
     * empty list.
     */
    private List<RecordItem> getRecordItemList(String data) {
        List<RecordItem> list = new ArrayList<>();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    RecordItem item = new RecordItem();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    item.time = jsonObject.getLong(TIME_KEY);
                    item.data = jsonObject.getString(DATA_KEY);
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!list.isEmpty()) {
                Collections.sort(list, new RecordItemComparator());
            }

        }
        return list;
    }


    /**
     * Keys are per user, e.g. user ID "abc" gives "search_recordabc".
     */
    private String getPrefsKey(String id) {
        return SEARCH_RECORD_KEY + id;
    }


    public static class RecordItem {
        public long time;
        public String data;
    }

    /**
     * Orders by time descending; the explicit comparisons avoid narrowing a long difference to
     * int.
     */
    public static class RecordItemComparator implements Comparator<RecordItem> {

        @Override
        public int compare(RecordItem lhs, RecordItem rhs) {
            if (lhs.time > rhs.time) {
                return -1;
            } else if (lhs.time == rhs.time) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Appends entries with times 34, 56 and 28, saves them to preferences, and reparses the saved
     * JSON, in which those three come back ordered 56, 34, 28.
     */
    public void test() {
        RecordItem item = new RecordItem();
        item.time = 34;
        item.data = "34";
        recordItemList.add(item);

        RecordItem item2 = new RecordItem();
        item2.time = 56;
        item2.data = "56L";
        recordItemList.add(item2);


        RecordItem item3 = new RecordItem();
        item3.time = 28;
        item3.data = "28L";
        recordItemList.add(item3);

        String d = saveToFile();

        List<RecordItem> recordItemList = getRecordItemList(d);

        if (recordItemList != null) {
            int size = recordItemList.size();

        }

    }
}
