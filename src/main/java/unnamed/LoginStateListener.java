/*
 * Contract for the steps of one login; LoginNotify implements it by recording the result first and
 * acting on it in cancelProgress.
 */
package unnamed;

/**
 * 登录过程的回调
 */
public interface LoginStateListener {

    /**
     * @param errcode 0为成功
     */
    void onLoginResult(int errcode);

    void setLoginInfo(long welcomeMsgRecTime, long needModifyPwd, String logSvrTag, long serverTime);

    void setExtraInfo(String first, String second);

    void setAccountInfo(String first, String second, String third);

    void setVerifyCode(String verifyCode);

    void cancelProgress();

    void onReconnected();

    void onLogining();
}
