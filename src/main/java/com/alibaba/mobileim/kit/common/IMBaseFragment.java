/*
 * Base fragment that restores the account, preferring saved state over its arguments, and writes
 * it back on save so it survives recreation. It also hides the soft keyboard, and offers empty
 * hooks for back presses, being shown and new intents that subclasses can override.
 */
package com.alibaba.mobileim.kit.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.mobileim.utility.UserContext;

/**
 * IM界面Fragment的基类，从参数"user_context"取当前账号
 */
public class IMBaseFragment extends Fragment {

    protected UserContext mUserContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is checked first, so a recreated fragment keeps the account it last saved,
        // even when its arguments differ.
        if (savedInstanceState != null) {
            mUserContext = savedInstanceState.getParcelable("user_context");
        }
        if (mUserContext == null && getArguments() != null) {
            mUserContext = getArguments().getParcelable("user_context");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mUserContext != null) {
            outState.putParcelable("user_context", mUserContext);
        }
    }

    /**
     * 统计用的页面名
     */
    protected void createPage(String pageName) {
    }

    protected void hideKeyBoard() {
        // With no activity or no focused view there is no window token, so there is nothing to
        // hide.
        View view = getActivity() == null ? null : getActivity().getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 宿主Activity按返回键时先交给可见的Fragment
     *
     * @return 返回true表示已处理
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 所在页签切换到前台显示时调用
     */
    public void onShow() {
    }

    /**
     * 宿主Activity收到新intent时调用
     */
    public void onNewIntent(Intent intent) {
    }
}
