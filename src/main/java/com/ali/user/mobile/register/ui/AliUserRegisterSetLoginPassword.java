/*
 * Runs the last step of registering. A tap on confirm reads the password and turns it away if it
 * is too short. Otherwise it shows progress and runs a chain of direct calls: doRsa fetches the
 * service's public key, afterRsa encrypts the password, doRegister sends it with the token from
 * the intent, and afterDoRegister signs the new account in. The plain password is kept in
 * mPassword so both the encryption step and the sign-in step can use it.
 */
package com.ali.user.mobile.register.ui;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.login.AbsNotifyFinishCaller;
import com.ali.user.mobile.login.LoginService;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.register.RegisterService;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.alipay.aliusergw.biz.shared.processer.register.vo.RegisterRes;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Last page of registering: the account's password, sent encrypted with the service's public key;
 * the new account then signs in.
 */
public class AliUserRegisterSetLoginPassword extends BaseFragmentActivity {

    /**
     * Minimum length counted in Java chars: "abc12" has 5 and is turned away with a toast,
     * "abc123" has 6 and goes on.
     */
    private static final int MIN_PASSWORD = 6;

    protected AUTitleBar mRegisterTitle;
    protected WebView mWebview;
    protected LinearLayout mSetPWView;
    protected Button mConfirmSettingBtn;
    protected AUInputBox mPaymentPasswordInputBox;

    /**
     * Set on each confirm tap and read later by afterRsa and afterDoRegister, so it must be set
     * before doRsa runs.
     */
    private String mPassword;

    /**
     * Uses the title bar, web view, button and input box fields directly, so they must be assigned
     * before this runs.
     */
    protected void init() {
        mRegisterTitle.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebview.setVisibility(View.GONE);
        mConfirmSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPassword = mPaymentPasswordInputBox.getInputedText();
                if (mPassword.length() < MIN_PASSWORD) {
                    toast(getString(R.string.alimember_password_short), Toast.LENGTH_SHORT);
                    return;
                }
                // Whichever step ends the chain dismisses this progress: the catch in afterRsa, a
                // failed register, or the sign-in callback. A too-short password returns before it
                // is shown.
                showProgress(getString(R.string.alimember_wait));
                doRsa();
            }
        });
    }

    protected void afterViews() {
        mSetPWView.setVisibility(View.VISIBLE);
    }

    public void doRsa() {
        // afterRsa expects the key as Base64 text of an X.509 public key.
        afterRsa(RegisterService.getInstance().publicKey());
    }

    public void afterRsa(String rsaPulibKey) {
        try {
            // PKCS#1 v1.5 padding puts the message in a single block. With a 2048-bit key, at most
            // 245 bytes of UTF-8 password fit in one doFinal.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(rsaPulibKey, Base64.DEFAULT))));
            // NO_WRAP keeps the Base64 ciphertext free of line breaks, so it goes to doRegister as
            // one string.
            doRegister(Base64.encodeToString(cipher.doFinal(mPassword.getBytes("UTF-8")), Base64.NO_WRAP));
        } catch (Exception e) {
            // Any failure here stops the chain before registering: bad key text, an unknown
            // algorithm, or input that does not fit. The progress is dismissed and the exception
            // text is shown.
            dismissProgress();
            toast(e.toString(), Toast.LENGTH_SHORT);
        }
    }

    public void doRegister(String encryptedKey) {
        // The token comes from the intent extra set by the step that opened this page.
        afterDoRegister(RegisterService.getInstance().register(getIntent().getStringExtra(AliUserRegisterActivity.EXTRA_TOKEN), encryptedKey));
    }

    public void afterDoRegister(RegisterRes tRegister) {
        // On any status but SUCCESS, the service's memo is shown and the page stays, so another
        // tap retries with a fresh encryption.
        if (tRegister.resultStatus != RegisterService.SUCCESS) {
            dismissProgress();
            toast(tRegister.memo, Toast.LENGTH_SHORT);
            return;
        }
        String mobile = getIntent().getStringExtra(AliUserRegisterActivity.EXTRA_MOBILE);
        // Signs in with the intent's mobile as the login id and the plain password as a
        // TAOBAO_ACCOUNT. The progress stays up until notifyFinish runs.
        LoginService.dispatch(LoginService.login(mobile, mPassword, LoginType.TAOBAO_ACCOUNT), new AbsNotifyFinishCaller() {
            @Override
            public void notifyFinish(boolean success, String message) {
                dismissProgress();
                // Only a failed sign-in is reported here; success adds nothing on this page.
                if (!success) {
                    toast(message, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
