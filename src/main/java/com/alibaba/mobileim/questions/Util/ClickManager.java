/*
 * Debounces clicks per integer key. A lazily created singleton, built under double-checked locking
 * on a volatile field, holds one map from key to last accepted click time, measured in
 * SystemClock.elapsedRealtime milliseconds. All three methods read and write this same map, so a
 * key checked against different windows shares one timestamp.
 */
package com.alibaba.mobileim.questions.Util;

import android.os.SystemClock;

import java.util.HashMap;

public class ClickManager {
    private HashMap<Integer, Long> laskClickTimeMap = new HashMap<>();
    public volatile static ClickManager mInstance = null;
    public static ClickManager getInstance(){
        if(mInstance==null){
            synchronized (ClickManager.class){
                if(mInstance==null){
                    mInstance = new ClickManager();
                }
            }
        }
        return mInstance;
    }


    /**
     * The first click for a key is accepted and stored. A later click is rejected if it comes less
     * than 1000 ms after the stored time, and a rejection does not update that time. For example,
     * a click accepted at 5000 makes one at 5700 fail and one at 6000 pass, which then stores
     * 6000.
     */
    public boolean isClickable1s(Integer clickName){
        Long lastClickTime = laskClickTimeMap.get(clickName);

        if(lastClickTime==null){
            laskClickTimeMap.put(clickName, SystemClock.elapsedRealtime());
            return true;
        } else if ((SystemClock.elapsedRealtime() - lastClickTime ) < 1000) {
            return false;
        }else {
            laskClickTimeMap.put(clickName, SystemClock.elapsedRealtime());
        }
        return true;
    }

    /**
     * Same rule as isClickable1s with a 500 ms window.
     */
    public boolean isClickable500ms(Integer clickName){
        Long lastClickTime = laskClickTimeMap.get(clickName);

        if(lastClickTime==null){
            laskClickTimeMap.put(clickName, SystemClock.elapsedRealtime());
            return true;
        } else if ((SystemClock.elapsedRealtime() - lastClickTime ) < 500) {
            return false;
        }else {
            laskClickTimeMap.put(clickName, SystemClock.elapsedRealtime());
        }
        return true;
    }

    /**
     * Same rule with a 200 ms window.
     */
    public boolean isClickable200ms(Integer clickName){
        Long lastClickTime = laskClickTimeMap.get(clickName);

        if(lastClickTime==null){
            laskClickTimeMap.put(clickName, SystemClock.elapsedRealtime());
            return true;
        } else if ((SystemClock.elapsedRealtime() - lastClickTime ) < 200) {
            return false;
        }else {
            laskClickTimeMap.put(clickName, SystemClock.elapsedRealtime());
        }
        return true;
    }

}
