/*
 * Reads the active connection from the system connectivity service and, when a connection exists
 * but the saved account's session is down, asks the reconnect scheduler to queue a relogin.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.mobileim.model.MySelf;

/**
 * 当前网络：0无网络，1 wifi，2移动网络
 */
public class NetworkUtil {

    /**
     * 有网络而登录过的账号掉了线时安排重连
     */
    public static void checkNetwork() {
        MySelf self = SessionManager.getInstance().getMySelf();
        // All four checks must hold: a network, a known self, login state 4, and no live session.
        if (getNetworkType() != 0 && self != null && self.getLoginState() == 4
                && !ImSessionManager.getInstance().isLoggedIn()) {
            ReconnectScheduler.getInstance().scheduleReconnect();
        }
    }

    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) SessionManager.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi, such as mobile or ethernet, reports 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
