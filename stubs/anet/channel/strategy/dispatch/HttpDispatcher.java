// Stand-in for the anet host-strategy dispatcher: keeps the hosts whose strategies would be
// fetched at start-up; there is no dispatch server to ask.
package anet.channel.strategy.dispatch;

import java.util.ArrayList;
import java.util.List;

public class HttpDispatcher {
    private static final HttpDispatcher instance = new HttpDispatcher();
    private static volatile List<String> initHosts = new ArrayList<String>();

    public static HttpDispatcher getInstance() {
        return instance;
    }

    public static void setInitHosts(List<String> hosts) {
        initHosts = hosts != null ? new ArrayList<String>(hosts) : new ArrayList<String>();
    }
}
