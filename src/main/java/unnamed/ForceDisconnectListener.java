/*
 * Receives the other login's OS type byte, its IP and the time as text.
 */
package unnamed;

/**
 * 账号在别处登录被踢下线
 */
public interface ForceDisconnectListener {

    void onForceDisconnect(byte osType, String ip, String time);
}
