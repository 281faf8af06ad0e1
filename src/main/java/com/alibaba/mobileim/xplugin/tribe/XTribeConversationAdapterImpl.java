/*
 * Fills in the tribe-specific parts of a conversation list row and returns display strings to a
 * shared conversation adapter. init must run first, because it stores the kit, adapter, context
 * and fragment and builds the system-message formatter that later calls use. For each tribe row
 * the caller can ask for the latest author's display name, the system-message text, the @-notice
 * and the title. Asynchronous name lookups post to the main thread and ask the shared adapter to
 * redraw, so the row is rebuilt from freshly cached values. The most recently resolved tribe
 * nickname is kept in one field that every row shares.
 */
package com.alibaba.mobileim.xplugin.tribe;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.settings.YWTribeSettingsModel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.tribe.conversation.TribeConversation;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMBaseProfileUtil;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.alibaba.mobileim.widget.VerticalImageSpan;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportConversationAdapter;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeConversationAdapter;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeSystemMsgInfo;
import com.alibaba.sdk.android.tribe.R;
import com.taobao.qui.component.listitem.CoDoubleLineItemView;

public class XTribeConversationAdapterImpl implements IXTribeConversationAdapter {
    private Context context;
    private YWIMKit mIMKit;
    private IXSupportConversationAdapter mConversationAdapter;
    private Fragment mFragment;
    /**
     * Formats tribe system messages. It is null when no plugin factory is registered, and
     * handleTribeSystemMessageAndGetContent then falls back to the raw message content.
     */
    private IXTribeSystemMsgInfo tribeSystemMsgInfo;
    private IYWContactService contactService;
    private static final String TAG = "XTribeConvAdapter";
    /**
     * Tribe nickname of the last author looked up. It is shared by every row: each call overwrites
     * it, and so can the main-thread callback.
     */
    private String tribeNick;
    /**
     * Controls whether @-notices are shown. It is true until init reads the global SDK config.
     */
    private boolean isAtEnalbe = true;

    @Override
    public void init(YWIMKit imKit,
                     IXSupportConversationAdapter conversationAdapter,
                     Context context,
                     Fragment fragment
    ) {
        this.mIMKit = imKit;
        this.mConversationAdapter = conversationAdapter;
        this.context = context;
        this.mFragment = fragment;
        // The factory is fetched twice. A null factory leaves the formatter null instead of
        // failing.
        if (TribePluginKitFactoryMgr.getInstance().getPluginFactory() != null) {
            tribeSystemMsgInfo =
                    TribePluginKitFactoryMgr.getInstance().getPluginFactory()
                            .createTribeSystemMsgInfo(imKit.getUserContext());
        } else {
            tribeSystemMsgInfo = null;
        }
        isAtEnalbe = YWAPI.getYWSDKGlobalConfig().enableTheTribeAtRelatedCharacteristic();
    }


