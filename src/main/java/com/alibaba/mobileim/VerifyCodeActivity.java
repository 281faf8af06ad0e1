/*
 * Shows a verification image in a WebView loaded from the URL in the launching intent, takes a
 * typed code, and on confirm stores the code on the session user and starts a login with it. init
 * wires the title buttons, the input field and the WebView. onClick then either closes the screen,
 * submits the code, or reloads the image through reloadUrl. The WebView, progress bar and failure
 * image are public fields, and the touch listener and WebView client created in init both receive
 * this activity.
 */
package com.alibaba.mobileim;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.model.MySelf;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.PasswordLoginNotify;
import unnamed.MessengerAppHelper;
import unnamed.SessionManager;
import unnamed.WebViewTouchListener;
import unnamed.VerifyWebViewClient;

/**
 * 输入验证码界面
 */
public class VerifyCodeActivity extends Activity implements View.OnClickListener {

    public static final String ACTION_LOGIN_PSW = "action_login_psw";

    private EditText codeText;
    public WebView codeView;
    public ProgressBar bar;
    public ImageView loadFail;
    /**
     * Intent key read in init for the first image URL; later reloads take the URL from the session
     * user instead.
     */
    public static final String EXTRA_URL = "verify_url";// 验证码url的intent参数key

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_code);
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.account_verify);
        Button back = (Button) findViewById(R.id.title_back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        View confirm = findViewById(R.id.title_button);
        confirm.setOnClickListener(this);
        confirm.setVisibility(View.VISIBLE);

        codeText = (EditText) findViewById(R.id.verify_code_text);
        codeText.requestFocus();
        codeView = (WebView) findViewById(R.id.code_url);

        codeView.setOnTouchListener(new WebViewTouchListener(this));

        String url = getIntent().getStringExtra(EXTRA_URL);
        loadFail = (ImageView) findViewById(R.id.load_fail);
        bar = (ProgressBar) findViewById(R.id.progressBar);
        // load验证码url
        codeView.loadUrl(url);
        codeView.setWebViewClient(new VerifyWebViewClient(this));
    }

    /**
     * Reloads the image from the session user's auth URL; with no user in session nothing is
     * loaded, so the previous image stays.
     */
    public void reloadUrl() {
        MySelf myself = SessionManager.getInstance().getMySelf();
        if (myself != null)
            codeView.loadUrl(myself.getAuthUrl());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back:
            finish();
            break;
        case R.id.title_button:
            String str = codeText.getText().toString();
            // Only a code of exactly four characters is sent; anything else, such as "123" with
            // length 3 or empty input, shows the error toast near the top and leaves the screen as
            // it is.
            if (TextUtils.isEmpty(str) || 4 != str.length()) {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.LOGIN_FAIL_WRONG_AUTH),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 80);
                toast.show();
                return;
            }
            MySelf myself = SessionManager.getInstance().getMySelf();
            // Without a session user there is nothing to attach the code to, so the click is
            // ignored silently.
            if (myself == null)
                return;
            myself.setAuthCode(codeText.getText().toString());
            // login
            PasswordLoginNotify livener = new PasswordLoginNotify(this);
            // The optional third-party bundle from the launching intent goes to the listener that
            // receives the login result; a missing extra gives null.
            Bundle bundle = getIntent().getBundleExtra("third_app_bundle");
            livener.setThirdAppBundle(bundle);
            TBS.Page.ctrlClicked("登录来源", CT.Button, "输入验证码登录");
            // The flag value 128 is passed to login as it stands.
            myself.login(this, livener, 128);
            break;
        // A click on the image view fetches a fresh image through reloadUrl.
        case R.id.code_url:
            reloadUrl();
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MessengerAppHelper.onResumeActivity(this);
    }


}
