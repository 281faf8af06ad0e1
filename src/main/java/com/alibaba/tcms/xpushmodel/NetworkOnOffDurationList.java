package com.alibaba.tcms.xpushmodel;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The times the network was gone during a day. It is stored as a JSON array.
 */
public class NetworkOnOffDurationList {

    private final List<NetworkOnOff> items;

    public NetworkOnOffDurationList() {
        this(new ArrayList<NetworkOnOff>());
    }

    public NetworkOnOffDurationList(List<NetworkOnOff> items) {
        this.items = items;
    }

    public List<NetworkOnOff> getNetworkOnOffList() {
        return items;
    }

    public void addItem(NetworkOnOff item) {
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
    public NetworkOnOff getAppropriateDuration(long timeInSec, boolean isOn) {
        if (isOn && !items.isEmpty()) {
            NetworkOnOff last = items.get(items.size() - 1);
            if (last.onTime() == 0) {
                return last;
            }
        }
        NetworkOnOff item = new NetworkOnOff();
        items.add(item);
        return item;
    }

    String toJson() {
        JSONArray array = new JSONArray();
        try {
            for (NetworkOnOff item : items) {
                array.put(item.toJson());
            }
        } catch (JSONException e) {
            return "[]";
        }
        return array.toString();
    }

    static NetworkOnOffDurationList fromJson(String text) {
        List<NetworkOnOff> list = new ArrayList<NetworkOnOff>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                list.add(NetworkOnOff.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // empty or broken: no entries
        } catch (NullPointerException e) {
            // no column
        }
        return new NetworkOnOffDurationList(list);
    }
}
