/*
 * Callback contract notified, with no details, when the login state changes.
 */
package unnamed;

/**
 * 登录状态变化
 */
public interface LoginStateChangeListener {

    void onLoginStateChanged();
}
