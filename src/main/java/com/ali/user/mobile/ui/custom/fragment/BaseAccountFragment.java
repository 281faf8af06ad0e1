/*
 * Signs in again as a saved account. afterViews loads the saved accounts, wires the click views
 * and fills the pager. showAccount then updates the name, the page dots and the subclass's onPage
 * each time the pager lands on an account. Sign-in uses the current page's userInputName with the
 * typed password and the subclass's login type. Finding a password fetches a URL on a worker
 * thread and posts any message back to the UI thread. Every view field may be null and is checked
 * before use, but mHistories must be loaded by afterViews first.
 */
package com.ali.user.mobile.ui.custom.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.db.LoginHistoryOperater;
import com.ali.user.mobile.login.AbsNotifyFinishCaller;
import com.ali.user.mobile.login.LoginService;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.ui.UserLoginActivity;
import com.ali.user.mobile.rpc.HistoryAccount;
import com.ali.user.mobile.rpc.exception.RpcException;
import com.ali.user.mobile.rpc.h5.MtopAccountCenterUrlResponseData;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.ali.user.mobile.url.service.impl.UrlFetchServiceImpl;

import java.util.List;

/**
 * Page that signs in again as an account that signed in on this device before: the accounts are
 * pages of mViewPager, and the password goes in mPassWordEditText. onCreateView gives no view; the
 * subclass makes it, sets the fields that it has, and calls afterViews.
 */
public abstract class BaseAccountFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned by the subclass before afterViews; the code here null-checks each of these fields
     * it uses.
     */
    protected AUTitleBar mTitleBar;
    protected TextView mUserName;
    protected TextView mFindPwdTextView;
    protected Button mLoginButton;
    protected EditText mPassWordEditText;
    protected ViewPager mViewPager;
    protected LinearLayout mDotsLayout;
    protected EditText mCheckCodeInput;
    protected ImageView mCheckCodeImage;
    protected View mCheckCodeRefresh;
    protected TextView mSwitchTextView;

    /**
     * Read by showAccount, clickLogin and the adapter, so those need afterViews to have run first.
     */
    protected List<HistoryAccount> mHistories;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Which page, account and head image the pager shows; called on each change. */
    protected abstract void onPage(String loginId, String nick, String headImg);

    public abstract LoginType getLoginType();

    protected void afterViews() {
        // Loaded once per afterViews call; accounts saved later appear only after another call.
        mHistories = LoginHistoryOperater.getInstance().getHistories();
        // Routes all three optional views to onClick, which tells them apart by id.
        for (View v : new View[] {mLoginButton, mFindPwdTextView, mSwitchTextView}) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        if (mTitleBar != null) {
            // onClick reacts to this button only if its id is title_bar_back_button.
            mTitleBar.getBackButton().setOnClickListener(this);
        }
        if (mViewPager != null) {
            // Created after mHistories is loaded, so getCount sees the list.
            mViewPager.setAdapter(new AccountPagerAdapter());
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    showAccount(position);
                }
            });
        }
        // onPageSelected fires only on a change, so the first page is shown here by hand.
        showAccount(0);
    }

    private void showAccount(int position) {
        // With no saved accounts nothing is shown, and onPage is never called.
        if (position >= mHistories.size()) {
            return;
        }
        HistoryAccount account = mHistories.get(position);
        if (mUserName != null) {
            mUserName.setText(account.userInputName);
        }
        if (mDotsLayout != null) {
            // Rebuilt on each call: with 3 accounts at position 1 the row reads ○●○.
            mDotsLayout.removeAllViews();
            for (int i = 0; i < mHistories.size(); i++) {
                TextView dot = new TextView(getActivity());
                dot.setText(i == position ? "●" : "○");
                dot.setPadding(4, 0, 4, 0);
                mDotsLayout.addView(dot);
            }
        }
        // Passes userInputName as the login id.
        onPage(account.userInputName, account.nick, account.headImg);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A view whose id matches none of these four does nothing.
        if (id == R.id.loginButton) {
            clickLogin();
        } else if (id == R.id.switchLogin) {
            getUserAccountPage();
        } else if (id == R.id.loginFindPwd) {
            findPassword();
        } else if (id == R.id.title_bar_back_button) {
            closeActivity();
        }
    }

    protected void clickLogin() {
        // Without a pager, the first account is used.
        int position = mViewPager == null ? 0 : mViewPager.getCurrentItem();
        // With no saved accounts, loginId is null when it reaches LoginService.login.
        String loginId = position < mHistories.size() ? mHistories.get(position).userInputName : null;
        String password = mPassWordEditText == null ? null : mPassWordEditText.getText().toString();
        // Progress is shown only when the host is a BaseFragmentActivity. The callback dismisses
        // it on that same captured activity.
        final BaseFragmentActivity activity = getActivity() instanceof BaseFragmentActivity
                ? (BaseFragmentActivity) getActivity() : null;
        if (activity != null) {
            activity.showProgress("登录中…");
        }
        LoginService.dispatch(LoginService.login(loginId, password, getLoginType()), new AbsNotifyFinishCaller() {
            @Override
            public void notifyFinish(boolean success, String message) {
                if (activity != null) {
                    activity.dismissProgress();
                    // A failure with an empty message shows no toast, and success shows nothing.
                    if (!success && !TextUtils.isEmpty(message)) {
                        activity.toast(message, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /** Goes to the account and password page, to sign in with another account. */
    protected void getUserAccountPage() {
        // Does nothing when the host is not a UserLoginActivity.
        if (getActivity() instanceof UserLoginActivity) {
            ((UserLoginActivity) getActivity()).showLoginPage();
        }
    }

    /** Opens the account center's page for finding a password, where the account service gives one. */
    protected void findPassword() {
        // The service call runs on a new thread; any message goes back to the UI thread through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    MtopAccountCenterUrlResponseData data = UrlFetchServiceImpl.getInstance().foundH5urls("foundpassword");
                    // Needs data, a URL and a still-attached fragment; the fragment may have
                    // detached while the call ran.
                    if (data != null && data.h5Url != null && getActivity() != null) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.h5Url)));
                        return;
                    }
                    // A null answer or URL gives this fixed text, and an RpcException gives its
                    // own message.
                    message = "找回密码暂不可用";
                } catch (RpcException e) {
                    message = e.getMessage();
                }
                final String text = message;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the fragment can detach between posting and
                            // running.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /** Leaves the sign-in screen as the back key does. */
    protected void closeActivity() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Makes one centred TextView page per saved account, with nothing cached or reused.
     */
    private class AccountPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mHistories.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, so identity decides the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            HistoryAccount account = mHistories.get(position);
            TextView page = new TextView(container.getContext());
            page.setGravity(Gravity.CENTER);
            page.setTextSize(20);
            // Shows the nick, or userInputName when the nick is null or empty.
            page.setText(TextUtils.isEmpty(account.nick) ? account.userInputName : account.nick);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view, undoing addView in instantiateItem.
            container.removeView((View) object);
        }
    }
}
