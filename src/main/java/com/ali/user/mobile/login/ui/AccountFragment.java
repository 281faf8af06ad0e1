/*
 * Builds the saved-account page in code: a vertical column with a full-width, 120dp-high pager
 * inside page_container, a row for dots, a password box, the sign-in button and a link for another
 * account. Each view is stored in a field inherited from BaseAccountFragment before afterViews is
 * called, so that method finds all of them set. The page reports TAOBAO_ACCOUNT as its login type
 * and does nothing when the pager changes page.
 */
package com.ali.user.mobile.login.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.custom.fragment.BaseAccountFragment;
import com.ali.user.mobile.ui.widget.AUButton;
import com.ali.user.mobile.ui.widget.AUPwdInputBox;

/**
 * Stock account page of the sign-in screen: the pager of accounts in page_container, the
 * password, the sign-in button and a link to sign in with another account.
 */
public class AccountFragment extends BaseAccountFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All sizes go through dp so they scale with screen density; 24dp is the padding on every
        // side of the column.
        int pad = dp(24);
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(pad, pad, pad, pad);

        RelativeLayout pageContainer = new RelativeLayout(getActivity());
        pageContainer.setId(R.id.page_container);
        mViewPager = new ViewPager(getActivity());
        mViewPager.setId(R.id.viewpager);
        pageContainer.addView(mViewPager, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, dp(120)));
        page.addView(pageContainer);

        mDotsLayout = new LinearLayout(getActivity());
        page.addView(mDotsLayout);

        AUPwdInputBox password = new AUPwdInputBox(getActivity());
        password.setId(R.id.userPasswordInput);
        // The field holds the box's inner edit text rather than the box, so code using
        // mPassWordEditText works on the text field itself.
        mPassWordEditText = password.getEtContent();
        mPassWordEditText.setHint("密码");
        page.addView(password, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mLoginButton = new AUButton(getActivity());
        mLoginButton.setId(R.id.loginButton);
        mLoginButton.setText("登录");
        page.addView(mLoginButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mSwitchTextView = new TextView(getActivity());
        mSwitchTextView.setId(R.id.switchLogin);
        mSwitchTextView.setText("登录其他账号");
        mSwitchTextView.setPadding(0, dp(16), 0, dp(16));
        page.addView(mSwitchTextView);

        // Called only after every inherited view field above has been assigned, so none of them is
        // null when it runs.
        afterViews();
        return page;
    }

    /**
     * A page change in the account pager leaves this page as it is.
     */
    @Override
    protected void onPage(String loginId, String nick, String headImg) {
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.TAOBAO_ACCOUNT;
    }

    /**
     * Converts density-independent pixels to whole pixels and truncates; at density 2.0, dp(24)
     * gives 48, and at 1.5, dp(120) gives 180.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
