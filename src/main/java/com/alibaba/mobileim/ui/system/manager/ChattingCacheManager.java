/*
 * Keeps unsent message text per conversation id for the logged-in account, and hands each saved
 * text back only once. getInstance rebuilds the singleton whenever the account id differs from the
 * one it was built with, so switching accounts drops the whole cache. saveCacheMsg stores text,
 * and getCacheMsg reads it and removes it.
 */
package com.alibaba.mobileim.ui.system.manager;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

import java.util.HashMap;

public class ChattingCacheManager {
    private static ChattingCacheManager mInstance;
    private String currentUid;

    public static ChattingCacheManager getInstance() {
        String uid = "";
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account != null) {
            uid = account.getLid();
        }
        // When no account is logged in, an empty id is used. TextUtils.equals treats two nulls as
        // equal, so a null lid also matches an instance built with a null id.
        if (mInstance == null || !TextUtils.equals(uid, mInstance.currentUid)) {
            mInstance = new ChattingCacheManager(uid);
        }
        return mInstance;
    }

    private ChattingCacheManager(String uid) {
        this.currentUid = uid;
        msgCache = new HashMap<String, String>();
    }

    private HashMap<String, String> msgCache;

    public String getCacheMsg(String cid) {
        String cache = "";
        if (!TextUtils.isEmpty(cid)) {
            // Reading removes the entry, so a second call for the same cid returns an empty
            // string. A missing or empty entry also yields an empty string, and so does an empty
            // cid.
            cache = msgCache.get(cid);
            if (!TextUtils.isEmpty(cache)) {
                msgCache.remove(cid);
            } else {
                cache = "";
            }
        }
        return cache;
    }

    public void saveCacheMsg(String cid, String msg) {
        if (!TextUtils.isEmpty(cid) && !TextUtils.isEmpty(msg)) {
            msgCache.put(cid, msg);
        }
    }

    public void clear() {
        msgCache.clear();
    }
}
