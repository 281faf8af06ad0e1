/*
 * Creates a discussion group as soon as the screen opens, with no user input. onCreate builds a
 * name from the login user and the preselected IDs in the intent. createRoom then asks the tribe
 * service for a no-verification group whose only member is the login user. On success the
 * preselected users are invited. Every success path, with or without invitees, ends in
 * gotoChattingActivity, which after a short delay hides the progress dialog, broadcasts a close
 * request, opens the group chat and finishes. A failed creation shows an error toast and closes
 * the screen.
 */
package com.alibaba.mobileim.tribeinfo.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.mobileim.TribeBaseActivity;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.tribe.YWTribeCreationParam;
import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.sdk.android.tribe.R;
import com.alibaba.wxlib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CreateRoomActivity extends TribeBaseActivity {
    /**
     * Upper bound, in chars, on the generated group name; onCreate cuts longer names to this many
     * chars.
     */
    public static final int MAX_TRIBE_NAME_COUNT = 20;
    public static final String PRE_SELECTED_IDS = "pre_selected_ids";
    private static final String TAG = "CreateRoomActivity";
    private Activity mContext;
    /**
     * Keys are the user IDs to invite after creation; the Integer values are never read in this
     * class. The whole map is replaced by the intent's map when PRE_SELECTED_IDS is present.
     */
    private HashMap<String, Integer> mSelectIds = new HashMap<String, Integer>();
    // 建群弹出的dialog
    private ProgressDialog mProgressView;
    private YWIMKit ywimKit;
    private YWIMCore ywimCore;
    /**
     * Counts retry clicks in the invite-failure dialog; the retry button is offered only while it
     * is 3 or less.
     */
    private int inviteMemberToTribeTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.aliwx_create_room_activity);
        setTitleTheme();
        if (getIntent() != null && getIntent().hasExtra(PRE_SELECTED_IDS)) {
            // Raw cast of the Serializable extra; the caller must have put a HashMap under this
            // key, or the cast throws ClassCastException.
            mSelectIds = (HashMap) getIntent().getSerializableExtra(
                    PRE_SELECTED_IDS);
        }
        ywimKit = getIMKit();
        ywimCore = ywimKit.getIMCore();
        StringBuilder sbuilder = new StringBuilder();
        String userId = ywimCore.getLoginUserId();
        sbuilder.append(userId);
        // Each short ID is inserted right after the login ID rather than appended, so later IDs
        // come first: with login "alice" and iteration order b then c, the builder goes "alice",
        // then "alice、b", then "alice、c、b". HashMap does not define that iteration order.
        Iterator<String> iterator = mSelectIds.keySet().iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            String name = "、" + AccountUtils.getShortUserID(id);
            sbuilder.insert(userId.length(), name);
        }

        // Plain char cut: a 25-char name keeps its first 20 chars, so the last ID may be split
        // partway.
        String roomName = (sbuilder.length() > MAX_TRIBE_NAME_COUNT) ? sbuilder
                .substring(0, MAX_TRIBE_NAME_COUNT) : sbuilder.toString();

        createRoom(roomName);
    }

    /**
     * 显示等待框，转圈圈
     */
    public void showProgress() {
        // The dialog is built on the first call and reused afterwards. Back dismisses it but an
        // outside touch does not; no cancel listener is set, so dismissing it leaves the request
        // running.
        if (mProgressView == null) {
            mProgressView = new ProgressDialog(this);
            mProgressView.setMessage(getResources().getString(R.string.create_room_progress));
            mProgressView.setIndeterminate(true);
            mProgressView.setCancelable(true);
            mProgressView.setCanceledOnTouchOutside(false);
        }
        mProgressView.show();
    }

    /**
     * 隐藏等待框
     */
    public void cancelProgress() {
        // Does nothing when the dialog was never created or is already hidden, so any result path
        // can call it.
        if (mProgressView != null && mProgressView.isShowing()) {
            mProgressView.dismiss();
        }
    }

    /**
     * 创建讨论组
     */
    private void createRoom(String tribename) {
        // Only the login user is passed as a member; the preselected users are added afterwards by
        // inviteMemberToTribe, once the new group's ID is known.
        showProgress();
        String userId = ywimCore.getLoginUserId();
        YWTribeCreationParam creationParam = new YWTribeCreationParam();
        creationParam.setTribeType(YWTribeType.CHATTING_GROUP);

        creationParam.setTribeName(tribename);
        ArrayList<String> users = new ArrayList<String>();
        users.add(userId);
        creationParam.setUsers(users);
        // Discussion groups are created with no join verification.
        creationParam.setCheckmode(YWTribeCheckMode.NO_VERIFICATION.type);
        ywimCore.getTribeService().createTribe(new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                // The first callback value is taken as the created group; its ID drives both the
                // invite and the chat screen.
                IXTribeItem tribe = (IXTribeItem) result[0];
                WxLog.d(TAG, "onSuccess: createTribe" + tribe.getTribeId());
                // mSelectIds can be null if the intent carried null under the key, hence the check
                // before reading its keys.
                if (null != mSelectIds && !mSelectIds.isEmpty()) {
                    List<String> list = new ArrayList<String>();
                    for (String userId : mSelectIds.keySet()) {
                        list.add(userId);
                    }
                    inviteMemberToTribe(tribe, list);
                } else {

                    gotoChattingActivity(tribe);

                }
            }

            @Override
            public void onError(final int code, String info) {
                WxLog.d(TAG, "create Tribe onError: code " + code + " info = "
                        + info);
                // Error handling is posted to the main looper so the toast and finish run on the
                // UI thread. The screen then closes, since it has no form to retry from.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgress();
                        TribeErrorToast.show(mContext, "创建讨论组", code);
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int arg0) {

            }
        }, creationParam);
    }

    private void gotoChattingActivity(final IXTribeItem tribe) {

        Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main looper after 200 ms, in this order: hide progress, broadcast the close
        // action, start the chat, then finish this screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelProgress();
                /**
                 * 发送广播通知关闭相关页面
                 */
                Intent intent = new Intent("broadcastActionFinishActivity");
                // Reaches only receivers registered with LocalBroadcastManager in this process for
                // the action string above.
                LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(intent);

                startTribeChatActivity(tribe);
                finish();
            }
        }, 200L);

    }

    /**
     * 跳转到群聊天窗口
     */
    private void startTribeChatActivity(YWTribe tribe) {
        long tribId = tribe.getTribeId();
        YWConversation yuan = ywimCore.getConversationManager()
                .getTribeConversation(tribId);
        YWConversation conversation;
        // Reuses the group's existing conversation if there is one; otherwise the conversation
        // creator makes one.
        if (yuan == null) {
            conversation = ywimCore
                    .getConversationManager()
                    .getConversationCreater()
                    .createTribeConversation(
                            tribe.getTribeId());
        } else {
            conversation = yuan;
        }
        Intent chattingIntent = getTribeIntent(mContext,
                conversation.getConversationId());
        startActivity(chattingIntent);
    }

    public Intent getTribeIntent(Context caller, String conversationId) {
        // Removes every "tribe" substring and parses the rest as the group ID, so "tribe12345"
        // gives 12345; any other non-digit text left over makes Long.valueOf throw
        // NumberFormatException.
        long tribeId = Long
                .valueOf(conversationId.replace("tribe", ""));
        Intent intent = ywimKit.getTribeChattingActivityIntent(tribeId);
        // With CLEAR_TOP, if the chat activity is already in the task, the activities above it are
        // finished and it comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * 添加讨论组成员
     */
    private void inviteMemberToTribe(final IXTribeItem tribe,
                                     final List<String> list) {
        // Without network no invite is sent; a toast is shown and the group chat opens.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            IMNotificationUtils.getInstance().showToast(R.string.aliwx_net_null, this);
            // The progress dialog stays up until the delayed task in gotoChattingActivity hides
            // it.
            gotoChattingActivity(tribe);
            return;
        }
        ywimCore.getTribeService().inviteMembers(new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
                // 邀请成功
                gotoChattingActivity(tribe);
            }

            @Override
            public void onProgress(int arg0) {

            }

            @Override
            public void onError(int arg0, String info) {
                WxAlertDialog.Builder builder = new WxAlertDialog.Builder(mContext);
                builder.
                        setTitle("添加讨论组成员失败").
                        setPositiveButton("进入讨论组",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        gotoChattingActivity(tribe);
                                    }
                                });
                // Retry stays available while the counter is 3 or less; the positive button always
                // lets the user enter the group without the members who failed to join.
                if (inviteMemberToTribeTimes <= 3) {
                    builder.setNegativeButton("重新添加成员",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    inviteMemberToTribe(tribe, list);
                                    // Counted after the new request is sent; once the count passes
                                    // 3, later failure dialogs offer no retry.
                                    inviteMemberToTribeTimes++;
                                }
                            });
                }
                // The message shows the service's info text followed by the numeric error code.
                builder.setMessage(info + " :　" + arg0);
                builder.create().show();
            }

        }, tribe.getTribeId(), list, YWTribeType.CHATTING_GROUP);
    }
}
