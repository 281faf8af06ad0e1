/*
 * A LoginNotify that silently logs the current self in again, passing 2 and itself as notifier,
 * and swallows every error in showError.
 */
package unnamed;

import android.content.Context;

import com.alibaba.mobileim.model.MySelf;

/**
 * 回到前台时用已有的连接信息后台重登，不显示进度
 */
public class AccountRefresher extends LoginNotify {

    public AccountRefresher(Context context) {
        super(context);
    }

    public void refresh() {
        MySelf self = getSelf();
        if (self != null) {
            self.login(mContext, this, 2);
        }
    }

    @Override
    public void showError(int code) {
    }
}
