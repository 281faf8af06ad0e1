/*
 * Handles a tap in the account list: it makes the tapped saved account the activity's current one,
 * refreshes the account fields, then hides the list.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.alibaba.mobileim.LoginActivity;
import com.alibaba.mobileim.model.MySelf;

/**
 * 选中下拉列表里的账号
 */
public class AccountItemClickListener implements AdapterView.OnItemClickListener {

    private final LoginActivity mActivity;

    public AccountItemClickListener(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes selfs directly, so selfs must hold the same rows in the same order as
        // the adapter shows.
        mActivity.self = (MySelf) mActivity.selfs.get(position);
        mActivity.initAccountInfo();
        mActivity.hideAccountSelect();
    }
}
