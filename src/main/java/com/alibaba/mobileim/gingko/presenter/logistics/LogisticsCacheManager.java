/*
 * Caches the logistics package list as JSON in preferences. The preferences name joins "logistics"
 * with the current account's lid, so each account keeps its own copy. Saving and loading must use
 * the same name and key, so they stay in step.
 */
package com.alibaba.mobileim.gingko.presenter.logistics;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.list.PackageList;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;
import com.alibaba.mobileim.utility.IMPrefsTools;

public class LogisticsCacheManager {

    public static final void saveLogistics(PackageList logisticsList){
        Context cxt = IMChannel.getApplication();
        // The account is read from WangXinApi on every call, so a logged-in account must exist
        // when this is called.
        IMPrefsTools.getPreferences(cxt,"logistics" + WangXinApi.getInstance().getAccount().getLid())
                .edit().putString("logisticisList", JSONWrapper.toJson(logisticsList)).apply();

    }

    public static final PackageList loadLogistics(){
        Context cxt = IMChannel.getApplication();
        String json = IMPrefsTools.getPreferences(cxt,"logistics" + WangXinApi.getInstance().getAccount().getLid())
                .getString("logisticisList",null);
        // A missing or empty stored string yields null rather than an empty list.
        if(!TextUtils.isEmpty(json)){
            return JSONWrapper.fromJson(json,PackageList.class);
        }
        return null;
    }
}
