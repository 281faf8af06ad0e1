/*
 * Incoming-call screen. onCreate wakes the screen with a wake lock and registers this activity as
 * VoipManager's base listener. init then finds the call cell, the caller's contact, the VOIP
 * account and the session; if any is missing, voipFinish closes the screen. The accept button
 * answers the call. The hangup button rejects or hangs up, depending on the session state.
 * VoipManager's reject, disconnect and error callbacks also end the call through voipFinish, which
 * deletes the session and removes the listener. The keyguard is unlocked in onStart and locked
 * again in onStop, and onDestroy releases the wake lock and audio focus.
 */
package com.alibaba.mobileim.ui.voip;

import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.WxContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.utility.imageload.ImageLoader;
import com.alibaba.mobileim.ui.voip.keyguard.KeyguardWrapper;
import com.alibaba.mobileim.ui.voip.service.IIVoipAccount;
import com.alibaba.mobileim.ui.voip.service.IIVoipSession;
import com.alibaba.mobileim.ui.voip.service.VoipParamExt;
import com.alibaba.mobileim.ui.voip.service.VoipStatistic;
import com.alibaba.mobileim.ui.voip.util.VoipConfig;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class VoipAcceptActivity extends VoipBaseActivity implements View.OnClickListener, VoipManager.VoipBaseLisnter {
    /**
     * Unlocked in onStart and locked again in onStop, so the lock screen is only lifted while this
     * screen is visible.
     */
    private KeyguardWrapper mkeyguardManager;
    private static final String TAG = "VoipAcceptActivity";
    private ViewGroup       mAcceptBtn;
    private EgoAccount     wxContext;
    private IIVoipAccount   mVoipAccount = null;
    /**
     * Stays null when init ends early; voipFinish then just finishes, without deleting a session.
     */
    private IIVoipSession   mVoipSession = null;
    private ViewGroup      mBottomLayout;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private TextView mVoipNotifyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("voip呼入");
        }
        WxLog.i(TAG, "onCreate");
        setContentView(R.layout.voip_accept);
        mkeyguardManager = KeyguardWrapper.getKeyguardManager(this);
        mPowerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // These flags turn the screen on and keep it bright while the lock is held, and keep it
        // lit briefly after release.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "com.alibaba.mobileim.voip.onIncomingCall");
        // Without reference counting, one release in onDestroy undoes the acquire however often
        // acquire is reached.
        mWakeLock.setReferenceCounted(false);
        // From here on VoipManager callbacks such as onReject and onError reach this activity;
        // clearVoipLisnter undoes this.
        VoipManager.getInstance().setVoipBaseLisnter(this);
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        initBase();
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStart() {
        super.onStart();
        mkeyguardManager.unlock();
    }



    @Override
    protected void onDestroy() {
        WxLog.d(TAG, "voip onDestroy");
        clearVoipLisnter();
        AudioFocus.getInstance().unFocus();
        if (null != mWakeLock) {
            if (mWakeLock.isHeld()) {
                try {
                    mWakeLock.release();
                } catch (SecurityException e) {
                    WxLog.w(TAG, e);
                };
            }
        }
        super.onDestroy();
    }

    private void clearVoipLisnter() {
        WxLog.i(TAG, "clearVoipLisnter");
        // Clears the listener only if this instance is still the registered one, so a listener set
        // by another screen later is left in place.
        if (VoipManager.getInstance().getVoipBaseLisnter() == this) {
            VoipManager.getInstance().setVoipBaseLisnter(null);
        }
    }
    /**
     * Clears ring and notification in every path. With no session it only finishes. Otherwise it
     * hides the buttons, removes the listener and deletes the session by call id, then finishes
     * with a fade. If the delete throws, it finishes without the fade. A second call, e.g.
     * onDisconnect after hangup, sees a null session and only finishes.
     */
    private void voipFinish(){
        VoipManager.getInstance().clearRingAndNotification();
        if (mVoipSession == null) {
            finish();
        }else{
            super.voipBaseFinish();
            clearVoipLisnter();
            mBottomLayout.setVisibility(View.GONE);
            WxLog.d(TAG, "voipFinish");
            try {
                VoipManager.getInstance().deleteSession(mVoipSession.getCallID());
                mVoipSession = null;
            } catch (Exception e) {
                finish();
                return;
            }
            finish();
            overridePendingTransition(R.anim.alpha_fade_in,R.anim.alpha_fade_out);
        }

    }

    private void init(){
        mAcceptBtn = (ViewGroup) findViewById(R.id.voip_accept_yes);
        mAcceptBtn.setOnClickListener(this);
        mHangupBtn = (ViewGroup) findViewById(R.id.voip_accept_hangup);
        mHangupBtn.setOnClickListener(this);
        mBottomLayout = (ViewGroup) findViewById(R.id.voip_accept_bottom_layout);
        mVoipNotifyText  = (TextView) findViewById(R.id.voip_notify_text);
        // The notify text is shown only when IMChannel.DEBUG is true and voip notify is enabled.
        if(!IMChannel.DEBUG || !VoipConfig.getInstance().isVoipNotify())
            mVoipNotifyText.setVisibility(View.GONE);

        WxLog.i(TAG, "getParcelableExtra voipcall");
        VoipCell cell = getIntent().getParcelableExtra("call_info");
        // The cell held by VoipManager takes priority over the intent extra whenever both exist.
        if(VoipManager.getInstance().getVoipcell() != null){
           cell = VoipManager.getInstance().getVoipcell();
        }
        WxLog.i(TAG, "get IWangXinAccount");
        IWangXinAccount loginInfo = WangXinApi.getInstance().getAccount();
        if(loginInfo == null){
            WxLog.e(TAG, "loginInfo:null");
            voipFinish();
            return;
        }
        if(cell == null){
            WxLog.e(TAG, "cell:null");
            voipFinish();
            return;
        }
        wxContext = loginInfo.getWXContext();
        AbstractContact user = loginInfo.getContactManager().getContact(cell.getUserId());
        if (user == null) {
            WxLog.e(TAG, "user:null");
            voipFinish();
        }else{
            String imgurl = cell.getUserAvatar();
            // The avatar URL from the call cell replaces the contact's icon only for a WxContact,
            // and only when the URL is not empty.
            if (user instanceof WxContact && !TextUtils.isEmpty(imgurl)) {
                ((WxContact)user).setIconUrl(imgurl);
            }
            mUserLayout.initCall(user,cell.getUserName(),new ImageLoader(wxContext), cell.getStartTime());
            mUserLayout.diableVoipAnnouncement();
            mVoipCell = cell;
            mUseView.setSilentEnable(false);
            // A start time above zero is treated as an already established call: silence is
            // enabled and the accept button is hidden.
            if (cell.getStartTime()>0) {
                mUseView.setSilentEnable(true);
                afterEstablished();
                mIsEstablished = true;
            }
            try {
                WxLog.i(TAG, "getVoipAccout");
                mVoipAccount = VoipManager.getInstance().getVoipAccout(wxContext);
                if (mVoipAccount==null) {
                    WxLog.e(TAG, "mVoipAccount:null");
                    voipFinish();
                }else{
                    WxLog.i(TAG, "getSessionByPeerID");
                    // The cell's user id is passed through AccountUtils.hupanIdToTbId before the
                    // session lookup by peer id.
                    String uid = AccountUtils.hupanIdToTbId(cell.getUserId());
                    mVoipSession = mVoipAccount.getSessionByPeerID(uid, false);
                    // A session in state 0 is handled like a missing one; state 5 is treated as
                    // established, here and in the hangup branch below.
                    if (mVoipSession == null || mVoipSession.getVoipState() == 0) {
                        WxLog.e(TAG, "session:null");
                        voipFinish();
                    }else{
                        if (mVoipSession.getVoipState()==5) {
                            mIsEstablished = true;
                            mUseView.setSilentEnable(true);
                            if (VoipManager.getInstance().getVoipStatistic()!=null && VoipManager.getInstance().getVoipStatistic().getAverageJitterMs()<200) {

                            }
                        }
                        mUseView.setCallID(mVoipSession.getCallID());
                    }
                }
            } catch (RemoteException e) {
                WxLog.w(TAG, e);
                voipFinish();
            }
        }
    }

    @Override
    protected void onResume() {
        WxLog.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        mkeyguardManager.lock();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voip_accept_yes:
                WxLog.d(TAG, "voip answer");
                TBS.Adv.ctrlClicked("WangXin_VoiceCall", CT.Button, "CalleeAnswer");
                VoipManager.getInstance().answer(mVoipAccount, mVoipSession);
                afterEstablished();
                mUserLayout.accept();
                break;
            case R.id.voip_accept_hangup:
                // Without a session or login context, hangup only closes the screen.
                if (mVoipSession != null && wxContext!= null) {
                    try {
                        // Any state other than 5 is sent as a reject, and state 5 as a hangup. A
                        // RemoteException is logged, and the screen still closes.
                        if (mVoipSession.getVoipState()!=5) {
                            WxLog.d(TAG,"voip reject");
                            TBS.Adv.ctrlClicked("WangXin_VoiceCall", CT.Button, "CalleeHangup");
                            VoipManager.getInstance().reject(wxContext.getID(),
                                    mVoipAccount, mVoipSession);
                        }else{
                            WxLog.d(TAG,"voip hungup");
                            VoipManager.getInstance().hungup(wxContext.getID(),
                                    mVoipAccount, mVoipSession);
                        }

                    } catch (RemoteException e) {
                        WxLog.w(TAG, e);
                    }
                    voipFinish();
                    mBottomLayout.setVisibility(View.GONE);
                }else{
                    voipFinish();
                }
                break;
        }
    }
    /**
     * Called on accept and when init finds an established call; it hides the accept button and
     * widens the hangup label's drawable padding.
     */
    private void afterEstablished(){
        mAcceptBtn.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.voip_accept_hangup_textview)).setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.voip_hangup_padding));
    }
    @Override
    public void onReject(String uid) {
        WxLog.i(TAG, "onReject");
        voipFinish();
    }

    @Override
    public void onEstablished(String uid) {
        WxLog.i(TAG, "onEstablished");
        mUseView.setSilentEnable(true);
        mUserLayout.startSpeaking();
        mIsEstablished = true;
    }

    @Override
    public void onDisconnect(String uid) {
        WxLog.i(TAG, "onDisconnect");
        voipFinish();
    }

    /**
     * Only -7 and -5 show a toast; every error code, shown or not, ends the screen.
     */
    @Override
    public void onError(int errorCode, String uid) {
        switch (errorCode) {
            case -7:
                NotificationUtils.showToast(R.string.voip_call_error_nocomingpkt, this);
                break;
            case -5:
                NotificationUtils.showToast(R.string.voip_off_network, this);
                break;
            default:
                break;

        }
        WxLog.e(TAG, "onError");
        voipFinish();
    }
    @Override
    public void onVoipNetstate(final VoipStatistic voipStatistic) {
        // The statistics are applied through mHandler, not in the callback itself, because the
        // notify text view is updated inside the posted runnable.
        mHandler.post(new Runnable(){

            @Override
            public void run() {
                try {
                    if (mVoipSession != null && mVoipSession.getVoipState()==5) {
                        voipStatistic.getAverageJitterMs();
                    }
                } catch (RemoteException e) {
                    WxLog.w(TAG, e);
                }
                VoipParamExt mVoipParamExt = new VoipParamExt();
                // The text is a new VoipParamExt's string followed by the statistics' string.
                mVoipNotifyText.setText(mVoipParamExt.toString()+voipStatistic.toString());
            }});

    }
}
