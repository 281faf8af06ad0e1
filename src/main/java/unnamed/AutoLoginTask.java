/*
 * Runnable that calls refreshSession on the mtop service manager; a JSONException is printed and
 * otherwise ignored.
 */
package unnamed;

import com.alibaba.mobileim.mtop.MtopServiceManager;

import org.json.JSONException;

/**
 * 在后台线程用session token刷新mtop登录
 */
public class AutoLoginTask implements Runnable {

    private final MtopServiceManager mManager;

    public AutoLoginTask(MtopServiceManager manager) {
        mManager = manager;
    }

    @Override
    public void run() {
        try {
            mManager.refreshSession();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
