/*
 * Static helpers that send button-click events through TBS.Adv.ctrlClicked. Some send only when
 * the plugin id is a subscribe-message type. Plugin ids are narrowed to int before each
 * SubscribeMsg call.
 */
package com.alibaba.mobileim.ui.subscribemsg.sample;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.subscribemsg.SubscribeMsg;
import com.alibaba.mobileim.gingko.model.submsg.MsgConfigManager;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public final class SubmsgSample {
    public static void SampleButton(String page,String action, String... params){
        Sample(page, CT.Button, action, params);
    }

    /**
     * The page and action name are fixed. The server sub-message id and the given action are sent
     * as key=value parameters.
     */
    public static void SampleButtonClickSide(long pluginId, String action) {
        SampleButtonIfSubMsg(pluginId, "NewSystemNotify", "ClickSide",
                "id="+SubscribeMsg.getServerSubMsgId((int) pluginId), "action="+action);
    }

    public static void SampleButtonIfSubMsg(long pluginId,String page, String action, String... params){
        Sample(pluginId, page, CT.Button, action, params);
    }

    /**
     * Unlike the overload below, this drops the event unless isSubmsgType accepts the id.
     */
    public static void Sample(long pluginId, String page, CT ct, String action, String... params) {
        if (SubscribeMsg.isSubmsgType((int) pluginId)) {
            TBS.Adv.ctrlClicked(page, ct, action, params);
        }
    }


    public static void Sample(String page, CT ct, String action, String... params) {
        TBS.Adv.ctrlClicked(page, ct, action, params);
    }

    /**
     * A missing plugin id defaults to -1 and is checked like any other. The caller extra is
     * removed once the type check passes, so a second call on the same intent finds no caller and
     * logs nothing. The event is sent only when a caller is present and a config exists for the
     * server sub-message id.
     */
    public static void sampleSubmsg(Intent intent) {
        long pluginId = intent.getLongExtra("KEY_PLUGIN_ID", -1);
        if (SubscribeMsg.isSubmsgType((int) pluginId)) {
            String sampleCaller = intent.getStringExtra("sampleCaller");
            intent.removeExtra("sampleCaller");
            if (!TextUtils.isEmpty(sampleCaller)) {
                long subId = SubscribeMsg.getServerSubMsgId((int) pluginId);
                if (MsgConfigManager.getInstance().querySubMsgConfigById((int)subId) != null) {
                    SubmsgSample.SampleButton("WangXin_NewSystemNotify", "ClickSource", "id="+subId, "from="+sampleCaller);
                }
            }
        }
    }
}
