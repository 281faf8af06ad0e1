/*
 * Row model for a shop's associating-input setting: it is built from plain values and turns them
 * into ContentValues for the AssociatingInput table.
 */
package com.alibaba.mobileim.lib.model.associatinginput;

import android.content.ContentValues;

import com.alibaba.mobileim.lib.model.provider.AssociatingInputContract.AssociatingInput;

/**
 * Whether a shop offers associating input, the interval (ms) after which to ask again, and when
 * the answer was cached.
 */
public class AssociatingInputDBModel {

    private String sellerNick;
    private boolean enabled;
    private long checkInterval;
    private long cacheCreateTime;

    public AssociatingInputDBModel(String sellerNick, boolean enabled, long checkInterval, long cacheCreateTime) {
        this.sellerNick = sellerNick;
        this.enabled = enabled;
        this.checkInterval = checkInterval;
        this.cacheCreateTime = cacheCreateTime;
    }

    public String getSellerNick() {
        return sellerNick;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getCheckInterval() {
        return checkInterval;
    }

    public long getCacheCreateTime() {
        return cacheCreateTime;
    }

    /**
     * The keys are the AssociatingInput column names, so the map can go straight into an insert or
     * update on that table.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(AssociatingInput.SELLER_NICK, sellerNick);
        // The boolean is written as 1 for enabled and 0 otherwise.
        values.put(AssociatingInput.ENABLED, enabled ? 1 : 0);
        values.put(AssociatingInput.CHECK_INTERVAL, checkInterval);
        values.put(AssociatingInput.CACHE_CREATE_TIME, cacheCreateTime);
        return values;
    }
}
