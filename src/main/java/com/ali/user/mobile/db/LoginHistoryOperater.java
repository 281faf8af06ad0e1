package com.ali.user.mobile.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the accounts that signed in on this device, newest first, for the account page. There is
 * no auto-login, so an account's auto-login token is not kept, and the salt that would guard it is
 * not needed.
 */
public class LoginHistoryOperater {

    private static final String PREFS = "aliuser_login_history";
    private static final String KEY = "history";
    private static final int MAX_HISTORY = 3;

    private static final LoginHistoryOperater sInstance = new LoginHistoryOperater();

    public static LoginHistoryOperater getInstance() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        return AliUserLogin.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized List<HistoryAccount> getHistories() {
        List<HistoryAccount> list = JSON.parseArray(prefs().getString(KEY, null), HistoryAccount.class);
        return list == null ? new ArrayList<HistoryAccount>() : list;
    }

    public synchronized void saveHistory(HistoryAccount account, String salt) {
        List<HistoryAccount> list = getHistories();
        for (int i = list.size() - 1; i >= 0; i--) {
            HistoryAccount old = list.get(i);
            if (old.userId == account.userId || (old.userInputName != null && old.userInputName.equals(account.userInputName))) {
                list.remove(i);
            }
        }
        account.autologinToken = null;
        list.add(0, account);
        while (list.size() > MAX_HISTORY) {
            list.remove(list.size() - 1);
        }
        prefs().edit().putString(KEY, JSON.toJSONString(list)).apply();
    }
}
