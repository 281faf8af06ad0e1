/*
 * Exposes one saved account's login data (type, id, web token, file name, login and init state)
 * and accepts listeners for login state changes.
 */
package unnamed;

/**
 * 一个已保存账号的登录数据
 */
public interface AccountRecord {

    byte getLoginType();

    void setLoginType(byte loginType);

    String getValidId();

    String getValidWebToken();

    /**
     * 账号文件名
     */
    String getSaveFileName();

    int getLoginState();

    int getInitState();

    boolean isLoginSuccess();

    void registerLoginStateChangeListener(LoginStateChangeListener listener);
}
