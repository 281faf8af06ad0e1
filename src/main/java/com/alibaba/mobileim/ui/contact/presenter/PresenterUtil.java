/*
 * Static helpers that contact screens use to open a contact's profile or a one-to-one chat. Both
 * profile launchers build a FriendProfileActivity intent from the contact's show name, id and
 * avatar path, then add extras that depend on which activity is calling. The chat launcher first
 * asks the conversation manager to create the P2P conversation and starts the chat screen only
 * from the success callback.
 */
package com.alibaba.mobileim.ui.contact.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.tribeinfo.ui.TribeMemberActivity;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.ContactsActivity;
import com.alibaba.mobileim.ui.contact.FindFriendActivity;
import com.alibaba.mobileim.ui.contact.FriendAddActivity;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.ui.contact.FriendsRecommendActivity;
import com.alibaba.mobileim.ui.thirdapp.ParamConstant;

/**
 *
 * 用于公共Presenter层
 *
 */
public class PresenterUtil {
    /**
     * 打开联系人详细资料界面
     * @param activity   当前activity
     * @param contact    联系人
     */
    public static void startFriendInfo(Activity activity,
                                       IWxContact contact) {
        Intent intent = new Intent(activity,
                FriendProfileActivity.class);
        intent.putExtra("name", contact.getShowName());
        intent.putExtra("userId", contact.getLid());
        intent.putExtra("iconpath", contact.getAvatarPath());
        // From any of these four screens the profile also receives need_finish_activity and the
        // full contact object. That object must therefore be Serializable or Parcelable, as
        // Intent.putExtra requires.
        if (activity instanceof ContactsActivity
                || activity instanceof FriendsRecommendActivity
                || activity instanceof FindFriendActivity
                || activity instanceof FriendAddActivity) {
            intent.putExtra("need_finish_activity", true);
            intent.putExtra("contact", contact);
        }
        if (activity instanceof ContactsActivity) {
            // Only the contacts screen passes the local name, on top of the show name sent for
            // every caller.
            intent.putExtra("contact_name", contact.getLocalName());
        }
        // With CLEAR_TOP, if a profile activity is already in the task, the activities above it
        // are cleared instead of a second profile being stacked. The three-argument overload does
        // not set this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 打开联系人详细资料界面
     * @param activity       当前activity
     * @param contact        联系人
     * @param fromLightService 是否由微聊提供的服务群打开
     */

    public static void startFriendInfo(Activity activity,
                                       IWxContact contact, boolean fromLightService) {
        Intent intent = new Intent(activity,
                FriendProfileActivity.class);
        intent.putExtra("name", contact.getShowName());
        intent.putExtra("userId", contact.getLid());
        intent.putExtra("iconpath", contact.getAvatarPath());
        if (activity instanceof ContactsActivity
                || activity instanceof FriendsRecommendActivity
                || activity instanceof FindFriendActivity
                || activity instanceof FriendAddActivity) {
            intent.putExtra("need_finish_activity", true);
            intent.putExtra("contact", contact);
        }
        if (activity instanceof ContactsActivity) {
            intent.putExtra("contact_name", contact.getLocalName());
        }
        // The light-service flag is forwarded only when called from the tribe member screen; for
        // any other caller the boolean argument has no effect.
        if (activity instanceof TribeMemberActivity) {
            intent.putExtra("fromLightServiceChattingGroup", fromLightService);
        }
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 根据对应account的id，打开聊天界面
     * @param context          当前activity
     * @param manager          IConversationManager
     * @param contact          联系人Id
     * @param itemId           itemId
     * @param orderId          orderId
     * @param extraParams      额外字段
     */

    public static void startConversationInfo(final Activity context,
                                             IConversationManager manager, String contact,
                                             final String itemId, final String orderId, final String extraParams) {
        // An empty contact id only logs an error; no conversation is created and nothing is
        // started.
        if (TextUtils.isEmpty(contact)) {
            WxLog.e("PresenterUtil", "contact is emply");
        } else if (AccountUtils.isCnAliChnUserId(contact) || AccountUtils.isEnAliIntUserId(contact)) {
        } else {
            // Conversation creation is asynchronous, so the chat screen opens later from
            // onSuccess. On error, nothing is started.
            manager.createP2PConversation(contact, new IWxCallback() {

                @Override
                public void onSuccess(Object... result) {
                    // Expects the manager to pass the peer's user id as the first result, as a
                    // String.
                    String userId = (String) result[0];
                    Intent intent = ChattingUtil.getP2PIntent(context, userId);
                    intent.putExtra("itemid", itemId);
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("extraParams", extraParams);
                    // Marks the intent with the WAP action twice, once as a boolean extra keyed by
                    // the action name and once through BaseActivity.setMyAction, alongside the
                    // item, order and extra parameters.
                    intent.putExtra(ParamConstant.ACTION_WAP, true);
                    BaseActivity.setMyAction(intent, ParamConstant.ACTION_WAP);
                    context.startActivityForResult(intent, 0);
                }
                @Override
                public void onError(int code, String info) {
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        }
    }

}
