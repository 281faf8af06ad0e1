/*
 * Lets the user edit either a tribe's name or their own nickname inside that tribe, in a single
 * text field, and save it to the tribe service. onCreate reads the tribe id, the operation and the
 * current nickname from the launching intent. The tribe is looked up, and a change listener is
 * registered that closes the screen when the user loses rights. Then the field, counter and title
 * are set up for the chosen operation. Saving calls the matching service method and, on success,
 * returns the new text to the caller as an activity result and finishes.
 */
package com.alibaba.mobileim.tribeinfo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.TribeBaseActivity;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribeinfo.TribeErrorToast;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.YWTitleViewTool;
import com.alibaba.sdk.android.tribe.R;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.qui.component.titlebar.TextAction;

public class EditTribeInfoActivity extends TribeBaseActivity {
    private EditText mTribeInfo;
    private TextView mCount;
    /**
     * Read from the "tribe_id" extra, defaulting to 0, and used both to fetch the tribe and to
     * filter listener events to this tribe only.
     */
    private long mTribeId;
    /**
     * Operation string from the "tribe_op" extra; "edit_tribe_name" and "edit_my_nick" are the
     * values the code compares against.
     */
    private String mTribeOp;
    private String mMyNick;//群昵称
    /**
     * The value shown when the screen opened; the save action stays disabled while the field still
     * equals it.
     */
    private String mEditInfo;
    /**
     * Field length limit, replaced in updateView by 20 for names or 15 for nicknames before the
     * input filter is built.
     */
    private int mMaxCount = 20;
    private InputMethodManager imm;
    private IYWTribeService mTribeService;
    private UserContext mUserContext;
    private YWTribe mTribe;
    private IYWTribeChangeListener mTribeChangeListener;
    private String mTribeName;//群名称
    private TextAction textAction;
    private CoTitleBar coTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tribe_nick);
        setTitleTheme();
        init();
    }

    /**
     * The tribe must be in the service's local cache; if getTribe returns null the activity
     * finishes without building views or registering the listener.
     */
    private void init() {
        Intent intent = getIntent();
        mTribeId = intent.getLongExtra("tribe_id", 0);
        mTribeOp = intent.getStringExtra("tribe_op");
        mMyNick = intent.getStringExtra("tribe_my_nick");
        mUserContext = intent.getParcelableExtra("user_context");
        mTribeService = getIMKit().getTribeService();
        mTribe = mTribeService.getTribe(mTribeId);
        if(mTribe == null){
            finish();
        }else{
            initTribeChangeListener();
            initView();
        }
    }

    /**
     * initTitle must run first so textAction exists before afterTextChanged can touch it. The
     * watcher is attached before updateView so the initial setText also updates the counter and
     * save state.
     */
    private void initView() {
        initTitle();
        mTribeInfo = (EditText) findViewById(R.id.tribe_name);
        mCount = (TextView) findViewById(R.id.count);
        mTribeInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled only for non-empty text that differs from the starting value, so
                // reopening and resubmitting the unchanged name is not possible.
                if (s.length() != 0 && !s.toString().equals(mEditInfo)) {
                    // Only the save text colour differs for this app id; enabling works the same
                    // for every app.
                    if(mUserContext.getAppid() == 164738){
                        textAction.setTextColor(R.color.aliwx_white);
                    }else{
                        textAction.setTextColor(R.color.aliwx_common_text_color);
                    }

                    textAction.setEnabled(true);
                } else {
                    textAction.setEnabled(false);
                }
                // Remaining characters, clamped at zero: with max 20 and 7 typed this shows 13.
                // The clamp matters for preset text longer than the limit, since the filter is
                // applied after setText.
                int count = mMaxCount - s.length();
                if (count < 0) {
                    count = 0;
                }
                mCount.setText(String.valueOf(count));

            }
        });
        updateView();
    }

    private void initTitle() {
        YWTitleViewTool.initSystemBarForActivity(null, this, mUserContext);
        coTitleBar = (CoTitleBar)findViewById(R.id.cotitle);
        textAction = new TextAction(R.string.aliwx_save);
        coTitleBar.addRightAction(textAction);
        textAction.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network a toast is shown and nothing is sent; otherwise the progress
                // dialog is shown, and every callback path dismisses it again.
                if(YWChannel.getInstance().getNetWorkState().isNetWorkNull()){
                    IMNotificationUtils.getInstance().showToast(R.string.aliwx_net_null, EditTribeInfoActivity.this);
                    return;
                }else{
                    baseShowProgressDialog();
                }
                // Only the exact "edit_my_nick" operation takes the nickname path; any other value
                // is saved as a tribe name.
                if(mTribeOp.equals("edit_my_nick")){
                    // The field text replaces mMyNick before the call, so the success callback
                    // returns exactly what was submitted.
                    mMyNick = mTribeInfo.getText().toString();
                    mTribeService.modifyTribeUserNick(mTribeId, mUserContext.getAppkey(), mUserContext.getShortUserId(), mMyNick, new IWxCallback() {
                        @Override
                        public void onSuccess(Object... result) {
                            baseDismissProgressDialog();
                            Intent intent = new Intent();
                            // The caller reads the new nickname from the "edit_my_nick" extra of
                            // the RESULT_OK intent.
                            intent.putExtra("edit_my_nick", mMyNick);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onProgress(int progress) {

                        }

                        @Override
                        public void onError(int code, String info) {
                            baseDismissProgressDialog();
                            TribeErrorToast.show(EditTribeInfoActivity.this, getResources().getString(R.string.modify_my_tribe_nick), code);
                        }
                    });
                }else {
                    // Stored in a field so the asynchronous success callback can put the submitted
                    // name into the result intent.
                    mTribeName = mTribeInfo.getText().toString();
                    mTribeService.modifyTribeInfo(new IWxCallback() {
                        @Override
                        public void onSuccess(Object... result) {
                            baseDismissProgressDialog();
                            Intent intent = new Intent();
                            intent.putExtra("edit_tribe_name", mTribeName);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onError(int code, String info) {
                            baseDismissProgressDialog();
                            // The error toast label depends on tribe type; a type outside these
                            // four produces no toast, though the dialog is still dismissed.
                            if(mTribe.getTribeType() == YWTribeType.CHATTING_GROUP){
                                TribeErrorToast.show(EditTribeInfoActivity.this, getResources().getString(R.string.modify_group_name), code);
                            }else if(mTribe.getTribeType() == YWTribeType.CHATTING_TRIBE){
                                TribeErrorToast.show(EditTribeInfoActivity.this, getResources().getString(R.string.modify_tribe_name), code);
                            }else if(mTribe.getTribeType() == YWTribeType.CHATTING_ENTERPRISE){
                                TribeErrorToast.show(EditTribeInfoActivity.this, getResources().getString(R.string.modify_enterprise_tribe_name), code);
                            }else if(mTribe.getTribeType() == YWTribeType.CHATTING_WORK) {
                                TribeErrorToast.show(EditTribeInfoActivity.this, "修改工作群名称", code);
                            }
                        }
                    }, mTribeId, mTribeName, "");
                }
            }
        });
    }

    /**
     * Events are filtered by mTribeId, so changes to other tribes reach this listener but are
     * ignored.
     */
    private void initTribeChangeListener() {
        mTribeChangeListener = new IYWTribeChangeListener() {

            @Override
            public void onInvite(YWTribe tribe, YWTribeMember ywtribeMember) {
            }

            @Override
            public void onTribeRoleChanged(YWTribe tribe,
                                           YWTribeMember ywtribeMember) {
                // The current user is matched by building a long id from the member's app-key
                // prefix plus its user id and comparing it with the context's long id.
                if (tribe.getTribeId() == mTribeId
                        && mUserContext.getLongUserId().equals(AccountInfoTools.getPrefix(ywtribeMember.getAppKey()) + ywtribeMember.getUserId())) {
                    // role 4: demoted to an ordinary member
                    if (ywtribeMember.getTribeRole() == 4) {
                        IMNotificationUtils.getInstance().showToast(R.string.tribe_manager_been_canceled,
                                EditTribeInfoActivity.this);
                        finish();
                    }
                }
            }

            @Override
            public void onUserRemoved(YWTribe tribe,
                                      YWTribeMember ywtribeMember) {
                // A kick dialog is shown for any removal reported for this tribe, with the tribe
                // name formatted into the message.
                if (tribe.getTribeId() == mTribeId) {
                    String toast = String.format(getResources().getString(R.string.tribe_been_kickoff), tribe.getTribeName());
                    TribeErrorToast.showKickDialog(EditTribeInfoActivity.this, toast);
                }
            }

            @Override
            public void onUserQuit(YWTribe tribe, YWTribeMember ywtribeMember) {
            }

            @Override
            public void onUserJoin(YWTribe tribe, YWTribeMember ywtribeMember) {
            }

            @Override
            public void onTribeInfoUpdated(YWTribe ywtribe) {
            }

            @Override
            public void onTribeDestroyed(YWTribe tribe) {
                // Disbanding this tribe shows the same kick dialog, with a disband message instead
                // of the removal one.
                if (tribe.getTribeId() == mTribeId) {
                    String toast = String.format(getResources().getString(R.string.tribe_been_disbanded), tribe.getTribeName());
                    TribeErrorToast.showKickDialog(EditTribeInfoActivity.this, toast);
                }
            }

            @Override
            public void onTribeManagerChanged(YWTribe tribe, YWTribeMember ywtribeMember) {

            }
        };
        // Registration here is paired with removeTribeListener in onDestroy.
        mTribeService.addTribeListener(mTribeChangeListener);
    }

    /**
     * Sets limit, starting value, field text, title and counter for the operation. mEditInfo is
     * assigned before setText, so the watcher sees text equal to it and leaves save disabled.
     */
    private void updateView() {
        // Only "edit_tribe_name" selects the name layout; every other operation value is treated
        // as a nickname edit.
        if (mTribeOp.equals("edit_tribe_name")) {
            mMaxCount = 20;
            mEditInfo = mTribe.getTribeName();
            mTribeInfo.setText(mTribe.getTribeName());
            if(mTribe.getTribeType() == YWTribeType.CHATTING_GROUP){
                coTitleBar.setTitle(getString(R.string.edit_group_name));
            }else if(mTribe.getTribeType() == YWTribeType.CHATTING_TRIBE){
                coTitleBar.setTitle(getResources().getString(R.string.edit_tribe_name));
            }else if(mTribe.getTribeType() == YWTribeType.CHATTING_ENTERPRISE){
                coTitleBar.setTitle(getResources().getString(R.string.edit_tribe_name));
            }else if(mTribe.getTribeType() == YWTribeType.CHATTING_WORK){
                coTitleBar.setTitle("编辑群名称");
            }
        } else {//修改群昵称
            // Nicknames allow 15 characters against 20 for tribe names.
            mMaxCount = 15;
            mEditInfo = mMyNick;
            mTribeInfo.setText(mMyNick);
            coTitleBar.setTitle(getString(R.string.edit_tribe_my_ncik));
        }
        // Moves the cursor to the end of the preset text and shows the remaining count: a
        // 5-character nickname leaves 10.
        int length = 0;
        if(mTribeInfo.getText()!=null){
            length = mTribeInfo.getText().length();
        }
        mTribeInfo.setSelection(length);
        mCount.setText(String.valueOf(Math.max(0, mMaxCount - length)));
        // The length filter limits further typing to mMaxCount; because it is installed after
        // setText, it does not shorten the text already placed.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(mMaxCount);
        mTribeInfo.setFilters(filters);
        // Focus and the soft keyboard are requested 500 ms later on the main thread, giving the
        // layout time to attach before showSoftInput is called.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mTribeInfo.setFocusable(true);
                mTribeInfo.setFocusableInTouchMode(true);
                mTribeInfo.requestFocus();
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mTribeInfo, 0);
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // A back press also dismisses any progress dialog left open by a save still in flight.
        super.onBackPressed();
        baseDismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the tribe listener so the service stops delivering events to this finished
        // screen, and dismisses any dialog still showing.
        mTribeService.removeTribeListener(mTribeChangeListener);
        baseDismissProgressDialog();
    }
}
