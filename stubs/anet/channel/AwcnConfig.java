// Stand-in for the anet network channel's global settings (heartbeat, session re-creation,
// session event callback).
package anet.channel;

public class AwcnConfig {
    private static volatile HeartbeatFactory heartbeatFactory;
    private static volatile boolean sessionAutoRecreate = true;
    private static volatile Callback callback;

    public interface HeartbeatFactory {
    }

    public interface Callback {
    }

    public static void setHeartbeatFactory(HeartbeatFactory factory) {
        heartbeatFactory = factory;
    }

    public static void setSessionAutoRecreate(boolean autoRecreate) {
        sessionAutoRecreate = autoRecreate;
    }

    public static void setCallback(Callback sessionCallback) {
        callback = sessionCallback;
    }
}
