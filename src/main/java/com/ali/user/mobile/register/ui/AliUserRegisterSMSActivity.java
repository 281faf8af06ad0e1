/*
 * Runs the SMS step of registering for the mobile number passed in the intent. A code is sent once
 * the views are ready and again whenever the send control is tapped, and RegisterService's answer
 * moves the check-code view to success or failure. On next, the typed code is checked, then traded
 * through regStatus for a one-time token, and the number and token open the password page. Two
 * overloads each of verifySms and afterVerifySms separate the code check from the token step by
 * argument type.
 */
package com.ali.user.mobile.register.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.register.RegisterService;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUCheckCodeHorizontalView;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.ali.user.mobile.ui.widget.SendResultCallback;
import com.alipay.aliusergw.biz.shared.processer.register.vo.RegStatusRes;
import com.alipay.aliusergw.biz.shared.processer.sms.SmsGwRes;

/**
 * Second page of registering: a code is sent to the mobile number as the page opens (again on
 * request); a right code goes on to the password page.
 */
public class AliUserRegisterSMSActivity extends BaseFragmentActivity {

    private static final String SMS_TYPE = "register";

    protected AUTitleBar mRegisterTitle;
    protected AUCheckCodeHorizontalView mCheckCodeView;
    protected Button mNextStep;
    protected TextView mSmsMobileTip;

    /**
     * Read once from the intent in afterViews; every send and check uses it.
     */
    private String mMobile;

    protected void initBackTitle() {
        mRegisterTitle.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void afterViews() {
        mMobile = getIntent().getStringExtra(AliUserRegisterActivity.EXTRA_MOBILE);
        // The tip shows the plus sign, the calling code and the number, built from the two extras.
        mSmsMobileTip.setText(getString(R.string.alimember_sms_sent_to,
                "+" + getIntent().getStringExtra(AliUserRegisterActivity.EXTRA_COUNTRY_CODE) + " " + mMobile));
        mCheckCodeView.setOnSendClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(getString(R.string.alimember_wait));
                verifySms(mMobile, code());
            }
        });
        // The first code goes out as soon as the page is set up, without a tap.
        send();
    }

    private void send() {
        // The view enters its sending state before the call; the result then moves it to success
        // or failure.
        mCheckCodeView.sending();
        sendSmsInBackground(mMobile, SMS_TYPE, mCheckCodeView);
    }

    private String code() {
        // Trimmed so spaces around the typed code do not fail the comparison.
        return mCheckCodeView.getInputEdit().getText().toString().trim();
    }

    public void sendSmsInBackground(String mobile, String type, SendResultCallback resultCallback) {
        // The service call runs right here on the calling thread, and its result goes straight to
        // afterSendSms.
        afterSendSms(RegisterService.getInstance().sendSms(this, mobile), resultCallback);
    }

    public void afterSendSms(SmsGwRes smsGwRes, SendResultCallback resultCallback) {
        if (smsGwRes.resultStatus == RegisterService.SUCCESS) {
            resultCallback.onSuccess();
        } else {
            resultCallback.onFail();
            // A failure also shows the service's memo.
            toast(smsGwRes.memo, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The SMS check; a right code then asks for the registration token.
     */
    public void verifySms(String mobile, String ackCode) {
        afterVerifySms(RegisterService.getInstance().checkSms(mobile, ackCode));
    }

    public void afterVerifySms(SmsGwRes smsGwRes) {
        if (smsGwRes.resultStatus == RegisterService.SUCCESS) {
            // The code is read from the box again rather than passed along.
            verifySms(code());
        } else {
            // The progress shown on next is dismissed on both paths: here for a wrong code, or in
            // the token step.
            dismissProgress();
            toast(smsGwRes.memo, Toast.LENGTH_SHORT);
        }
    }

    public void verifySms(String code) {
        // regStatus checks the code again and removes it on success, so a second tap on next with
        // the same code fails.
        afterVerifySms(RegisterService.getInstance().regStatus(mMobile, code));
    }

    public void afterVerifySms(RegStatusRes smsGwRes) {
        dismissProgress();
        if (smsGwRes.resultStatus == RegisterService.SUCCESS) {
            Intent intent = AliUserRegisterSetLoginPassword_.intent(this).get();
            intent.putExtra(AliUserRegisterActivity.EXTRA_MOBILE, mMobile);
            // register reads the number from this token, not from the mobile extra that goes along
            // with it.
            intent.putExtra(AliUserRegisterActivity.EXTRA_TOKEN, smsGwRes.token);
            startActivity(intent);
        } else {
            toast(smsGwRes.memo, Toast.LENGTH_SHORT);
        }
    }
}
