/*
 * Checks that the typed payment password is exactly six digits; if so, it finishes with RESULT_OK
 * and the password in EXTRA_PASSWORD, and otherwise it shows a hint and stays open.
 */
package com.ali.user.mobile.password;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUInputBox;

/**
 * Asks for a six-digit payment password and hands it back to the caller (extra "password").
 */
public class PayPasswordImplementActivity extends BaseFragmentActivity {

    public static final String EXTRA_PASSWORD = "password";

    protected Button mConfirmSettingBtn;
    protected AUInputBox mPaymentPasswordInputBox;
    protected LinearLayout mSetPWView;

    protected void afterViews() {
        mSetPWView.setVisibility(View.VISIBLE);
        mConfirmSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mPaymentPasswordInputBox.getInputedText();
                // matches needs the whole text to fit, so "12345", "1234567" and "12 345" fail
                // while "012345" passes and keeps its leading zero, since it stays a string.
                if (!password.matches("[0-9]{6}")) {
                    toast(getString(R.string.alimember_pay_password_digits), Toast.LENGTH_SHORT);
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PASSWORD, password));
                finish();
            }
        });
    }
}
