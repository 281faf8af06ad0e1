/*
 * Presenter for the system message screen. It sets the title from the launching intent, signals
 * the start of a refresh, then signals its end on a later main-loop turn; it fetches nothing
 * itself. The messages live in the session's shared system message list, which clearAll empties.
 * onDestroy drops the view so a pending finish is skipped.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * 系统消息小秘书的presenter：消息在会话的系统消息列表里
 */
public class SystemMsgPresenter {

    public static final String EXTRA_TITLE = "title";

    private final Context mContext;

    private SystemMsgView mView;

    private final Intent mIntent;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SystemMsgPresenter(Context context, SystemMsgView view, Intent intent) {
        mContext = context;
        mView = view;
        mIntent = intent;
    }

    public ContactList getList() {
        // The singleton's list, shared with every other holder of SessionManager.
        return SessionManager.getInstance().getSystemMsgList();
    }

    public void loadData() {
        String title = mIntent != null ? mIntent.getStringExtra(EXTRA_TITLE) : null;
        // A missing intent or an empty title extra falls back to the default title.
        mView.setTitleText(TextUtils.isEmpty(title) ? "系统消息" : title);
        mView.onProcess();
        // finishProcess is posted rather than called, so it runs after the refresh start. The null
        // check covers onDestroy running first.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    mView.finishProcess();
                }
            }
        });
    }

    public String getClearMessage() {
        return "确定清空全部系统消息？";
    }

    public void clearAll() {
        getList().clear();
    }

    public void onActivityResult(int resultCode, Intent data) {
        // Other result codes leave the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }

    public void onDestroy() {
        mView = null;
    }
}
