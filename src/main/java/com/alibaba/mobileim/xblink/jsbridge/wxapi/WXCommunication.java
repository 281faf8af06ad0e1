/*
 * Passes messages between pages and the app over LocalBroadcastManager. sendBroadcast sends an
 * intent with whatever action name the page gives. notify sends a PAGE_NOTIFY_ACTION intent
 * carrying a source id, a sender id and data. setNotifySourceId makes this plugin listen for such
 * intents and fire WXCommunication.onNotify into its page for each id it asked for. The receiver
 * is registered on the first setNotifySourceId and removed in onDestroy.
 */
package com.alibaba.mobileim.xblink.jsbridge.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.xblink.jsbridge.WVApiPlugin;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages between open pages and the app: a page sends a local broadcast, or notifies the pages
 * that asked for a source id; those get a WXCommunication.onNotify event.
 */
public class WXCommunication extends WVApiPlugin {

    /**
     * Intent extra and event keys; the same names are used in incoming params and outgoing events.
     */
    public static final String DATA = "data";
    public static final String SOURCE_ID = "sourceId";
    public static final String FROM_ID = "fromId";
    /**
     * Action of notify intents, and the only action mReceiver listens for.
     */
    public static final String PAGE_NOTIFY_ACTION = "com.alibaba.mobileim.ui.windvane.h5notify";

    /**
     * Source ids this page listens for. Ids are only ever added, and a repeated id is simply
     * stored twice, which contains still handles.
     */
    private final List<String> mSourceIds = new ArrayList<String>();
    /**
     * Callback of the latest setNotifySourceId call; every event fires through it, so a later call
     * replaces the earlier one.
     */
    private WVCallBackContext mNotifyContext;
    /**
     * Keeps mReceiver from being registered twice, and onDestroy from unregistering a receiver
     * that was never registered.
     */
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sourceId = intent.getStringExtra(SOURCE_ID);
            // Events go out only after setNotifySourceId and only for listed ids. A page that
            // notifies an id it listens for hears its own message too.
            if (mNotifyContext != null && mSourceIds.contains(sourceId)) {
                WVResult result = new WVResult();
                result.setSuccess();
                result.addData(DATA, intent.getStringExtra(DATA));
                result.addData(SOURCE_ID, sourceId);
                String fromId = intent.getStringExtra(FROM_ID);
                if (!TextUtils.isEmpty(fromId)) {
                    // fromId is left out of the event when the sender gave none.
                    result.addData(FROM_ID, fromId);
                }
                mNotifyContext.fireEvent("WXCommunication.onNotify", result.toJsonString());
            }
        }
    };

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        JSONObject json;
        try {
            // Every action needs JSON params; bad JSON fails with HY_PARAM_ERR even for an action
            // that would otherwise return false.
            json = new JSONObject(params);
        } catch (JSONException e) {
            paramError(callback);
            return true;
        }
        if ("sendBroadcast".equals(action)) {
            String event = json.optString("event");
            if (TextUtils.isEmpty(event)) {
                paramError(callback);
                return true;
            }
            // The page's event string becomes the intent action, so the intent reaches any local
            // receiver in the app registered for that action.
            Intent intent = new Intent(event);
            // A missing "data" is sent as a null extra rather than an empty string.
            intent.putExtra(DATA, json.optString(DATA, null));
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            callback.success();
        } else if ("setNotifySourceId".equals(action)) {
            String sourceId = json.optString(SOURCE_ID);
            if (TextUtils.isEmpty(sourceId)) {
                paramError(callback);
                return true;
            }
            mNotifyContext = callback;
            // Ids accumulate across calls, while the callback is replaced, so all ids listed so
            // far fire through the newest callback.
            mSourceIds.add(sourceId);
            if (!mRegistered) {
                // Registered with the app-wide LocalBroadcastManager, so notify intents from every
                // open page reach this receiver.
                LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter(PAGE_NOTIFY_ACTION));
                mRegistered = true;
            }
            callback.success();
        } else if ("notify".equals(action)) {
            String sourceId = json.optString(SOURCE_ID);
            if (TextUtils.isEmpty(sourceId)) {
                paramError(callback);
                return true;
            }
            Intent intent = new Intent(PAGE_NOTIFY_ACTION);
            intent.putExtra(SOURCE_ID, sourceId);
            intent.putExtra(FROM_ID, json.optString(FROM_ID, null));
            intent.putExtra(DATA, json.optString(DATA, null));
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            callback.success();
        } else {
            return false;
        }
        return true;
    }

    /**
     * The error answer with result HY_PARAM_ERR, shared by every bad-input case.
     */
    private static void paramError(WVCallBackContext callback) {
        WVResult result = new WVResult();
        result.setResult("HY_PARAM_ERR");
        callback.error(result);
    }

    @Override
    public void onDestroy() {
        if (mRegistered) {
            // Unregistered on destroy so the receiver stops firing events into a page that is
            // gone.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
            mRegistered = false;
        }
        super.onDestroy();
    }
}
