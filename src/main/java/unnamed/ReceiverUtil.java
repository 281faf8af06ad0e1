/*
 * Keeps one static set of the receivers it has registered on the application context, and every
 * register and unregister goes through that set, so a repeat registration is skipped and an
 * unregister happens only for a receiver still in the set. The built-in network receiver runs the
 * reconnect check on connectivity changes; any other receiver passed in gets screen on, screen off
 * and user-present broadcasts.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 在应用上下文上登记广播，同一个接收者只登记一次
 */
public class ReceiverUtil {

    private static final Set<BroadcastReceiver> sRegistered = new HashSet<BroadcastReceiver>();

    /**
     * 网络变化时检查是否要重连
     */
    private static final BroadcastReceiver sNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkUtil.checkNetwork();
        }
    };

    /**
     * 登记网络变化广播
     *
     * @param extra 一并登记的屏幕广播接收者，可为null
     */
    public static synchronized void bindReceivers(Context context, BroadcastReceiver extra) {
        if (sRegistered.add(sNetworkReceiver)) {
            // The application context outlives activities, so the registration stays until it is
            // unregistered here.
            context.getApplicationContext().registerReceiver(sNetworkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (extra != null) {
            register(context, extra);
        }
    }

    /**
     * 注销后重新登记
     */
    public static synchronized void resetReceivers(Context context, BroadcastReceiver extra) {
        // Unregistering first and then binding forces fresh registrations even if both were
        // already in place.
        unregister(context, sNetworkReceiver);
        if (extra != null) {
            unregister(context, extra);
        }
        bindReceivers(context, extra);
    }

    public static synchronized void register(Context context, BroadcastReceiver receiver) {
        if (sRegistered.add(receiver)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
    }

    public static synchronized void unregister(Context context, BroadcastReceiver receiver) {
        // Skipping unknown receivers avoids the IllegalArgumentException Android throws when
        // unregistering one that is not registered.
        if (sRegistered.remove(receiver)) {
            context.getApplicationContext().unregisterReceiver(receiver);
        }
    }
}
