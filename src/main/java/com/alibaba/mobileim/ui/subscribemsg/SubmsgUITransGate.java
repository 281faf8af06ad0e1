package com.alibaba.mobileim.ui.subscribemsg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.mobileim.channel.account.SubMsgConfig;
import com.alibaba.mobileim.channel.itf.subscribemsg.SubscribeMsg;
import com.alibaba.mobileim.gingko.model.submsg.MsgConfigManager;
import com.alibaba.mobileim.ui.subscribemsg.sample.SampleCallback;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;

public class SubmsgUITransGate extends UITransGate {
    public static boolean ToSpecialSchemeWithArgsForSubsmg(Context context, String url, SampleCallback callback) {
        // The callback fires only after a successful jump, with 0L and the URL.
        boolean bCanJump = ToSpecialScheme(context,url);
        if (bCanJump) {
            callback.sample(0L,url);
            return bCanJump;
        }

        return bCanJump;
    }

    public static boolean ToSpecialScheme(Context context, String url) {
        boolean bCanJump = false;
        if(url.startsWith("http://")){
            bCanJump = ToWebview(null,context, url);
        }else {

            final Intent intent = new Intent();
            intent.putExtra("caller", "wangxin");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try{
                context.startActivity(intent);
                bCanJump = true;
            }catch (Exception e){
            }
        }
        return bCanJump;
    }

    public static boolean ifShowMenu(int detailsTplMsgId) {

        SubMsgConfig subMsgConfig = MsgConfigManager.getInstance().querySubMsgConfigById(SubscribeMsg.getServerSubMsgId(detailsTplMsgId));
        // A missing config or an unsubscribed one hides the menu.
        if(subMsgConfig != null && subMsgConfig.isSubscribed){
            return true;
        }
        return false;
    }
}
