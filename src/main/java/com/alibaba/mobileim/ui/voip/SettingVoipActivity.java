/*
 * Shows VOIP settings as check boxes and writes each change into the VoipConfig singleton. init
 * reads the current values into the boxes, but only once an account is found; without one the
 * activity closes. onClick toggles a box and stores its inverse value, or opens a popup whose
 * chosen item order sets the log level or codec strategy. On close, onDestroy copies the turn
 * field into VoipManager.TURN_SERVER and restarts the VoipManager server with the account's
 * context.
 */
package com.alibaba.mobileim.ui.voip;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.voip.util.VoipConfig;

/**
 * 设置VOIP
 */
@TargetApi(11)
public class SettingVoipActivity extends BaseActivity implements View.OnClickListener{
    private CheckBox logCheckBox;
    private CheckBox udpCheckBox;
    private CheckBox denoiseCheckBox;
    private CheckBox notifyCheckBox;
    private CheckBox sampleCheckBox;
    private CheckBox rtcpCheckBox;

    private CheckBox aecCheckBox;
    private CheckBox channelbindCheckBox;
    private Button logButton;
    private Button codecButton;
    private IWangXinAccount mAccount;
    private EditText turnEditText;

    /**
     * Text the turn field is compared against in onDestroy; when the field holds exactly this
     * string, TURN_SERVER is set to an empty string instead.
     */
    private static final String DEFAULT_TURN_ADDR = "255.255.255.255";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_voip);
        // Page tracking is set up only when IMChannel.DEBUG is false.
        if(!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("VOIP设置");
        }
        init();
    }

    /**
     * Must run after setContentView, since every view lookup below depends on the inflated layout.
     */
    private void init() {
        setTitle(R.string.setting_voip);
        setBackListener();

        mAccount = WangXinApi.getInstance().getAccount();
        // Without an account the activity closes before any view is looked up, so turnEditText
        // stays null; onDestroy checks both fields and then skips the server restart.
        if (mAccount == null) {
            finish();
            return;
        }
        findViewById(R.id.setting_log_layout).setOnClickListener(this);
        findViewById(R.id.setting_channelbind_layout).setOnClickListener(this);
        findViewById(R.id.setting_udp_layout).setOnClickListener(this);
        findViewById(R.id.setting_16khz_layout).setOnClickListener(this);
        findViewById(R.id.setting_denoise_layout).setOnClickListener(this);
        findViewById(R.id.setting_notify_layout).setOnClickListener(this);
        findViewById(R.id.setting_rtcp_layout).setOnClickListener(this);
        findViewById(R.id.setting_aec_layout).setOnClickListener(this);
        logButton = (Button)findViewById(R.id.setting_log_button);
        logButton.setOnClickListener(this);
        codecButton = (Button)findViewById(R.id.setting_audiodecode_button);
        codecButton.setOnClickListener(this);

        logCheckBox = (CheckBox)findViewById(R.id.setting_log_check);
        logCheckBox.setChecked(VoipConfig.getInstance().isLogMsg());
        channelbindCheckBox = (CheckBox)findViewById(R.id.setting_channelbind_check);
        channelbindCheckBox.setChecked(VoipConfig.getInstance().isTurnBindChannel());
        udpCheckBox = (CheckBox)findViewById(R.id.setting_udp_check);
        udpCheckBox.setChecked(VoipConfig.getInstance().isTurnUDP());
        sampleCheckBox = (CheckBox)findViewById(R.id.setting_16khz_check);
        // The 16kHz box always starts unchecked and is not read from VoipConfig; its click case
        // only flips the box on screen.
        sampleCheckBox.setChecked(false);
        denoiseCheckBox = (CheckBox)findViewById(R.id.setting_denoise_check);
        denoiseCheckBox.setChecked(VoipConfig.getInstance().isDenoise());
        notifyCheckBox = (CheckBox)findViewById(R.id.setting_notify_check);
        notifyCheckBox.setChecked(VoipConfig.getInstance().isVoipNotify());
        rtcpCheckBox= (CheckBox)findViewById(R.id.setting_rtcp_check);
        rtcpCheckBox.setChecked(VoipConfig.getInstance().isRTCP());
        aecCheckBox= (CheckBox)findViewById(R.id.setting_aec_check);
        aecCheckBox.setChecked(VoipConfig.getInstance().isAEC());

        // Only read in onDestroy, to decide the new TURN_SERVER value.
        turnEditText = (EditText)findViewById(R.id.setting_turn);
    }

    @TargetApi(12)
    @Override
    public void onClick(View view) {
        // Each row case reads its box, stores the inverse in VoipConfig, then shows the inverse,
        // so box and config stay in step; e.g. a checked denoise box leads to setDenoise(false)
        // and an unchecked box.
        switch (view.getId()) {
        case R.id.setting_log_layout:
            boolean islog = logCheckBox.isChecked();
            VoipConfig.getInstance().setLogMsg(!islog);
            logCheckBox.setChecked(!islog);
            break;
        case R.id.setting_log_button:
            // PopupMenu is only built on SDK levels above 12; on lower levels a click on this
            // button does nothing.
            if (Build.VERSION.SDK_INT > 12) {
                PopupMenu popup = new PopupMenu(this, logButton);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.voip_log_set, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The item's position order in the menu resource, not its id, is what
                        // becomes the log level.
                        VoipConfig.getInstance().setLogLevel(item.getOrder());
                        return true;
                    }
                });
                popup.show();
            }
            break;
        case R.id.setting_audiodecode_button:
            if (Build.VERSION.SDK_INT > 12) {
                PopupMenu popup = new PopupMenu(this, codecButton);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.voip_codec_set, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // As with the log menu, the item's order value is passed as the codec
                        // strategy.
                        VoipConfig.getInstance().setCodeStrategy(item.getOrder());
                        return true;
                    }
                });
                popup.show();
            }
            break;
        case R.id.setting_channelbind_layout:
            boolean isbind = channelbindCheckBox.isChecked();
            VoipConfig.getInstance().setTurnBindChannel(!isbind);
            channelbindCheckBox.setChecked(!isbind);
            break;
        case R.id.setting_udp_layout:
            // The local named istcp holds the UDP box state; its inverse is what setTurnUDP
            // receives.
            boolean istcp = udpCheckBox.isChecked();
            VoipConfig.getInstance().setTurnUDP(!istcp);
            udpCheckBox.setChecked(!istcp);
            break;
        case R.id.setting_16khz_layout:
            boolean is16khz = sampleCheckBox.isChecked();
            sampleCheckBox.setChecked(!is16khz);
            break;
        case R.id.setting_denoise_layout:
            boolean isdenoise = denoiseCheckBox.isChecked();
            VoipConfig.getInstance().setDenoise(!isdenoise);
            denoiseCheckBox.setChecked(!isdenoise);
            break;
        case R.id.setting_aec_layout:
            boolean isaec = aecCheckBox.isChecked();
            VoipConfig.getInstance().setAEC(!isaec);
            aecCheckBox.setChecked(!isaec);
            break;
        case R.id.setting_rtcp_layout:
            boolean isrtcp = rtcpCheckBox.isChecked();
            VoipConfig.getInstance().setRTCP(!isrtcp);
            rtcpCheckBox.setChecked(!isrtcp);
            break;

        case R.id.setting_notify_layout:
            boolean isnotify = notifyCheckBox.isChecked();
            VoipConfig.getInstance().setVoipNotify(!isnotify);
            notifyCheckBox.setChecked(!isnotify);
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // init() finished early without an account; views were never set up
        if (mAccount == null || turnEditText == null) {
            return;
        }
        // compareTo returns 0 only for an equal string, so any other text, including an empty
        // field, becomes the TURN_SERVER value.
        if(DEFAULT_TURN_ADDR.compareTo(turnEditText.getText().toString())!=0){
            VoipManager.TURN_SERVER = turnEditText.getText().toString();
        }else{
            VoipManager.TURN_SERVER = "";
        }
        // Runs on every close that got past the account check, even when no setting changed.
        VoipManager.getInstance().quitServer();
        VoipManager.getInstance().initServer(mAccount.getWXContext());
    }
}
