/*
 * Lets the user switch how messages from one contact are received, using two radio buttons: mode 2
 * is receive and remind, and mode 1 is only receive. onCreate reads the current mode and the
 * conversation id from the launching intent, then looks up the contact and builds the view.
 * Checking a button calls modifyMsgRecType, which sends the new mode to the server with a progress
 * dialog shown. On success it stores the mode and closes the screen; without network, without a
 * contact or on error it re-checks the previous button. The mode in effect is handed back to the
 * caller as the activity result code.
 */
package com.alibaba.mobileim.chatsetting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.mobileim.TribeBaseActivity;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.YWIMPersonalSettings;
import com.alibaba.sdk.android.tribe.R;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.menuitem.CoMenuRadioGroup;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

/**
 * 消息接受设置界面
 */
public class SetMsgRecTypeActivity extends TribeBaseActivity implements RadioGroup.OnCheckedChangeListener{

    /**
     * Current receive mode, and also the result code passed to setResult when the screen closes.
     */
    private int mMsgRecType;
    private int mConversationType;
    private String mConversationId;
    /**
     * Bound to the main looper, so radio group updates are queued on the UI thread whichever
     * thread calls initMsgRecTypeView.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private AbstractContact mContact;
    private IContactManager mContactManager;
    private CoTitleBar coTitleBar;
    private CoMenuRadioGroup coMenuRadioGroup;
    private RadioButton receiveAndRemindButton;
    private RadioButton onlyReceiveButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_msg_rec_type);
        setTitleTheme();
        Intent intent = getIntent();
        // Defaults to 0 when the caller passes no mode; initMsgRecTypeView shows any value other
        // than 2 as only receive.
        mMsgRecType = intent.getIntExtra("msgRecType",0);
        mConversationType = intent.getIntExtra("conversationType",0);
        mConversationId = intent.getStringExtra("conversationId");
        // Without a user context the screen closes at once and initView never runs, so the view
        // fields stay null.
        if (mUserContext == null) {
            finish();
        }else {
            mContactManager = getIMKit().getIMCore().getWXContactManager();
            if(mContactManager != null) {
                // mContact stays null if there is no contact manager; modifyMsgRecType then
                // reverts any change instead of calling the server.
                mContact = (AbstractContact) mContactManager.getContact(mConversationId);
            }
            initView();
        }

    }

    private void initView(){
        coTitleBar = (CoTitleBar) findViewById(R.id.cotitle);
        coTitleBar.setBackActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow returns the unchanged or last confirmed mode, just as
                // onBackPressed does.
                setResult(mMsgRecType);
                finish();
            }
        });
        coTitleBar.setTitle(getResources().getString(R.string.msg_receive_setting));
        coMenuRadioGroup = (CoMenuRadioGroup) findViewById(R.id.msg_rec_type_radio_group);
        coMenuRadioGroup.setOnCheckedChangeListener(this);
        receiveAndRemindButton = (RadioButton) findViewById(R.id.receive_and_remind);
        onlyReceiveButton = (RadioButton) findViewById(R.id.only_receive);
        initMsgRecTypeView(mMsgRecType);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Maps button ids to modes: receive_and_remind sends 2 and only_receive sends 1; other ids
        // are ignored.
        if(checkedId == R.id.receive_and_remind) {
            modifyMsgRecType(2);
        }else if(checkedId == R.id.only_receive){
            modifyMsgRecType(1);
        }
    }

    private void modifyMsgRecType(final int type){
        // Also required because checking a button in code fires onCheckedChanged again; the revert
        // then arrives with the same mode and stops here instead of looping.
        if (mMsgRecType != type) {
            if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_net_null, this);
                // The radio group already shows the new choice, so the button for the stored mode
                // is checked again.
                resetRecType();
                return;
            }
            if (mContact == null) {
                resetRecType();
                return;
            }
            baseShowProgressDialog();
            TBS.Adv.ctrlClicked("Page_WangXin_Chat", CT.Button, "Setting_RemindSetting");
            YWIMPersonalSettings.getInstance(mUserContext.getLongUserId()).configP2PMsgReceiveSettings(
                    getIMKit().getIMCore().getWxAccount(), mContact.getAppKey(), mContact.getUserId(), type, 10,
                    new IWxCallback() {
                        @Override
                        public void onSuccess(Object... result) {
                            // Saved before onBackPressed runs so that the new mode becomes the
                            // result code.
                            mMsgRecType = type;
                            initMsgRecTypeView(type);
                            baseDismissProgressDialog();
                            onBackPressed();
                            // Sends an analytics event only for contacts whose app key is
                            // "cnbotbot", with a label chosen by the new mode.
                            if (mContact.getAppKey().equals("cnbotbot")) {
                                if (type == 1) {
                                    UTWrapper.controlClick("Page_Chatbot_", "Page_Chatbot_消息设置改为仅接收");
                                } else {
                                    UTWrapper.controlClick("Page_Chatbot_", "Page_Chatbot_消息设置改为接收并提醒");
                                }
                            }
                        }

                        @Override
                        public void onError(int code, String info) {
                            baseDismissProgressDialog();
                            // On failure mMsgRecType still holds the old mode, so the previous
                            // button is checked again before the toast.
                            resetRecType();
                            IMNotificationUtils.getInstance().showToast(R.string.modify_msg_rec_fail, SetMsgRecTypeActivity.this);
                        }

                        @Override
                        public void onProgress(int progress) {

                        }
                    });
        }
    }

    private void initMsgRecTypeView(final int flag) {
        mMsgRecType = flag;
        // The check is posted rather than run directly, so onCheckedChanged fires later on the
        // main thread; the guard in modifyMsgRecType makes that call a no-op.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mMsgRecType = flag;
                // 2: receive and remind
                if (mMsgRecType == 2) {
                    coMenuRadioGroup.check(R.id.receive_and_remind);
                } else {
                    coMenuRadioGroup.check(R.id.only_receive);
                }
            }
        });
    }


    @Override
    public void onBackPressed(){
        setResult(mMsgRecType);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog that may still be showing if the screen is destroyed while a
        // request is pending.
        baseDismissProgressDialog();
    }

    /**
     * Shows the stored mode again, undoing a selection the user made in the radio group.
     */
    private void resetRecType(){
        initMsgRecTypeView(mMsgRecType);
    }
}
