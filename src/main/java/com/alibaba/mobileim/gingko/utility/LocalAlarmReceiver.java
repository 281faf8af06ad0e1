/*
 * Broadcast receiver that, on each broadcast it gets, fetches the current account from WangXinApi
 * and asks its conversation manager to handle a pushed reminder. It does nothing when either the
 * account or the manager is missing. Both fields are reassigned on every call and carry no state
 * between broadcasts.
 */
package com.alibaba.mobileim.gingko.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;

public class LocalAlarmReceiver extends BroadcastReceiver {
    
    private IWangXinAccount mWangXinAccount;
    private IConversationManager mConversationManger;

    @Override
    public void onReceive(Context context, Intent intent) {
        WxLog.d("LocalAlarmReceiver","on receive remai alarm!");
        mWangXinAccount = WangXinApi.getInstance().getAccount();
        if(mWangXinAccount != null){
            mConversationManger = mWangXinAccount.getConversationManager();
            if (mConversationManger != null) {
                mConversationManger.onPushRemai();
            }
        }
    }

}
