package com.alibaba.tcms.xpushmodel;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The times the push connection was down during a day. It is stored as a JSON array.
 */
public class TcmsConnectDurationList {

    private final List<TcmsConnectStatusOnOff> items;

    public TcmsConnectDurationList() {
        this(new ArrayList<TcmsConnectStatusOnOff>());
    }

    public TcmsConnectDurationList(List<TcmsConnectStatusOnOff> items) {
        this.items = items;
    }

    public List<TcmsConnectStatusOnOff> getNetworkOnOffList() {
        return items;
    }

    public void addItem(TcmsConnectStatusOnOff item) {
        items.add(item);
    }

    /**
     * Whether timeInSec lies in none of the off spans.
     */
    public boolean isValid(long timeInSec) {
        for (int i = 0; i < items.size(); i++) {
            long off = items.get(i).offTime();
            long on = items.get(i).onTime();
            if (off != 0 && timeInSec >= off && (on == 0 || timeInSec <= on)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The entry a new time belongs to: going off opens a new entry, coming on closes the last
     * open one (or opens one when none is open).
     */
    public TcmsConnectStatusOnOff getAppropriateDuration(long timeInSec, boolean isOn) {
        if (isOn && !items.isEmpty()) {
            TcmsConnectStatusOnOff last = items.get(items.size() - 1);
            if (last.onTime() == 0) {
                return last;
            }
        }
        TcmsConnectStatusOnOff item = new TcmsConnectStatusOnOff();
        items.add(item);
        return item;
    }

    String toJson() {
        JSONArray array = new JSONArray();
        try {
            for (TcmsConnectStatusOnOff item : items) {
                array.put(item.toJson());
            }
        } catch (JSONException e) {
            return "[]";
        }
        return array.toString();
    }

    static TcmsConnectDurationList fromJson(String text) {
        List<TcmsConnectStatusOnOff> list = new ArrayList<TcmsConnectStatusOnOff>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                list.add(TcmsConnectStatusOnOff.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // empty or broken: no entries
        } catch (NullPointerException e) {
            // no column
        }
        return new TcmsConnectDurationList(list);
    }
}
