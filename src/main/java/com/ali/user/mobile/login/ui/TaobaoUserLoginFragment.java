/*
 * Builds, in code, the page where an account and password are typed, and signs in with them. The
 * column of views sits inside a ScrollView, and on creation the account box is filled from the
 * first history entry. A tap on the sign-in button reads both boxes and shows a progress dialog
 * when the host is a BaseFragmentActivity. It then builds the session with LoginService.login and
 * passes it to LoginService.dispatch, whose finish callback closes the dialog and shows the
 * message of a failure.
 */
package com.ali.user.mobile.login.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.db.LoginHistoryOperater;
import com.ali.user.mobile.login.AbsNotifyFinishCaller;
import com.ali.user.mobile.login.LoginService;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUAutoCompleteTextView;
import com.ali.user.mobile.ui.widget.AUButton;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.ali.user.mobile.ui.widget.AUPwdInputBox;

import java.util.List;

/**
 * Account and password page of the sign-in screen. The options come in the Bundle given to
 * onCreateView; "headImage" false hides the app icon on top.
 */
public class TaobaoUserLoginFragment extends Fragment implements View.OnClickListener {

    protected AUAutoCompleteTextView mAccountInput;
    protected AUInputBox mPasswordInput;
    protected AUButton mLoginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pad = dp(24);
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        page.setPadding(pad, pad, pad, pad);

        ImageView head = new ImageView(getActivity());
        head.setId(R.id.wxheadImage);
        head.setImageResource(getActivity().getApplicationInfo().icon);
        // The icon shows unless the bundle holds headImage set to false; no bundle, or a bundle
        // without the key, falls back to true. Hiding uses INVISIBLE, so the 72dp square still
        // takes its space.
        boolean showHead = savedInstanceState == null || savedInstanceState.getBoolean("headImage", true);
        head.setVisibility(showHead ? View.VISIBLE : View.INVISIBLE);
        page.addView(head, new LinearLayout.LayoutParams(dp(72), dp(72)));

        TextView netInfo = new TextView(getActivity());
        netInfo.setId(R.id.netinfo);
        // The network notice starts out gone and takes no space in the column.
        netInfo.setVisibility(View.GONE);
        page.addView(netInfo);

        mAccountInput = new AUAutoCompleteTextView(getActivity());
        mAccountInput.setId(R.id.userAccountInput);
        mAccountInput.getAutoCompleteTextView().setHint("账号");
        page.addView(mAccountInput, fullWidth(pad));

        mPasswordInput = new AUPwdInputBox(getActivity());
        mPasswordInput.setId(R.id.userPasswordInput);
        mPasswordInput.getEtContent().setHint("密码");
        // The password box sits 12dp below the account box, nearer than the 24dp gap above the
        // account box and the button.
        page.addView(mPasswordInput, fullWidth(dp(12)));

        mLoginButton = new AUButton(getActivity());
        mLoginButton.setId(R.id.loginButton);
        mLoginButton.setText("登录");
        // Only the button uses this fragment as its listener; onClick still checks the id.
        mLoginButton.setOnClickListener(this);
        page.addView(mLoginButton, fullWidth(pad));

        TextView findPwd = new TextView(getActivity());
        findPwd.setId(R.id.loginFindPwd);
        findPwd.setText("忘记密码");
        findPwd.setPadding(0, dp(16), 0, dp(16));
        page.addView(findPwd);

        TextView copyright = new TextView(getActivity());
        copyright.setId(R.id.login_copyright);
        // The footer shows the app's label as the package manager loads it.
        copyright.setText(getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()));
        page.addView(copyright);

        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(page);
        // Must follow the creation of mAccountInput, since it writes into that box.
        initPageViews();
        return scroll;
    }

    /** Fills in the account that signed in last. */
    protected void initPageViews() {
        // Only the first entry is used, and only when its typed name is not empty; an empty list
        // leaves the box blank.
        List<HistoryAccount> histories = LoginHistoryOperater.getInstance().getHistories();
        if (!histories.isEmpty() && !TextUtils.isEmpty(histories.get(0).userInputName)) {
            mAccountInput.getAutoCompleteTextView().setText(histories.get(0).userInputName);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loginButton) {
            // Both texts are passed as typed; LoginService.login trims the account and turns down
            // an empty account or password with CODE_EMPTY_INPUT.
            login(mAccountInput.getInputedText(), mPasswordInput.getInputedText(), LoginType.TAOBAO_ACCOUNT);
        }
    }

    protected void login(String loginId, String password, LoginType loginType) {
        // The host may be any activity; progress and toasts appear only for a
        // BaseFragmentActivity. The reference is final so the anonymous callback below can use it.
        final BaseFragmentActivity activity = getActivity() instanceof BaseFragmentActivity
                ? (BaseFragmentActivity) getActivity() : null;
        if (activity != null) {
            activity.showProgress("登录中…");
        }
        // login builds the whole result on this thread first; dispatch then picks the registered
        // or default caller and reports back through notifyFinish.
        LoginService.dispatch(LoginService.login(loginId, password, loginType), new AbsNotifyFinishCaller() {
            @Override
            public void notifyFinish(boolean success, String message) {
                if (activity != null) {
                    activity.dismissProgress();
                    // A failure with an empty message only closes the dialog, and no toast
                    // appears.
                    if (!success && !TextUtils.isEmpty(message)) {
                        activity.toast(message, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Fills the column's width and wraps its height; topMargin spaces the view from the one above
     * it.
     */
    private LinearLayout.LayoutParams fullWidth(int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        return params;
    }

    /**
     * Same truncating conversion: at density 1.5, dp(72) gives 108 pixels.
     */
    protected int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
