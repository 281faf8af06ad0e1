/*
 * Watches the account field and clears the password field once the typed text differs from the
 * account of the activity's current self.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.alibaba.mobileim.LoginActivity;

/**
 * 改了账号就清空密码，免得用别人的token登录
 */
public class AccountTextWatcher implements TextWatcher {

    private final LoginActivity mActivity;

    public AccountTextWatcher(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit; with no self nothing is cleared, and text equal to the self's
        // account leaves the password alone.
        if (mActivity.self != null && !s.toString().equals(mActivity.self.getAccount())) {
            mActivity.clearPasswordEditText();
        }
    }
}
