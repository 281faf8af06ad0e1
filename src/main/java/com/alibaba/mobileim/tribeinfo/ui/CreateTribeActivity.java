/*
 * Lets the user name and create a group. initView wires a name editor that rejects emoji and caps
 * input at 20 chars, plus a cloud-recent-messages switch that starts on. A title-bar finish action
 * is enabled only while the name is non-empty. Tapping it runs createTribe, which requests a group
 * of the CREATE_TRIBE_TYPE type with the login user as the only member. On success any
 * PRE_SELECTED_IDS users are invited, the chat opens, a local broadcast asks other screens to
 * close, and this one finishes. showProgress and cancelProgress lock and unlock the form around
 * requests, and a creation error leaves the form open.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.mobileim.TribeBaseActivity;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.tribe.YWTribeCreationParam;
import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.sdk.android.tribe.R;
import com.alibaba.wxlib.util.NetworkUtil;
import com.taobao.qui.component.menuitem.CoMenuSwitchView;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.qui.component.titlebar.TextAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateTribeActivity extends TribeBaseActivity {
    public static final String PRE_SELECTED_IDS = "pre_selected_ids";
    /**
     * Intent extra holding an int tribe type value; without it the screen creates a
     * CHATTING_TRIBE.
     */
    public static final String CREATE_TRIBE_TYPE = "CREATE_TRIBE_TYPE";
    private static final String TAG = "CreateTribeActivity";
    private Activity mContext;
    /**
     * User IDs to invite after creation, read from the keys; the values are never read here.
     */
    private HashMap<String, Integer> mSelectIds = new HashMap<String, Integer>();
    // 建群弹出的dialog
    private ProgressDialog mProgressView;
    private YWIMKit ywimKit;
    private YWIMCore ywimCore;
    private EditComponent mTribeNameEditComponent;
    private CoMenuSwitchView mCloudRecentMsgsSwitch;
    private String headUrl;
    private CoTitleBar coTitleBar;
    private TextAction textAction;
    /**
     * Counts retry clicks in the invite-failure dialog; choosing to enter the chat resets it to
     * zero.
     */
    private int inviteMemberToTribeTimes = 0;
    /**
     * Tribe type value that createTribe compares against four known types.
     */
    private int mType = YWTribeType.CHATTING_TRIBE.type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.aliwx_create_tribe_activity);
        setTitleTheme();
        if (getIntent() != null && getIntent().hasExtra(PRE_SELECTED_IDS)) {
            mSelectIds = (HashMap) getIntent().getSerializableExtra(
                    PRE_SELECTED_IDS);
        }

        if (getIntent() != null && getIntent().hasExtra(CREATE_TRIBE_TYPE)) {
            // getIntExtra returns the CHATTING_TRIBE value if the extra is present but not an int.
            mType = getIntent().getIntExtra(CREATE_TRIBE_TYPE, YWTribeType.CHATTING_TRIBE.type);
        }

        ywimKit = getIMKit();
        ywimCore = ywimKit.getIMCore();
        initView();

    }

    @Override
    protected void setBackListener() {
        // Back hides the soft keyboard, then closes the screen without creating anything.
        coTitleBar.setBackActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                finish();
            }
        });
    }

    @Override
    protected void hideKeyBoard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initView() {
        coTitleBar = (CoTitleBar) findViewById(R.id.cotitle);
        setBackListener();
        coTitleBar.setTitle(getString(R.string.create_tribe_activity_title));
        textAction = new TextAction(R.string.create_tribe_finish);
        coTitleBar.addRightAction(textAction);
        // Starts disabled because the name field is empty; afterTextChanged below turns it on once
        // text exists.
        textAction.setEnabled(false);
        textAction.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTribe();
            }
        });

        mTribeNameEditComponent = (EditComponent) findViewById(R.id.tribe_name_edit_component);
        mTribeNameEditComponent.setHint(R.string.tribe_name_edit_hint);
        // Installs a 20-char LengthFilter and shows the remaining-count label.
        mTribeNameEditComponent.setMaxLength(20, true);
        // Must come after setMaxLength: setFilters replaces the whole filter array, so this line
        // re-adds the 20-char limit alongside the emoji filter. Calling setMaxLength afterwards
        // would drop the emoji filter.
        mTribeNameEditComponent.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(20)});
        mTribeNameEditComponent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only emptiness is checked, so a name made only of spaces still enables the
                // action.
                textAction.setEnabled(s.length() > 0);
            }
        });

        mCloudRecentMsgsSwitch = (CoMenuSwitchView) findViewById(R.id.cloud_recent_msgs);
        // Cloud recent messages default to on; createTribe reads the switch once, when it builds
        // the request.
        mCloudRecentMsgsSwitch.setChecked(true);
    }

    /**
     * 显示等待框，转圈圈
     */
    public void showProgress() {
        // Locks the action and the name field while the request runs, so the action cannot be
        // tapped again meanwhile.
        textAction.setEnabled(false);
        mTribeNameEditComponent.setEnabled(false);

        if (mProgressView == null) {
            mProgressView = new ProgressDialog(this);
            mProgressView.setMessage(getResources().getString(R.string.create_tribe_progress));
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
        // Called on every result path, so the form is unlocked before any toast, dialog or screen
        // change.
        textAction.setEnabled(true);
        mTribeNameEditComponent.setEnabled(true);

        if (mProgressView != null && mProgressView.isShowing()) {
            mProgressView.dismiss();
        }
    }

    /**
     * 创建群
     */
    private void createTribe() {
        showProgress();
        // The finish action is enabled only while the name is non-empty, so this is normally
        // non-empty text of at most 20 chars.
        String tribeName = mTribeNameEditComponent.getText();
        String userId = ywimCore.getLoginUserId();
        YWTribeCreationParam creationParam = new YWTribeCreationParam();
        // Only the ordinary tribe type gets ID verification for joining. The other three types
        // keep the parameter's default check mode, and a value matching none of the four leaves
        // the tribe type unset.
        if (mType == YWTribeType.CHATTING_TRIBE.type) {
            creationParam.setTribeType(YWTribeType.CHATTING_TRIBE);
            creationParam.setCheckmode(YWTribeCheckMode.ID_VERIFICATION.type);//默认需要审核
        } else if (mType == YWTribeType.CHATTING_ENTERPRISE.type) {
            creationParam.setTribeType(YWTribeType.CHATTING_ENTERPRISE);
        } else if (mType == YWTribeType.CHATTING_GROUP.type) {
            creationParam.setTribeType(YWTribeType.CHATTING_GROUP);
        } else if (mType == YWTribeType.CHATTING_WORK.type) {
            creationParam.setTribeType(YWTribeType.CHATTING_WORK);
        }
        creationParam.setTribeName(tribeName);
        ArrayList<String> users = new ArrayList<String>();
        users.add(userId);
        creationParam.setUsers(users);
        creationParam.setHeadImageUrl(headUrl);
        // The switch is read at request time, so later toggles have no effect on this group.
        creationParam.setCloudRecentMsgsFlag(mCloudRecentMsgsSwitch.isChecked());
        ywimCore.getTribeService().createTribe(new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                // The first callback value is taken as the created group.
                final YWTribe tribe = (YWTribe) result[0];
                WxLog.d(TAG, "onSuccess: createTribe" + tribe.getTribeId());
                if (null != mSelectIds && !mSelectIds.isEmpty()) {
                    List<String> list = new ArrayList<String>();
                    for (String userId : mSelectIds.keySet()) {
                        list.add(userId);
                    }
                    inviteMemberToTribe(tribe, list);
                } else {
                    // With no invitees, the closing steps run on the main looper after 200 ms:
                    // unlock the form, open the chat, broadcast the close action, then finish.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgress();
                            // 创建成功
                            startTribeChatActivity(tribe);

                            /**
                             * 发送广播通知关闭相关页面
                             */
                            Intent intent = new Intent("broadcastActionFinishActivity");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            finish();
                        }
                    }, 200L);
                }
            }

            @Override
            public void onError(final int errorCode, String info) {
                WxLog.d(TAG, "create Tribe onError: code " + errorCode + " info = " + info);
                // Posted to the main looper so the form unlock and toast run on the UI thread. The
                // screen stays open, so the user can edit the name and tap again.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 创建失败
                        cancelProgress();
                        TribeErrorToast.show(mContext, "创建群", errorCode);
                    }
                });
            }

            @Override
            public void onProgress(int arg0) {

            }
        }, creationParam);
    }

    /**
     * 跳转到群聊天窗口
     */
    private void startTribeChatActivity(YWTribe tribe) {
        long tribId = tribe.getTribeId();
        YWConversation yuan = ywimCore.getConversationManager()
                .getTribeConversation(tribId);
        YWConversation conv;
        if (yuan == null) {
            conv = ywimCore
                    .getConversationManager()
                    .getConversationCreater()
                    .createTribeConversation(
                            tribe.getTribeId());
        } else {
            conv = yuan;
        }
        Intent chattingIntent = getTribeIntent(mContext,
                conv.getConversationId());
        startActivity(chattingIntent);
    }

    public Intent getTribeIntent(Context caller, String conversationId) {
        long tribeId = Long
                .valueOf(conversationId.replace("tribe", ""));
        Intent intent = ywimKit.getTribeChattingActivityIntent(tribeId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Set as an instance field during construction, so it already exists when onCreate calls
     * initView, even though it is declared further down.
     */
    InputFilter emojiFilter = new InputFilter() {
        // Matches a surrogate pair whose high half is D83C or D83D, or a single char from 2600 to
        // 27FF.
        Pattern emoji = Pattern
                .compile(
                        "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // The whole source is searched, and one match rejects the entire insertion: pasting
            // "ab" plus one matching char inserts nothing. Returning null accepts the text
            // unchanged.
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }

    };

    /**
     * 邀请群成员
     */
    private void inviteMemberToTribe(final YWTribe tribe, final List<String> idsString) {
        // Without network no invite is sent; a toast is shown and the group chat opens.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            // Posted to the main looper to unlock the form and show UI. Unlike the success path,
            // no close broadcast is sent and this screen is not finished.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cancelProgress();
                    IMNotificationUtils.getInstance().showToast(R.string.aliwx_net_null, mContext);
                    startTribeChatActivity(tribe);
                }
            });
            return;
        }
        ywimCore.getTribeService().inviteMembers(new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
                // 邀请成功，回到主线程跳转聊天窗口
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        cancelProgress();
                        // 创建并邀请成功
                        IMNotificationUtils.getInstance().showToast(R.string.create_tribe_and_invite_success, mContext);
                        // Same closing order as the no-invitee path: chat first, then the close
                        // broadcast, then finish.
                        startTribeChatActivity(tribe);

                        /**
                         * 发送广播通知关闭相关页面
                         */
                        Intent intent = new Intent("broadcastActionFinishActivity");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int arg0) {

            }

            @Override
            public void onError(final int arg0, final String info) {
                // Dialog work is posted to the main looper, and the progress dialog is hidden
                // before the failure dialog appears.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                cancelProgress();
                WxAlertDialog.Builder builder = new WxAlertDialog.Builder(mContext);
                builder.setTitle("邀请群成员失败").
                        setPositiveButton("进入群聊", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Entering the chat resets the retry counter; this path does not
                                // finish this screen.
                                inviteMemberToTribeTimes = 0;
                                startTribeChatActivity(tribe);
                            }
                        });
                // Retry is offered while the counter is 3 or less; each retry click adds one, so
                // once it passes 3 only the enter button remains.
                if (inviteMemberToTribeTimes <= 3) {
                    builder.setNegativeButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The retry goes through the same network check, and no progress
                            // dialog is shown while it runs.
                            inviteMemberToTribe(tribe, idsString);
                            inviteMemberToTribeTimes++;
                        }
                    });
                }
                // The message is the service's info text followed by the numeric error code.
                builder.setMessage(info + " :　" + arg0);
                builder.create().show();
                    }
                });
            }
        }, tribe.getTribeId(), idsString);
    }
}