    @Override
    public String handleTribeConversationAndGetLatestAuthor(YWConversation conversation,
                                                            CoDoubleLineItemView view,
                                                            int unreadCount,
                                                            String shortUserId,
                                                            YWMessage message,
                                                            String messageAuthorId) {
        // tribeId stays 0 if parsing fails. The conversation id is read as a five-character prefix
        // followed by decimal digits, so a nine-character id ending in "1234" yields 1234.
        long tribeId = 0;
        String convsationId = "";
        try {
            convsationId = conversation.getConversationId();
            // 会话id去掉前5位前缀即为群id
            tribeId =
                    Long.parseLong(convsationId.substring(5));
        } catch (Exception e) {
            // A null id, an id shorter than five characters or non-numeric digits all end here.
            // The error is logged and the settings lookup below then uses key 0.
            Log.e(TAG, convsationId, e);
        }
        YWIMPersonalSettings personalSettings =
                YWIMPersonalSettings.getInstance(mIMKit.getUserContext().getLongUserId());
        // The per-user settings cache is keyed by the numeric tribe id. A miss returns null and
        // leaves the default flag in place.
        YWTribeSettingsModel yWTribeSettingsModel =
                (YWTribeSettingsModel) personalSettings.getTribeSettingCache().get(tribeId);
        WxLog.d(TAG, "yWTribeSettingsModel = " + yWTribeSettingsModel);
        // Defaults to 2 when no settings are cached, which selects the final branch below. That
        // branch clears the icon and leaves both bubbles as the caller set them.
        int msgRecType = 2;
        if (yWTribeSettingsModel != null) {
            msgRecType = yWTribeSettingsModel.getFlag();
            WxLog.d(TAG, "msgRecType = " + msgRecType);
        }
        // 1.设置图标和气泡小红点是否展示.
        if (msgRecType == 1) {
            view.setDescribeIcon(context.getResources().getDrawable(R.drawable.aliwx_tribe_slice1));
            // 2.有未读数时显示免打扰样式的小红点
            if (unreadCount > 0) {
                view.getNotRemindBubble().setVisibility(View.VISIBLE);
            } else {
                view.getNotRemindBubble().setVisibility(View.GONE);
            }
            //3.不显示红色气泡
            view.getUnreadBubble().setVisibility(View.GONE);
        } else if (msgRecType == 0) {
            view.setDescribeIcon(context.getResources().getDrawable(R.drawable.aliwx_tribe_slice2));
            // 2.有未读数时显示免打扰样式的小红点
            if (unreadCount > 0) {
                view.getNotRemindBubble().setVisibility(View.VISIBLE);
            } else {
                view.getNotRemindBubble().setVisibility(View.GONE);
            }
            //3.不显示红色气泡
            view.getUnreadBubble().setVisibility(View.GONE);
        } else {
            // Any other flag removes the icon. Bubble visibility is not touched here, so the
            // caller's normal unread styling stays.
            view.setDescribeIcon(null);
        }
        String messageAuthorLId = "";
        String messageAuthorUserId;
        String messageAuthorAppKey;
        // A loaded latest message supplies the author fields directly. Otherwise the
        // conversation's summary fields are used, and the long id is built as the app key's prefix
        // plus the user id.
        YWMessage lastMessage = conversation.getLastestMessage();
        if (lastMessage != null) {
            messageAuthorUserId = lastMessage.getAuthorUserId();
            messageAuthorAppKey = lastMessage.getAuthorAppkey();
            messageAuthorLId = lastMessage.getAuthorId();
        } else {
            messageAuthorUserId = conversation.getLatestMessageAuthorId();
            messageAuthorAppKey = conversation.getLatestMessageAuthorAppKey();
            if (!TextUtils.isEmpty(messageAuthorUserId)) {
                messageAuthorLId =
                        AccountInfoTools.getPrefix(messageAuthorAppKey) + messageAuthorUserId;
            }
        }
        // Falls back in order: the fixed reply label for the current user, then the profile show
        // name, then the contact service's contact, then the raw user id.
        String authorShowName = messageAuthorUserId;
        // Short ids are compared so that the current user's messages get a fixed label, whatever
        // app-key prefix the long id carries.
        if (AccountUtils.getShortUserID(messageAuthorLId) != null
            && AccountUtils.getShortUserID(messageAuthorLId).equals(shortUserId)) {
            authorShowName = "我回复";
        } else {
            IYWContact contactProfileInfo = IMUtility.getContactProfileInfo(mIMKit.getUserContext(),
                    messageAuthorUserId, messageAuthorAppKey);
            if (contactProfileInfo != null && !TextUtils.isEmpty(contactProfileInfo.getShowName())) {
                authorShowName = contactProfileInfo.getShowName();
            } else {
                WxLog.w("XTribeConvAdapter", "contact null");
                // Second fallback, used when the profile has no non-empty show name. A null
                // contact keeps the raw user id.
                IYWContactService contactService = mIMKit.getContactService();
                IYWContact contact = contactService.getWXIMContact(messageAuthorUserId);
                if (contact != null) {
                    authorShowName = contact.getShowName();
                }
            }
        }
        // Tribe nicknames are fetched only for other authors with a non-empty short id. The
        // current user keeps the fixed label.
        if (!TextUtils.isEmpty(AccountUtils.getShortUserID(messageAuthorLId))
            && !AccountUtils.getShortUserID(messageAuthorLId).equals(shortUserId)) {
            IXTribeManager tribeManager = mIMKit.getIMCore().getWXTribeManager();
            if (tribeManager != null) {
                final String authorLId = messageAuthorLId;
                // The value returned right away is used for this draw. The callback may fire later
                // with the author's id in result[0]; only a match with this row's author replaces
                // tribeNick, but every result triggers a redraw.
                tribeNick = tribeManager.getTribeShowName(tribeId, messageAuthorLId, new IWxCallback() {

                    @Override
                    public void onSuccess(final Object... result) {
                        if (result != null && result.length > 0) {
                            // View updates and adapter refreshes must run on the main thread, so
                            // the callback's work is posted there.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // 只有最后一条发言者的群昵称才更新
                                    if (TextUtils.equals((String) result[0],
                                            authorLId)) {
                                        tribeNick =
                                                getMessageAuthorShowName(message);
                                    }
                                    notifyDataSetChanged();
                                }
                            });
                        }

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onError(int code, String info) {

                    }
                });
                // The nickname is accepted only if it is non-empty, differs from the author's
                // short id and is shorter than 32 characters. For example, a 40-character nickname
                // is ignored and the contact name is kept.
                if (!TextUtils.isEmpty(tribeNick)
                    && !tribeNick.equals(AccountUtils.getShortUserID(messageAuthorLId))
                    && tribeNick.length() < 32) {
                    authorShowName = tribeNick;
                }
            } else {
                WxLog.w(TAG, "getView: tribeManager == null");
            }
        }
        // 仅对该appid显示工作群图标
        if (mIMKit.getUserContext().getAppid() == 164738) {
            // The row title gets an inline icon only when the tribe is known locally and its type
            // is the work type.
            IXTribeManager tribeManager = mIMKit.getIMCore().getWXTribeManager();
            if (tribeManager != null) {
                YWTribe tribe = tribeManager.getTribe(tribeId);
                if (tribe != null && tribe.getTribeType() == YWTribeType.CHATTING_WORK) {
                    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.aliwx_tribe_work_icon);
                    // 15dp is converted to pixels so the square icon matches the text size across
                    // screen densities.
                    int w = DensityUtil.dip2px(context, 15);
                    drawable.setBounds(0, 0, w, w);
                    VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
                    String suffix = "zu";
                    // The current title, a space and the two-character placeholder are joined. The
                    // image span covers exactly the placeholder, so a title "Team" becomes seven
                    // characters with the icon over positions 5 to 7. The title must be reset
                    // before each call, or the icon is appended again.
                    String dump = view.getTitleTextView().getText().toString() + " ";
                    SpannableString spannableString = new SpannableString(dump + suffix);
                    spannableString.setSpan(imageSpan, dump.length(), dump.length() + suffix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    view.getTitleTextView().setText(spannableString);
                }
            }
        }
        return authorShowName;
    }

    /**
     * Starts from the author's user id. It swaps in the profile name only when the contact is a
     * Contact whose profile name differs. The contact service is fetched once and cached in the
     * field.
     */
    private String getMessageAuthorShowName(YWMessage message) {
        String lid = message.getAuthorUserId();
        String appKey = message.getAuthorAppkey();
        String name = lid;
        if (contactService == null) {
            contactService = mIMKit.getContactService();
        }
        if (contactService != null) {
            IYWContact contact = IMBaseProfileUtil.getContactProfileInfoEx(contactService,
                    new YWProfileCallbackParam(lid, appKey, YWProfileCallbackParam.ProfileType.TribeChat));
            if (contact instanceof Contact && !TextUtils.equals(((Contact) contact).getUserProfileName(), name)) {
                name = ((Contact) contact).getUserProfileName();

            }
        }
        return name;
    }

    @Override
    public void notifyDataSetChanged() {
        // Both refresh entry points route to the same async-load redraw on the shared adapter.
        mConversationAdapter.notifyDataSetChangedWithAsyncLoad();
    }

    @Override
    public void notifyDataSetChangedWithAsyncLoad() {
        mConversationAdapter.notifyDataSetChangedWithAsyncLoad();
    }

    @Override
    public String handleTribeSystemMessageAndGetContent(YWConversation conversation, YWMessage message) {
        // The conversation body must be a tribe body; the cast throws for any other kind.
        long tribeId = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe()
                .getTribeId();
        // Formatting is delegated to the formatter. Its name lookups may finish later, so the
        // callback redraws on the main thread to pick up the cached names.
        if (tribeSystemMsgInfo != null) {
            return tribeSystemMsgInfo.getMessageInfo(tribeId,
                    message, new IWxCallback() {

                        @Override
                        public void onSuccess(Object... arg0) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChangedWithAsyncLoad();
                                }
                            });
                        }

                        @Override
                        public void onProgress(int arg0) {

                        }

                        @Override
                        public void onError(int arg0, String arg1) {

                        }

                    });
        } else {
            return message.getContent();
        }
    }

    @Override
    public void handleAtMsgNotify(CoDoubleLineItemView view, YWConversation conversation) {
        // Every path without a notice to show clears the text, so a recycled row view never keeps
        // another conversation's @-notice.
        if (isAtEnalbe) {
            if (conversation instanceof TribeConversation) {
                TribeConversation tribeConversation = (TribeConversation) conversation;
                YWMessage message = conversation.getLatestUnreadAtMsg();
                if (tribeConversation.hasUnreadAtMsg() && message != null) {
                    // 1: @我, 2: @全体
                    if (message.getAtFlag() == 1) {
                        view.setContentNotifyText(context.getResources().getString(R.string.aliwx_at_msg_notify));
                        view.setContentNotifyTextColor(context.getResources().getColor(R.color.aliwx_text_color_at_notify));
                    } else if (message.getAtFlag() == 2) {
                        view.setContentNotifyText(context.getResources().getString(R.string.aliwx_at_all_notify));
                        view.setContentNotifyTextColor(context.getResources().getColor(R.color.aliwx_text_color_at_all_notify));
                    }
                } else {
                    view.setContentNotifyText(null);
                }
            } else {
                view.setContentNotifyText(null);
            }
        } else {
            view.setContentNotifyText(null);
        }

    }

    @Override
    public String getTribeCvsName(YWConversation conversation, String temp) {
        // Returns temp unless it is null, in which case the tribe's own name is used. For example,
        // "Alias" is returned as is. The tribe name is read either way, so the body must be a
        // tribe body.
        String name = null;
        YWTribeConversationBody body = (YWTribeConversationBody) conversation.getConversationBody();
        name = body.getTribe().getTribeName();
        if (temp == null) {
            temp = name;
        }
        return temp;
    }


    @Override
    public void initTribeHeadOnClick(YWConversation conversation) {//群事件触发

        IYWContactHeadClickListener contactHeadClickListener =
                mIMKit.getContactHeadClickListener();
        // The click is forwarded only when a listener is registered. The fragment stored by init
        // is passed along with the tribe id.
        if (contactHeadClickListener != null) {
            YWTribeConversationBody yWTribeConversationBody =
                    (YWTribeConversationBody) conversation.getConversationBody();
            YWTribe tribe = yWTribeConversationBody.getTribe();
            contactHeadClickListener.onTribeHeadClick(mFragment, conversation, tribe.getTribeId());
        }
    }

}
