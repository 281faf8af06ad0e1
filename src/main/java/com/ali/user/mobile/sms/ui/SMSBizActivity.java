/*
 * Sends an SMS code to the intent's mobile and checks the code typed back. The send button
 * disables itself, then the service's answer drives the code view through its callback: a
 * countdown on success, or re-enabling and a toast on failure. Next shows progress and checks the
 * trimmed input with the service. Only a correct code sets RESULT_OK and closes the page; a wrong
 * one leaves it open for another try.
 */
package com.ali.user.mobile.sms.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.register.RegisterService;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUCheckCodeHorizontalView;
import com.ali.user.mobile.ui.widget.SendResultCallback;
import com.alipay.aliusergw.biz.shared.processer.sms.SmsGwRes;

/**
 * Checks by SMS that the user holds the mobile number of the intent (extra "mobile"), for the step
 * named by "checkCodeId"; ends with RESULT_OK once the code is right.
 */
public class SMSBizActivity extends BaseFragmentActivity {

    public static final String EXTRA_MOBILE = "mobile";
    public static final String EXTRA_CHECK_CODE_ID = "checkCodeId";

    protected Button mNextStep;
    protected AUCheckCodeHorizontalView mCheckCodeView;
    protected TextView mSmsMobileTip;

    protected void afterViews() {
        // Read once here and captured by both click listeners below.
        final String mobile = getIntent().getStringExtra(EXTRA_MOBILE);
        final String checkCodeId = getIntent().getStringExtra(EXTRA_CHECK_CODE_ID);
        mSmsMobileTip.setText(getString(R.string.alimember_sms_sent_to, mobile));
        mCheckCodeView.setOnSendClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the button before the request, so a second tap cannot send again while
                // the first is pending.
                mCheckCodeView.sending();
                sendSmsInBackground(checkCodeId, mobile, mCheckCodeView);
            }
        });
        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(getString(R.string.alimember_wait));
                // Trimmed, so " 123456 " is checked as "123456".
                verifySms(mCheckCodeView.getInputEdit().getText().toString().trim(), checkCodeId);
            }
        });
    }

    public void sendSmsInBackground(String checkCodeId, String mobile, SendResultCallback callback) {
        // The service is given only the mobile number.
        afterSendSms(RegisterService.getInstance().sendSms(this, mobile), callback);
    }

    public void afterSendSms(SmsGwRes con, SendResultCallback callback) {
        // On SUCCESS, onSuccess of the code view starts its one-minute countdown; otherwise onFail
        // re-enables the button at once.
        if (con.resultStatus == RegisterService.SUCCESS) {
            callback.onSuccess();
        } else {
            callback.onFail();
            toast(con.memo, Toast.LENGTH_SHORT);
        }
    }

    public void verifySms(String checkCode, String checkCodeId) {
        // Rereads the mobile from the intent rather than from afterViews' local copy.
        afterVerifySms(RegisterService.getInstance().checkSms(getIntent().getStringExtra(EXTRA_MOBILE), checkCode));
    }

    public void afterVerifySms(SmsGwRes checkCodeRes) {
        // Dismissed before either branch, so the progress never outlives the answer.
        dismissProgress();
        if (checkCodeRes.resultStatus == RegisterService.SUCCESS) {
            // RESULT_OK tells the caller that the code was right.
            setResult(RESULT_OK);
            finish();
        } else {
            toast(checkCodeRes.memo, Toast.LENGTH_SHORT);
        }
    }
}
