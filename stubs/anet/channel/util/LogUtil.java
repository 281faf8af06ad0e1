// Stand-in for the anet network channel's log switch.
package anet.channel.util;

public class LogUtil {
    private static volatile boolean useTlog = true;

    public static void setUseTlog(boolean use) {
        useTlog = use;
    }
}
