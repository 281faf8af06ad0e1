package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.tribeinfo.ui.TribeInfoActivity;
import com.alibaba.mobileim.ui.systemmsg.SystemMsgHelperActivity;
import com.alibaba.mobileim.utility.UserContext;

/**
 * The intents that open the kit's extra screens.
 */
public class YWExtraActivity {

    /**
     * The settings of a tribe.
     */
    public static Intent getTribeSettingActivity(UserContext userContext, long tribeId) {
        Intent intent = new Intent(IMChannel.getApplication(), TribeInfoActivity.class);
        intent.putExtra("tribe_id", tribeId);
        intent.putExtra("user_context", userContext);
        return intent;
    }

    /**
     * The system messages of the tribes: requests to join and invitations.
     */
    public static Intent getTribeSystemMessageActivity(UserContext userContext) {
        Intent intent = new Intent(IMChannel.getApplication(), SystemMsgHelperActivity.class);
        intent.putExtra("conversationId", "sysTribe");
        intent.putExtra(SystemMsgHelperActivity.CVS_TYPE, ConversationType.WxConversationType.SysTribe.getValue());
        intent.putExtra("user_context", userContext);
        return intent;
    }
}
